/*
 * Drives the road screen end to end. Each test serves a profile on the server, then enters the
 * road from the menu through play. It then acts by taps, held touches, keys or direct calls on the
 * screen and the activity. It checks the static state of PlayScreen, Car, Connect and Hud, and the
 * values the game writes back to the server. play reloads the menu before tapping it, so the road
 * starts from whatever was served before the call, and onTheRoad adds a parked x and map position
 * 1 first.
 */
package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import xyz.raltevan.kbsmade.raze.Scenes.Hud;
import xyz.raltevan.kbsmade.raze.Screen.Menu;
import xyz.raltevan.kbsmade.raze.Screen.PlayScreen;
import xyz.raltevan.kbsmade.raze.Sprites.Car;

/** Driving, milestones and the other players on the road. */
public class PlayTest extends GameTest {

    /**
     * The second text on entering the road, after the position label "#1"; the first test expects
     * both before any tap.
     */
    private static final String HINT = "Ride Laspino to complete milestone";

    /** From the menu, with the profile the server holds now, onto the road. */
    private static void play(Device device) {
        // Reloading first is what lets anEmptyTankOrAFullyDamagedCarStaysAndSaysSo enter the road
        // a second time with the new fuel and damage it served meanwhile.
        reloadMenu(device);
        tap(device, PLAY);
        // The bound of 20 makes a screen that never switches fail the assertion instead of hanging
        // the test.
        assertTrue(device.until(() -> device.screen() instanceof PlayScreen, 20));
        // Two frames let the new screen run its first updates before the caller's assertions.
        device.frames(2);
    }

    /** A player with the first car, parked at x on the server in the first map, entering the road. */
    private static Device onTheRoad(float x) {
        Device device = withCar();
        // The parked x goes under the road record rd/<uid>, the map position under the player
        // record; 1000 is far below the first border at 26800.
        serve("rd/" + uid() + "/x", x);
        serve(uid() + "/pos", 1);
        play(device);
        return device;
    }

    /**
     * Server values are parsed from their text form, so a stored number and a numeric string both
     * work.
     */
    private static float value(String path) {
        return Float.parseFloat(server(path).toString());
    }

