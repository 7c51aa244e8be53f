package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import xyz.raltevan.kbsmade.raze.Screen.Cars;
import xyz.raltevan.kbsmade.raze.Screen.Menu;

/** What the tests share: the game on the device, the controls' places and the server's side. */
@RunWith(Device.Runner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTest {

    // Centres of the controls, as fractions of the screen from the bottom left (the screens' show()).
    static final float[] CORNER = {0.95f, 0.95f}, NEXT = {0.9f, 0.5f}, PREVIOUS = {0.1f, 0.5f}, SCREEN = {0.5f, 0.5f};
    static final float[] EMAIL = {0.5f, 0.66f}, PASSWORD = {0.5f, 0.5f}, REGISTER = {0.5f, 0.34f};
    static final float[] PLAY = {0.76f, 0.9f}, VEHICLE = {0.76f, 0.74f}, SHOP = {0.76f, 0.58f}, SETTING = {0.76f, 0.42f},
            CREDITS = {0.76f, 0.26f}, EXIT = {0.76f, 0.1f}, DEVELOPER = {0.14f, 0.15f}, STORE = {0.29f, 0.15f},
            RANKS = {0.44f, 0.15f};
    static final float[] UPPER = {0.705f, 0.66f}, MIDDLE = {0.705f, 0.5f}, LOWER = {0.705f, 0.34f};
    static final float[] BUY_CAR = {0.705f, 0.2f}, DRIVE = {0.74f, 0.2f}, BUY = {0.72f, 0.2f};
    static final float[] BUY_STOCK = {0.705f, 0.4f}, SELL_STOCK = {0.705f, 0.24f};
    static final float[] GAS = {0.94f, 0.1f}, REVERSE = {0.06f, 0.1f}, GEAR_UP = {0.94f, 0.31f}, GEAR_DOWN = {0.06f, 0.31f},
            PAUSE = {0.94f, 0.9f}, EMOJI = {0.76f, 0.9f}, STEAL = {0.5f, 0.1f};

    static void tap(Device device, float[] at) {
        device.tap(at[0], at[1]);
    }

    /** Types into the field at that place. */
    static void type(Device device, float[] at, String text) {
        tap(device, at);
        device.type(text);
    }

    /** Taps the visible button that shows that text, or that image. */
    static void tap(Device device, String shown) {
        Actor button = find(device, shown);
        Vector2 centre = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        device.tap(centre.x / Device.WIDTH, centre.y / Device.HEIGHT);
    }

    /** The visible button or label that shows that text, or the button or image that shows that image. */
    static Actor find(Device device, String shown) {
        for (Actor actor : device.actors()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(shown))
                return actor.getParent() instanceof Button ? actor.getParent() : actor;
            Drawable drawable = actor instanceof Button ? ((Button) actor).getStyle().up
                    : actor instanceof Image ? ((Image) actor).getDrawable() : null;
            if (drawable instanceof TextureRegionDrawable && game().assMan.manager.isLoaded(shown, Texture.class)
                    && ((TextureRegionDrawable) drawable).getRegion().getTexture() == game().assMan.manager.get(shown, Texture.class))
                return actor;
        }
        throw new AssertionError("nothing shows " + shown + " in " + device.texts());
    }

    static RAZE game() {
        return (RAZE) Gdx.app.getApplicationListener();
    }

    /** Draws frames until a visible text holds that part. */
    static void waitFor(Device device, String part) {
        assertTrue("no " + part + " in " + device.texts(), device.until(() -> device.text().contains(part), 600));
    }

    /** Launches and signs up with the account screen, then waits until the sign-up's answer goes. */
    static Device signUp(String email, String password) {
        Device device = Device.launch();
        type(device, EMAIL, email);
        type(device, PASSWORD, password);
        tap(device, REGISTER);
        waitFor(device, "Registered successfully");
        assertTrue(device.until(() -> !device.text().contains("Registered"), 400));
        return device;
    }

    /** A new player at the menu, with the profile loaded from the server. */
    static Device atMenu() {
        Device device = signUp("player@mail.com", "secret1");
        backToMenu(device);
        return device;
    }

    /** Goes back to the menu by the top right corners and waits for the profile. */
    static void backToMenu(Device device) {
        for (int i = 0; i < 5 && !(device.screen() instanceof Menu); i++) tap(device, CORNER);
        assertTrue(device.until(() -> device.screen() instanceof Menu && Connect.profile.size() > RAZE.All_Data, 100));
    }

    /** Shows the menu again, which loads the profile from the server afresh. */
    static void reloadMenu(Device device) {
        tap(device, SETTING);
        tap(device, CORNER);
        backToMenu(device);
    }

    /** From the menu to the cars on offer. */
    static void toCars(Device device) {
        tap(device, VEHICLE);
        tap(device, LOWER);
        tap(device, UPPER);
        assertTrue(device.screen() instanceof Cars);
        device.frames(1);
    }

    /** Buys the car on show and closes the dialog. */
    static void buyCar(Device device) {
        tap(device, BUY_CAR);
        assertEquals("Car has been purchased and\nselected to drive.", device.texts().get(2));
        device.frames(2);
        tap(device, SCREEN);
    }

    /** A player at the menu who has bought the first car. */
    static Device withCar() {
        Device device = atMenu();
        toCars(device);
        buyCar(device);
        backToMenu(device);
        return device;
    }

    static String coins() {
        return number("rd/" + uid() + "/m");
    }

    static String uid() {
        return FirebaseAuth.getInstance().getUid();
    }

    /** The value the server holds under the game's node at that path (null where none). */
    static Object server(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("RAZE/" + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** A number the server holds, as text without a fraction. */
    static String number(String path) {
        Object value = server(path);
        return value == null ? null : String.valueOf(Math.round(Double.parseDouble(value.toString())));
    }

    /** Writes a value on the server, as another client or the server itself would. */
    static void serve(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child("RAZE/" + path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another player on the server, parked at x with the lock flag l. */
    static void otherPlayer(String id, float x, int l) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("sx", 9223372036854778L - 1200);
        values.put("x", x);
        values.put("y", 180);
        values.put("c", "shr1");
        values.put("m", 3000);
        values.put("fc", 2);
        values.put("rk", 3);
        for (String key : new String[]{"a", "1", "2", "3", "4", "5", "e"}) values.put(key, 0);
        values.put("l", l);
        FirebaseDatabase.getInstance().getReference().child("RAZE/rd/" + id).updateChildren(values);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
