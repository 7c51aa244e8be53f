/*
 * Drives the game on the device through sign-up, sign-out and sign-in, and checks each step in
 * three places: the texts on screen, the "Reg" preferences and the server's nodes under rd/<uid>.
 * Each test runs in a fresh sandbox, so every launch starts with no stored account and an empty
 * server. Some tests create FirebaseAuth users directly to set up an existing account, and then
 * sign out so that the launch reaches the account screen.
 */
package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.audio.Music;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xyz.raltevan.kbsmade.raze.Screen.Splash;
import xyz.raltevan.kbsmade.raze.Screen.UID;

/** The launch, signing up, signing out and in, and the account screen's checks. */
public class AccountTest extends GameTest {

    /**
     * The game keeps its sign-in state here: "ok" holds "in" or "out" and "e" holds the email, as
     * the asserts below read them; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences reg() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Reg", 0);
    }

    @Test
    public void launchLoadsEveryAssetPlaysTheMenuTrackAndOpensTheAccountScreen() {
        Device device = Device.launch();
        assertTrue(device.screen() instanceof UID);
        assertEquals(Arrays.asList("Email ID", "XXXXXXXX", "REGISTER"), device.texts());
        // getProgress is 1 only once every queued asset has loaded, and the zero delta demands
        // exactly that.
        assertEquals(1, game().assMan.manager.getProgress(), 0);
        assertTrue(game().assMan.manager.isLoaded("raze_map.tmx") && game().assMan.manager.isLoaded("cre.mp3"));
        assertTrue(game().assMan.manager.get("men.ogg", Music.class).isPlaying());
    }

    @Test
    public void closingDuringTheSplashReleasesWhatItLoaded() {
        Device device = new Device();
        // Waits up to 100 frames until the splash has loaded at least one asset, so the close
        // happens mid-load with something to release.
        assertTrue(device.until(() -> game().assMan.manager.getLoadedAssets() > 0, 100));
        assertTrue(device.screen() instanceof Splash);
        // Finishing first makes frames() stop drawing, and exit() then pauses, stops and destroys
        // the activity, which must leave no asset loaded.
        device.activity().finish();
        device.exit();
        assertEquals(0, game().assMan.manager.getLoadedAssets());
    }

    @Test
    public void signUpChecksTheEmailThenThePasswordThenRegisters() {
        Device device = Device.launch();
        type(device, EMAIL, "ab@cd.ef");
        type(device, PASSWORD, "12345");
        // Both fields are invalid here, yet only the email message shows, so the email is checked
        // first; tapping the screen centre dismisses each message.
        tap(device, REGISTER);
        assertTrue(device.text().contains("Invalid Email ID.\nEnter valid Email ID."));
        tap(device, SCREEN);
        type(device, EMAIL, "abc@de.fg");
        tap(device, REGISTER);
        assertTrue(device.text().contains("Invalid Password.\nEnter valid 6-digit Password."));
        tap(device, SCREEN);
        type(device, PASSWORD, "123456");
        tap(device, REGISTER);
        assertTrue(device.text().contains("Signing Up, Please wait..."));
        waitFor(device, "Registered successfully");
        assertTrue(device.texts().contains("SIGN OUT"));
        // A successful sign-up stores "in" and the email, while no stored preference value equals
        // the password.
        assertEquals("in", reg().getString("ok", null));
        assertEquals("abc@de.fg", reg().getString("e", null));
        assertFalse(reg().getAll().containsValue("123456"));
        // A new profile starts with 50000 coins under m, "nos0" under c and under <uid>/1n, and 1
        // under r; number() rounds, so values stored as doubles still compare as "50000".
        assertEquals("50000", number("rd/" + uid() + "/m"));
        assertEquals("nos0", server("rd/" + uid() + "/c"));
        assertEquals("nos0", server(uid() + "/1n"));
        assertEquals("1", number("rd/" + uid() + "/r"));
    }

    @Test
    public void signingUpWithAnEmailThatExistsSignsIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("player@mail.com", "secret1");
        // Creating the user signs it in, so signing out makes the launch show the account screen
        // with REGISTER.
        FirebaseAuth.getInstance().signOut();
        Device device = Device.launch();
        type(device, EMAIL, "player@mail.com");
        type(device, PASSWORD, "secret1");
        // An email that already has an account ends in a sign-in with "in" stored, not in an
        // error.
        tap(device, REGISTER);
        waitFor(device, "Signed in successfully");
        assertEquals("in", reg().getString("ok", null));
        assertTrue(uid() != null);
    }

    @Test
    public void signOutThenSignInWithAWrongAndTheRightPassword() {
        Device device = signUp("player@mail.com", "secret1");
        // While signed in, the button at REGISTER's place reads SIGN OUT; tapping it signs out and
        // relabels it SIGN IN.
        tap(device, REGISTER);
        assertEquals(Arrays.asList("Email ID", "XXXXXXXX", "SIGN IN", "Signed out successfully"), device.texts());
        assertEquals("out", reg().getString("ok", null));
        assertEquals(null, uid());
        // The notice clears by itself within 400 frames, so the next waitFor cannot match a
        // message left over from this step.
        assertTrue(device.until(() -> !device.text().contains("Signed out"), 400));

        type(device, EMAIL, "player@mail.com");
        type(device, PASSWORD, "secret2");
        tap(device, REGISTER);
        waitFor(device, "Please check your credentials");
        assertEquals("out", reg().getString("ok", null));
        assertTrue(device.until(() -> !device.text().contains("credentials"), 400));

        type(device, PASSWORD, "secret1");
        tap(device, REGISTER);
        waitFor(device, "Signed in successfully");
        assertTrue(device.texts().contains("SIGN OUT"));
        assertEquals("in", reg().getString("ok", null));
        assertFalse(reg().getAll().containsValue("secret1"));
    }

    /** The menu's rank and coins follow the player signed in now, not the one before. */
    @Test
    public void signingInAsAnotherPlayerFromTheMenuFollowsTheirRankAndCoins() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("other@mail.com", "secret2");
        // Read before signOut, because the creation signed the other player in.
        String other = uid();
        FirebaseAuth.getInstance().signOut();
        Device device = atMenu();
        String first = uid();
        // the other player's profile as a copy of the first one's
        serve(other, server(first));
        // Copying the first player's nodes gives the other player a complete profile; r and m are
        // then set to 7 and 12345 so the two can be told apart.
        serve("rd/" + other, server("rd/" + first));
        serve("rd/" + other + "/r", 7);
        serve("rd/" + other + "/m", 12345);
        tap(device, SETTING);
        tap(device, "ACCOUNT");
        // SETTING, ACCOUNT and then the SIGN OUT button at REGISTER's place sign the first player
        // out from the menu.
        tap(device, REGISTER);
        assertTrue(device.until(() -> !device.text().contains("Signed out"), 400));
        type(device, EMAIL, "other@mail.com");
        type(device, PASSWORD, "secret2");
        tap(device, REGISTER);
        waitFor(device, "Signed in successfully");
        assertTrue(device.until(() -> !device.text().contains("Signed in"), 400));
        backToMenu(device);
        // Changing the first player's coins after the switch must not reach the menu: after two
        // frames the rank label still reads 7 and Connect.wealth[0] still holds 12345.
        serve("rd/" + first + "/m", 55555);
        device.frames(2);
        assertEquals("7", device.texts().get(0));
        assertEquals(12345, Connect.wealth[0]);
    }
}