    @Test
    public void drivingMovesTheCarBurnsFuelTakesHitsAndSendsItsState() {
        Device device = onTheRoad(1000);
        // On the road the road record's l is 1; it is back at 0 once the pause button has reached
        // the menu at the end.
        assertEquals("1", number("rd/" + uid() + "/l"));
        assertEquals(Arrays.asList("#1", HINT), device.texts().subList(0, 2));
        // After the first tap on the screen the car takes damage with no driving input, and the
        // damage bar's width equals the damage value itself.
        tap(device, SCREEN);
        assertTrue(device.until(() -> PlayScreen.damage > 0, 200));
        assertEquals(PlayScreen.damage, Hud.damageAct.getWidth(), 0.001f);
        // Three shifts up from gear 1 reach 4; the gear bar is 10 wide per gear (10 at gear 1 in
        // the gear test), so 40.
        for (int i = 0; i < 3; i++) tap(device, GEAR_UP);
        assertEquals(40, Hud.gearAct.getWidth(), 0);
        tap(device, EMOJI);
        tap(device, "e3.png");
        // Picking e3.png sets emoji 3 locally at once; after 20 frames the road record's e carries
        // it too.
        assertEquals(3, Connect.emo);
        device.frames(20);
        assertEquals("3", number("rd/" + uid() + "/e"));

        float parked = Connect.carX;
        // Holding reverse for 60 frames gives direction 2 and a smaller x than where the car was
        // parked.
        device.down(REVERSE[0], REVERSE[1]).frames(60);
        assertEquals(2, Car.dir);
        assertTrue(Connect.carX < parked);
        device.up(REVERSE[0], REVERSE[1]);
        float x = Connect.carX;
        device.down(GAS[0], GAS[1]);
        assertEquals(1, Car.dir);
        // A full tank holds 41 (what customs refuels to), so fuel below 41 proves driving burnt
        // some; 900 ticks cover the 220 units of travel.
        assertTrue(device.until(() -> Connect.carX > x + 220 && PlayScreen.fuel < 41, 900));
        device.up(GAS[0], GAS[1]);
        assertEquals(0, Car.dir);
        // Direction drops to 0 on release; the fuel bar is capped at 40 wide even though the tank
        // holds 41.
        assertEquals(Math.min(40, PlayScreen.fuel), Hud.fuelAct.getWidth(), 0.001f);
        // Keys act like the buttons: RIGHT drives as direction 1, A reverses as 2, and releasing
        // the key stops at 0.
        device.keyDown(Input.Keys.RIGHT);
        assertEquals(1, Car.dir);
        device.keyUp(Input.Keys.RIGHT);
        device.keyDown(Input.Keys.A);
        assertEquals(2, Car.dir);
        device.keyUp(Input.Keys.A);
        assertEquals(0, Car.dir);

        // Twenty frames let the latest state reach the road record before it is compared.
        device.frames(20);
        String me = "rd/" + uid() + "/";
        assertEquals(Connect.carX, value(me + "x"), 5);
        // the body rests on its wheels above the ground (y 160), one wheel on each side of it
        float y = value(me + "y");
        assertTrue(y > 160 && y < 200);
        // Wheel 1 sits 11.6 ahead of the body's x and wheel 3 the same distance behind, each
        // within 2.
        assertEquals(Connect.carX + 11.6f, value(me + "1"), 2);
        assertEquals(Connect.carX - 11.6f, value(me + "3"), 2);
        assertTrue(value(me + "2") > 160 && value(me + "2") < y && value(me + "4") > 160 && value(me + "4") < y);
        assertTrue(Long.parseLong(server(me + "sx").toString()) < 9223372036854778L);
        // Car slot 1 keeps gear 4 from the three shifts up, and its fuel and damage equal the
        // screen's values as text.
        assertEquals(Arrays.asList("4", "" + PlayScreen.fuel, "" + PlayScreen.damage),
                Arrays.asList(number(uid() + "/1g"), server(uid() + "/1f").toString(), server(uid() + "/1d").toString()));

        tap(device, PAUSE);
        assertTrue(device.until(() -> device.screen() instanceof Menu, 600));
        assertEquals("0", number(me + "l"));
    }

    /** Leaving by a key stops the looping engine and tyre sounds, the other cars' too, as the pause button does. */
    @Test
    @Config(shadows = Device.Pool.class)
    public void leavingTheRoadByAKeyStopsItsSounds() {
        Device device = onTheRoad(1000);
        device.keyDown(Input.Keys.Q);
        device.keyUp(Input.Keys.Q);
        assertTrue(device.until(() -> device.screen() instanceof Menu, 600));
        // Each loaded Sound's streamIds field is read by reflection, and none of its streams may
        // still be in Device.Pool.looping.
        for (Sound sound : game().assMan.manager.getAll(Sound.class, new Array<>()))
            for (int stream : ((IntArray) ReflectionHelpers.getField(sound, "streamIds")).toArray())
                assertFalse(Device.Pool.looping.contains(stream));
    }

    @Test
    public void gearsStayWithinOneToFourAndShiftTorqueAndSpeedByAQuarter() {
        Device device = withCar();
        // Car slot 1 is served at gear 3, so the road starts in that gear.
        serve(uid() + "/1g", 3);
        play(device);
        // the first car at level 1: torque 115 + 10.5, motor speed 2.1 + 0.04, a quarter of each per gear
        float torque = 125.5f, speed = 2.14f;
        // At gear 3, torque is 125.5 - 2 x 125.5 / 4 = 62.75 and motor speed is 2.14 + 2 x 2.14 /
        // 4 = 3.21.
        assertEquals(3, PlayScreen.gear);
        assertEquals(torque - 2 * torque / 4, PlayScreen.maxTorque, 0.001f);
        assertEquals(speed + 2 * speed / 4, PlayScreen.maxMotorSpeed, 0.001f);
        tap(device, SCREEN);
        tap(device, GEAR_UP);
        device.keyDown(Input.Keys.W);
        device.keyUp(Input.Keys.W);
        // Two shifts up from 3 stop at 4, with the extra one ignored, and torque becomes 125.5 - 3
        // x 125.5 / 4 = 31.375.
        assertEquals(4, PlayScreen.gear);
        assertEquals(torque - 3 * torque / 4, PlayScreen.maxTorque, 0.001f);
        for (int i = 0; i < 3; i++) tap(device, GEAR_DOWN);
        device.keyDown(Input.Keys.S);
        device.keyUp(Input.Keys.S);
        // Four shifts down from 4 stop at 1, where torque and speed are back to their base values
        // and the gear bar is 10 wide.
        assertEquals(1, PlayScreen.gear);
        assertEquals(torque, PlayScreen.maxTorque, 0.001f);
        assertEquals(speed, PlayScreen.maxMotorSpeed, 0.001f);
        assertEquals(10, Hud.gearAct.getWidth(), 0);
    }

