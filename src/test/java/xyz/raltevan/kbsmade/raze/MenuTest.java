/*
 * Drives the menu, the settings, the leaderboard, the credits and the exit on the device, and
 * checks what each one shows, plays, saves or opens. Tests prepare their state ahead of time with
 * otherPlayer and serve on the server side, or by writing the "Reg" and "Setting" preferences
 * before launch. They then read back the visible texts, the state of the music tracks, the intents
 * the activity started and the server's nodes. The helpers in GameTest supply the button positions
 * and take a new player to the menu.
 */
package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import xyz.raltevan.kbsmade.raze.Screen.Credits;
import xyz.raltevan.kbsmade.raze.Screen.Lead;
import xyz.raltevan.kbsmade.raze.Screen.Menu;
import xyz.raltevan.kbsmade.raze.Screen.Set;
import xyz.raltevan.kbsmade.raze.Screen.UID;

/** The menu, the settings, the leaderboard, the credits and the exit. */
public class MenuTest extends GameTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * getNextStartedActivity removes the next intent the activity started; the link must come as
     * an ACTION_VIEW intent, and its data string is returned.
     */
    private static String started(Device device) {
        Intent intent = shadowOf(device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static Music track(String name) {
        return game().assMan.manager.get(name, Music.class);
    }

    @Test
    public void menuShowsRankAndOnlineFromTheServerAndOpensTheLinks() {
        // One other player with lock flag 1 exists before sign-up; the menu's first two labels
        // then read rank 2 and online 1.
        otherPlayer("first", 5000, 1);
        Device device = atMenu();
        device.frames(2);
        assertEquals(Arrays.asList("2", "1", "PLAY", "VEHICLE", "SHOP", "SETTING", "CREDITS", "EXIT"), device.texts());
        tap(device, PLAY);
        // With no car bought, PLAY shows a prompt instead of starting; tapping the centre
        // dismisses it.
        assertTrue(device.texts().contains("Select car to play."));
        tap(device, SCREEN);
        tap(device, DEVELOPER);
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", started(device));
        tap(device, STORE);
        assertEquals("https://play.google.com/store/apps/details?id=APP_ID", started(device));
    }

    @Test
    public void aStoredAccountOpensTheMenuWhichWaitsForTheServer() {
        // A stored "in" without any FirebaseAuth user makes the launch go straight to the menu,
        // where no profile ever arrives.
        prefs("Reg").edit().putString("ok", "in").commit();
        Device device = Device.launch().frames(2);
        assertTrue(device.screen() instanceof Menu);
        for (float[] guarded : new float[][]{PLAY, VEHICLE, SHOP, RANKS}) {
            tap(device, guarded);
            assertTrue(device.screen() instanceof Menu);
            // The rank and online labels still show their "RANK" and "ONLINE" texts, and each
            // guarded button only shows the connecting notice and stays on the menu.
            assertTrue(device.text().startsWith("RANK\nONLINE\nPLAY"));
            assertTrue(device.text().endsWith("Connecting server...\nPlease make sure your account is signed in\nand have good internet connection"));
            tap(device, SCREEN);
        }
    }

    @Test
    public void settingsStepTheLevelsToggleTheSwitchesAndAreSavedOnClosing() {
        Device device = Device.launch();
        tap(device, CORNER);
        assertTrue(device.screen() instanceof Set);
        assertEquals(Arrays.asList("EFFECT ON", "ACCOUNT", "MUSIC HIGH", "HOW TO PLAY", "VIBRATE ON", "SFX HIGH"), device.texts());
        // The left column sits at x 0.295 and the right one at 0.705, on the same three row
        // heights as the account screen's fields.
        float[] music = {0.295f, 0.66f}, effect = {0.295f, 0.5f}, account = {0.295f, 0.34f},
                sfx = {0.705f, 0.66f}, vibrate = {0.705f, 0.5f}, howTo = {0.705f, 0.34f};
        List<String> levels = new ArrayList<>();
        // Each tap steps the level one down, and OFF wraps to HIGH: volumes go 0.999, 0.666,
        // 0.333, then the menu track pauses at OFF and plays at 0.999 again.
        for (int i = 0; i < 4; i++) {
            tap(device, music);
            levels.add(device.texts().get(2) + " " + (track("men.ogg").isPlaying() ? track("men.ogg").getVolume() : "paused"));
        }
        assertEquals(Arrays.asList("MUSIC MID 0.666", "MUSIC LOW 0.333", "MUSIC OFF paused", "MUSIC HIGH 0.999"), levels);
        levels.clear();
        for (int i = 0; i < 4; i++) {
            tap(device, sfx);
            levels.add(device.texts().get(5));
        }
        assertEquals(Arrays.asList("SFX MID", "SFX LOW", "SFX OFF", "SFX HIGH"), levels);
        // A fifth tap leaves the sound effects at MID, and the switches for vibration and effects
        // turn off.
        tap(device, sfx);
        tap(device, vibrate);
        tap(device, effect);
        assertEquals(Arrays.asList("EFFECT OFF", "ACCOUNT", "MUSIC HIGH", "HOW TO PLAY", "VIBRATE OFF", "SFX MID"), device.texts());
        tap(device, vibrate);
        // Two taps turn vibration on and off again, so the switch ends at 0.
        tap(device, vibrate);
        tap(device, howTo);
        assertEquals("https://studio.example/cfr.html", started(device));
        // Before the screen closes, the stored sfx is still 3, which shows that the taps alone do
        // not save.
        assertEquals(3, prefs("Setting").getInt("sfx", -1));

        tap(device, CORNER);
        assertTrue(device.screen() instanceof Menu);
        SharedPreferences setting = prefs("Setting");
        // Closing saves the levels as numbers, with HIGH 3, MID 2, LOW 1 and OFF 0, and the
        // switches as 1 for on and 0 for off.
        assertEquals(Arrays.asList(3, 2, 0, 0), Arrays.asList(setting.getInt("music", -1), setting.getInt("sfx", -1),
                setting.getInt("vibrate", -1), setting.getInt("effect", -1)));
        tap(device, SETTING);
        tap(device, account);
        assertTrue(device.screen() instanceof UID);
    }

    @Test
    public void theNextLaunchRestoresTheSavedSettings() {
        prefs("Setting").edit().putBoolean("Setting", false).putInt("music", 1).putInt("sfx", 0)
                .putInt("vibrate", 0).putInt("effect", 1).commit();
        Device device = Device.launch();
        // The stored level 1 maps to LOW, so the menu track starts at 0.333; sfx 0 reads OFF,
        // vibrate 0 reads OFF and effect 1 reads ON.
        assertEquals(0.333f, track("men.ogg").getVolume(), 0.001f);
        tap(device, CORNER);
        assertEquals(Arrays.asList("EFFECT ON", "ACCOUNT", "MUSIC LOW", "HOW TO PLAY", "VIBRATE OFF", "SFX OFF"), device.texts());
    }

    @Test
    public void leaderboardListsPlayersByRankWithTheOwnRowHighlighted() {
        otherPlayer("first", 5000, 0);
        Device device = atMenu();
        otherPlayer("third", 9000, 0);
        // Moves the third player's sx to 42 below the constant that otherPlayer used.
        serve("rd/third/sx", 9223372036854778L - 42);
        tap(device, RANKS);
        device.frames(2);
        assertTrue(device.screen() instanceof Lead);
        // The first and third rows show 1200 and 42, how far each sx lies below that constant; the
        // new player's own row is second, with 0.
        assertEquals(Arrays.asList("#1  (1200 Meter's)", "#2  (0 Meter's)", "#3  (42 Meter's)"), device.texts());
        Texture highlighted = game().assMan.manager.get("he.png", Texture.class);
        List<Boolean> own = new ArrayList<>();
        // Only the own row's label has he.png as its background texture.
        for (Actor actor : device.actors())
            if (actor instanceof Label)
                own.add(((TextureRegionDrawable) ((Label) actor).getStyle().background).getRegion().getTexture() == highlighted);
        assertEquals(Arrays.asList(false, true, false), own);
        tap(device, CORNER);
        assertTrue(device.screen() instanceof Menu);
    }

    @Test
    public void creditsPlayTheirTrackScrollAndGoBackByTheCornerOrAtTheEnd() {
        Device device = Device.launch();
        tap(device, CORNER);
        tap(device, CORNER);
        tap(device, CREDITS);
        assertTrue(device.screen() instanceof Credits);
        assertTrue(track("cre.mp3").isPlaying() && !track("men.ogg").isPlaying());
        // The scroll field is read by reflection, and ten frames must lower it.
        float scroll = ReflectionHelpers.getField(device.screen(), "scroll");
        device.frames(10);
        assertTrue((float) ReflectionHelpers.getField(device.screen(), "scroll") < scroll);
        tap(device, CORNER);
        assertTrue(device.screen() instanceof Menu);
        assertTrue(track("men.ogg").isPlaying() && !track("cre.mp3").isPlaying());

        tap(device, CREDITS);
        // With scroll set to 211, the credits end within three frames, return to the menu and
        // resume the menu track.
        ReflectionHelpers.setField(device.screen(), "scroll", 211f);
        device.frames(3);
        assertTrue(device.screen() instanceof Menu);
        assertTrue(track("men.ogg").isPlaying());
    }

    @Test
    public void exitDisposesTheGameFinishesAndMarksThePlayerOffline() {
        Device device = atMenu();
        // Sets the lock flag to 1, so the 0 that the exit writes can be seen.
        serve("rd/" + uid() + "/l", 1);
        tap(device, EXIT);
        // Ten frames give the exit time to dispose the assets and finish; frames() stops drawing
        // once the activity is finishing.
        device.frames(10);
        assertTrue(device.activity().isFinishing());
        assertEquals(0, game().assMan.manager.getLoadedAssets());
        // The pause, stop and destroy run inside exit(), and after them the server holds 0 under
        // l.
        device.exit();
        assertTrue(device.activity().isDestroyed());
        assertEquals("0", number("rd/" + uid() + "/l"));
    }
}
