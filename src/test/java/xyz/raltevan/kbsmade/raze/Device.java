package xyz.raltevan.kbsmade.raze;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import xyz.raltevan.kbsmade.raze.Screen.Splash;

/**
 * The device's part, which Robolectric does not play: the GL thread's renderer calls on an 800x480
 * landscape screen (with the GL stand-in), the main looper advanced with each frame, touches and keys
 * on the view, the answer to the text dialog, and the current screen read back. Tests run it with
 * {@code @RunWith(Device.Runner.class)} and {@code @Config(qualifiers = "w800dp-h480dp-land-mdpi")}.
 */
final class Device {
    static final int WIDTH = 800, HEIGHT = 480;

    private final GL10 gl10 = FakeGl.gl10();
    private final ActivityController<AndroidLauncher> controller;
    private final AndroidGraphics graphics;

    /** Starts the launcher on the splash. */
    Device() {
        // MediaPlayer.setDataSource(fd, offset, length) needs media info under Robolectric; the
        // tracks are long enough for the play track's start offsets.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800_000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        graphics.onSurfaceCreated(gl10, null);
        graphics.setGL20(FakeGl.gl20());
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** Starts the launcher and runs until the splash hands over to the next screen. */
    static Device launch() {
        Device device = new Device();
        for (int i = 0; i < 3000 && device.screen() instanceof Splash; i++) device.frames(1);
        if (device.screen() instanceof Splash) throw new AssertionError("the splash never handed over");
        return device;
    }

    /** Draws n frames, each after 16 ms of the main looper; a finishing activity draws no more. */
    Device frames(int n) {
        for (int i = 0; i < n && !activity().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (!activity().isFinishing()) graphics.onDrawFrame(gl10);
        }
        return this;
    }

    /** Draws frames until the condition holds, at most n of them; tells whether it holds. */
    boolean until(BooleanSupplier condition, int n) {
        for (int i = 0; i < n && !condition.getAsBoolean(); i++) frames(1);
        return condition.getAsBoolean();
    }

    /** A touch at fractions of the screen, fy counted from the bottom as in the screens' setPosition. */
    Device tap(float fx, float fy) {
        return down(fx, fy).up(fx, fy);
    }

    Device down(float fx, float fy) {
        return touch(MotionEvent.ACTION_DOWN, fx, fy);
    }

    Device up(float fx, float fy) {
        return touch(MotionEvent.ACTION_UP, fx, fy);
    }

    private Device touch(int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, fx * WIDTH, (1 - fy) * HEIGHT, 0));
        return frames(1);
    }

    Device keyDown(int code) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        return frames(1);
    }

    Device keyUp(int code) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(1);
    }

    /** Answers the text input dialog that the last tap opened. */
    Device type(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return frames(2);
    }

    /** The visible label and button texts of the current screen's stages, in drawing order. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Actor actor : actors()) if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
        return texts;
    }

    /** All visible texts joined by new lines, to look for one. */
    String text() {
        return String.join("\n", texts());
    }

    /** The visible actors of the current screen's stages, in drawing order. */
    List<Actor> actors() {
        List<Actor> actors = new ArrayList<>();
        Screen screen = screen();
        try {
            for (Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(screen);
                if (value == null || !field.getName().matches("stage|hud")) continue;
                Stage stage = value instanceof Stage ? (Stage) value : (Stage) value.getClass().getField("stage").get(value);
                collect(stage.getRoot(), actors);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return actors;
    }

    private static void collect(Actor actor, List<Actor> actors) {
        if (!actor.isVisible()) return;
        actors.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, actors);
    }

    Screen screen() {
        return ((Game) activity().getApplicationListener()).getScreen();
    }

    AndroidLauncher activity() {
        return controller.get();
    }

    /** Once the activity finishes, destroys it, drawing on a GL thread while it pauses and ends. */
    void exit() {
        Thread glThread = new Thread(() -> {
            try {
                while (true) {
                    // a stopped renderer only takes the pause and the end
                    if (!(boolean) ReflectionHelpers.getField(graphics, "running")) graphics.onDrawFrame(gl10);
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // the activity is gone
            }
        });
        glThread.start();
        controller.pause().stop().destroy();
        glThread.interrupt();
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's sound pool: each play is a new stream, and a looping one plays until it is stopped. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        static final Set<Integer> looping = new HashSet<>();
        private static int streams;

        @Override
        @Implementation
        protected int _play(int sound, float left, float right, int priority, int loop, float rate) {
            super._play(sound, left, right, priority, loop, rate);
            if (loop == -1) looping.add(streams + 1);
            return ++streams;
        }

        @Implementation
        protected void stop(int stream) {
            looping.remove(stream);
        }
    }

    private View view() {
        return graphics.getView();
    }

    /**
     * Runs each test as a new process on the device: in a sandbox of its own, so the game's and
     * the services' static state start afresh.
     */
    public static class Runner extends RobolectricTestRunner {
        private static int processes;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process" + processes++).build();
        }
    }
}