    @Test
    public void anEmptyTankOrAFullyDamagedCarStaysAndSaysSo() {
        Device device = withCar();
        // With fuel 0, holding gas for 60 frames leaves x within 1 of where it was, and the fuel
        // message shows.
        serve(uid() + "/1f", 0);
        play(device);
        tap(device, SCREEN);
        device.frames(20);
        float x = Connect.carX;
        device.down(GAS[0], GAS[1]).frames(60).up(GAS[0], GAS[1]);
        assertEquals(x, Connect.carX, 1);
        assertTrue(device.text().contains("Your fuel is exhausted.\nRefuel your car from vehicle menu."));

        device.keyDown(Input.Keys.Q);
        device.keyUp(Input.Keys.Q);
        assertTrue(device.until(() -> device.screen() instanceof Menu, 600));
        // Back at the menu, 30 fuel and the full damage of 40 are served, and play reloads them
        // before D is pressed.
        serve(uid() + "/1f", 30);
        serve(uid() + "/1d", 40);
        play(device);
        tap(device, SCREEN);
        device.keyDown(Input.Keys.D);
        device.keyUp(Input.Keys.D);
        assertTrue(device.text().contains("Your car is fully damaged.\nRepair your car from vehicle menu."));
    }

    @Test
    public void drivingRightAcrossAMapBorderRewardsTheMilestone() {
        Device device = withCar();
        // Nine other players, player2 to player10, make ten in all, the count the reward shares
        // assume.
        for (int i = 2; i <= 10; i++) otherPlayer("player" + i, 100, 0);
        serve(uid() + "/pos", 1);
        // Parked 50 short of the first border at 26800, the car in top gear with gas held crosses
        // it.
        serve("rd/" + uid() + "/x", 26750);
        play(device);
        tap(device, SCREEN);
        for (int i = 0; i < 3; i++) tap(device, GEAR_UP);
        device.down(GAS[0], GAS[1]);
        waitFor(device, "Milestone completed!");
        device.up(GAS[0], GAS[1]);
        assertTrue(device.text().contains("Milestone completed!\n\nCompleted map: Heyliso\nCurrent map: Laspino\nRewarded with 50000 coins."));
        // The starting 15000 plus the 50000 reward gives 65000, and the map position moves from 1
        // to 2.
        assertEquals("65000", coins());
        assertEquals("2", number(uid() + "/pos"));
    }

    /** Each border rewards once, from the map before it; the share follows the rank among ten players. */
    @Test
    public void milestoneBordersAndRewardShares() {
        Device device = withCar();
        for (int i = 2; i <= 10; i++) otherPlayer("player" + i, 100, 0);
        serve(uid() + "/pos", 1);
        play(device);
        tap(device, SCREEN);
        // the borders in order, the last one back to the start of the map
        int[] borders = {26800, 52624, 79504, 104448, 131232, 157792, 183568, 209888, 236192, 262224, 288000};
        // Ranks served before each crossing, and the reward each earns: rank 1 gives 50000, 2 or 3
        // give 40000, 4 gives 30000, 6 gives 20000, 8 gives 10000, and 10 gives nothing.
        int[] ranks = {1, 2, 4, 6, 8, 10, 1, 1, 1, 1, 3};
        int[] rewards = {50000, 40000, 30000, 20000, 10000, 0, 50000, 50000, 50000, 50000, 40000};
        int balance = 15000;
        for (int i = 0; i < borders.length; i++) {
            serve("rd/" + uid() + "/r", ranks[i]);
            // Tracing one unit short of a border must neither reward nor change the balance.
            device.activity().traceArea(borders[i] - 1);
            device.frames(2);
            assertFalse(device.text().contains("Milestone"));
            assertEquals(String.valueOf(balance), coins());
            // The last border, 288000, is traced as 0 by the modulo, the start of the map.
            device.activity().traceArea(borders[i] % 288000);
            device.frames(2);
            balance += rewards[i];
            assertTrue(device.text().contains("Rewarded with " + rewards[i] + " coins."));
            assertEquals(String.valueOf(balance), coins());
            // Map positions run 2 to 11 after the first ten borders; the eleventh (i = 10, 12 >
            // 11) goes back to 1.
            assertEquals(i + 2 > 11 ? 1 : i + 2, Connect.pos);
            // The next pass asserts no milestone text before its border, so this tap must clear
            // the message.
            tap(device, SCREEN);
        }
    }

