package xyz.raltevan.kbsmade.raze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The start: {@code mvn -q test -Dtest=Start} launches the game and prints its first screen after the splash. */
@RunWith(Device.Runner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
    @Test
    public void start() {
        Device device = Device.launch().frames(2);
        System.out.println(device.screen().getClass().getSimpleName() + ": " + device.texts());
    }
}