    @Test
    public void aParkedPlayerNearbyCanBeUnlockedAndRobbed() {
        Device device = withCar();
        // The rival sits at 1001, one unit from this car parked at 1000.
        otherPlayer("rival", 1001, 0);
        serve("rd/" + uid() + "/x", 1000);
        play(device);
        tap(device, SCREEN);
        assertTrue(device.until(() -> PlayScreen.dummyList.containsKey("rival") && Connect.stealico, 100));
        device.frames(1);
        tap(device, STEAL);
        assertTrue(device.texts().containsAll(Arrays.asList("OPEN CAR", "Hit lock to break it and open car.\nEach try charges 50 coins.")));
        int tries = 0;
        // Each tap on the lock is one try; the cap of 200 makes a lock that never breaks fail the
        // next assertion instead of looping forever.
        while (!device.texts().contains("STEAL") && tries < 200) {
            tap(device, "locku.png");
            tries++;
        }
        assertTrue(device.texts().containsAll(Arrays.asList("STEAL", "2     ", "3     ", "500   ", "DONATE", "1000  ")));
        device.frames(2);
        // Every try costs 50, so 10 tries would leave 15000 - 500 = 14500.
        assertEquals(String.valueOf(15000 - 50 * tries), coins());
        assertEquals("1", number("rd/rival/l"));
        tap(device, "500   ");
        assertTrue(device.text().contains("Confirm to steal 500 coins."));
        tap(device, SCREEN);
        tap(device, "CONFIRM");
        device.frames(2);
        // The 500 option adds 500 here and leaves the rival's balance at 2500.
        assertEquals(String.valueOf(15500 - 50 * tries), coins());
        assertEquals("2500", number("rd/rival/m"));
    }

    /** Ten slots for remote cars: a new one takes the first free slot, an eleventh waits, an unknown id frees none. */
    @Test
    public void remoteCarsFillTheTenSlotsInOrder() {
        Device device = onTheRoad(1000);
        PlayScreen play = PlayScreen.ps;
        // Eleven new ids at x 5000 to 5010: the first ten take slots 0 to 9 in order, and car10
        // gets none.
        for (int i = 0; i < 11; i++) play.dummyCarUpdate("car" + i, 5000 + i, 180, 0, 0, 0, 0, 0, 0, 0, 1, "shr1");
        device.frames(2);
        assertEquals(10, PlayScreen.dummyList.size());
        for (int i = 0; i < 10; i++) assertEquals(i, (int) PlayScreen.dummyList.get("car" + i));
        assertFalse(PlayScreen.dummyList.containsKey("car10"));
        // An update for a known id rewrites its own slot, so slot 4's first value, the x, becomes
        // 6000.
        play.dummyCarUpdate("car4", 6000, 190, 0, 0, 0, 0, 0, 0, 0, 1, "shr1");
        assertEquals(6000, PlayScreen.carDummyDetails[4][0], 0);
        play.delDummyCar("nobody");
        assertEquals(10, PlayScreen.dummyList.size());
        // Deleting car3 marks slot 3 free with -1 as its x, so car10's next update takes that
        // slot.
        play.delDummyCar("car3");
        assertEquals(-1, PlayScreen.carDummyDetails[3][0], 0);
        play.dummyCarUpdate("car10", 5010, 180, 0, 0, 0, 0, 0, 0, 0, 1, "shr1");
        assertEquals(3, (int) PlayScreen.dummyList.get("car10"));
        device.frames(2);
    }
}
