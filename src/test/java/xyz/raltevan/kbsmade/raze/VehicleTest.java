/*
 * Walks the vehicle menu and the market, garage and customs screens by taps. It checks the texts
 * each screen shows, the static Connect.carSkin, and the balance and car records written to the
 * server. A new player starts with 50000 coins, five fuel cans and five repair kits; withCar
 * starts with the first car and 15000 coins. A sold car returns 60% of its price plus the value of
 * its parts, and the served market factor se scales every price. tradeStock runs the same stock
 * checks for fuel cans and repair kits, given their button, item name, record key, price and sell
 * value.
 */
package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import xyz.raltevan.kbsmade.raze.Screen.Cars;
import xyz.raltevan.kbsmade.raze.Screen.Color;
import xyz.raltevan.kbsmade.raze.Screen.Customs;
import xyz.raltevan.kbsmade.raze.Screen.FuelTank;
import xyz.raltevan.kbsmade.raze.Screen.Garage;
import xyz.raltevan.kbsmade.raze.Screen.Market;
import xyz.raltevan.kbsmade.raze.Screen.RepairKit;
import xyz.raltevan.kbsmade.raze.Screen.Upgrade;
import xyz.raltevan.kbsmade.raze.Screen.Vehicle;

/** The vehicle menu, the market and its cars, fuel cans and repair kits, the garage and the customs. */
public class VehicleTest extends GameTest {

    /**
     * Customs' refuel and repair buttons are tapped at the stock screens' buy and sell positions.
     */
    private static final float[] UPGRADE = {0.705f, 0.72f}, COLOR = {0.705f, 0.56f}, REFUEL = BUY_STOCK, REPAIR = SELL_STOCK;

    @Test
    public void vehicleMenuNeedsACarForCustomsAndOpensTheGarageAndTheMarket() {
        Device device = atMenu();
        tap(device, VEHICLE);
        assertTrue(device.screen() instanceof Vehicle);
        // A new player has no car, so the upper button shows this message as the fourth text.
        tap(device, UPPER);
        assertEquals("Select car to modify from garage.\nOr purchase from market.", device.texts().get(3));
        tap(device, SCREEN);
        tap(device, MIDDLE);
        assertTrue(device.screen() instanceof Garage);
        tap(device, CORNER);
        tap(device, LOWER);
        assertTrue(device.screen() instanceof Market);
        // A new player's market counts: no cars, five fuel cans and five repair kits.
        assertEquals(Arrays.asList("CARS", "FUEL CAN", "REPAIR KIT", "0", "5", "5"), device.texts());
        tap(device, MIDDLE);
        assertTrue(device.screen() instanceof FuelTank);
        tap(device, CORNER);
        tap(device, LOWER);
        assertTrue(device.screen() instanceof RepairKit);
        tap(device, CORNER);
        tap(device, UPPER);
        assertTrue(device.screen() instanceof Cars);
        // Two corner taps go back through the market to the vehicle menu.
        tap(device, CORNER);
        tap(device, CORNER);
        assertTrue(device.screen() instanceof Vehicle);
    }

    @Test
    public void carsAreBoughtIntoTheGarageRefusedWithoutCashAndSoldAtSixtyPercentWithUpgrades() {
        Device device = atMenu();
        toCars(device);
        List<String> prices = new ArrayList<>();
        // Nine NEXT presses read all nine prices and end back on the first car, so PREVIOUS from
        // it wraps to the last.
        for (int i = 0; i < 9; i++) {
            prices.add(device.texts().get(0));
            tap(device, NEXT);
        }
        assertEquals(Arrays.asList("BUY AT 35000", "BUY AT 52000", "BUY AT 68000", "BUY AT 75000", "BUY AT 88000",
                "BUY AT 100000", "BUY AT 133000", "BUY AT 145000", "BUY AT 155000"), prices);
        tap(device, PREVIOUS);
        assertEquals("BUY AT 155000", device.texts().get(0));
        tap(device, NEXT);

        // Buying the first car leaves 50000 - 35000 = 15000, and its skin ack1 goes to car slot 1
        // and the road record and is driven at once.
        buyCar(device);
        assertEquals("15000", coins());
        assertEquals("ack1", server(uid() + "/1n"));
        assertEquals("ack1", server("rd/" + uid() + "/c"));
        assertEquals("ack1", Connect.carSkin);
        tap(device, NEXT);
        // The second car at 52000 costs more than the 15000 left, so it is refused and the balance
        // stays.
        tap(device, BUY_CAR);
        assertEquals("You don't have sufficient cash\nto buy this car.", device.texts().get(2));
        assertEquals("15000", coins());
        tap(device, SCREEN);

        tap(device, PREVIOUS);
        // 60% of 35000, and each of the four parts at level 1: 2520 + 1620 + 2100 + 3000
        assertEquals("SELL AT 30240", device.texts().get(0));
        tap(device, BUY_CAR);
        assertEquals("Car has been sold.", device.texts().get(2));
        device.frames(2);
        // 15000 + 30240 = 45240, and both the slot and the road record go back to nos0.
        assertEquals("45240", coins());
        assertEquals("nos0", server(uid() + "/1n"));
        assertEquals("nos0", server("rd/" + uid() + "/c"));
    }

    /**
     * In the market's screen for fuel cans or repair kits: a new player's five are a full stock;
     * one is sold and bought back; all are sold, then none is left to sell and too little cash buys none.
     */
    private static void tradeStock(float[] button, String item, String stock, int price, int value) {
        Device device = atMenu();
        tap(device, VEHICLE);
        tap(device, LOWER);
        tap(device, button);
        // For fuel cans: 50000 coins, 5 cans, buy at 600, sell at 370.
        assertEquals(Arrays.asList("50000", "5", "BUY AT " + price, "SELL AT " + value), device.texts());
        tap(device, BUY_STOCK);
        assertEquals("Your stock is full.\nCannot buy extra " + item + ".", device.texts().get(4));
        tap(device, SCREEN);
        tap(device, SELL_STOCK);
        device.frames(2);
        // Selling one gives 50370 and 4 cans; buying it back gives 49770 and 5 cans.
        assertEquals(Arrays.asList(String.valueOf(50000 + value), "4"), device.texts().subList(0, 2));
        tap(device, BUY_STOCK);
        device.frames(2);
        assertEquals(Arrays.asList(String.valueOf(50000 + value - price), "5"), device.texts().subList(0, 2));
        // Selling the five that remain empties the stock, so a sixth sale is refused.
        for (int i = 0; i < 5; i++) tap(device, SELL_STOCK);
        device.frames(2);
        tap(device, SELL_STOCK);
        assertEquals("You are out of stock.\nCannot sell " + item + ".", device.texts().get(4));
        tap(device, SCREEN);
        // One coin short of the price, the purchase is refused and the record key (fc or rk) stays
        // 0.
        serve("rd/" + uid() + "/m", price - 1);
        tap(device, BUY_STOCK);
        assertEquals("You don't have sufficient cash\nto buy " + item + ".", device.texts().get(4));
        assertEquals("0", number("rd/" + uid() + "/" + stock));
    }

    @Test
    public void fuelCansAreBoughtUpToFiveWithCashAndSold() {
        tradeStock(MIDDLE, "fuel tank", "fc", 600, 370);
    }

    @Test
    public void repairKitsAreBoughtUpToFiveWithCashAndSold() {
        tradeStock(LOWER, "repair kit", "rk", 420, 260);
    }

    @Test
    public void garageStepsThroughTheSlotsAndDrivesTheChosenCar() {
        Device device = atMenu();
        // A million coins pay for three cars (35000, 52000 and 68000); the fourth is refused
        // because the garage holds three.
        serve("rd/" + uid() + "/m", 1000000);
        toCars(device);
        buyCar(device);
        tap(device, NEXT);
        buyCar(device);
        tap(device, NEXT);
        buyCar(device);
        tap(device, NEXT);
        tap(device, BUY_CAR);
        assertEquals("Your garage is full.\nCannot buy car.", device.texts().get(2));
        tap(device, SCREEN);
        // Slot 2's engine level is served as 4, and returning to the menu reloads it before the
        // garage opens.
        serve(uid() + "/2t", 4);
        backToMenu(device);

        tap(device, VEHICLE);
        tap(device, MIDDLE);
        assertTrue(device.screen() instanceof Garage);
        // The third car bought, sem1, is the one driven; the garage opens on it, so DRIVE refuses
        // to reselect it.
        assertEquals("sem1", Connect.carSkin);
        tap(device, DRIVE);
        assertEquals("Car is already selected to drive.\nCannot reselect same car.", device.texts().get(5));
        tap(device, SCREEN);
        tap(device, PREVIOUS);
        // Slot 2 shows the served engine level 4, with its other parts at 1.
        assertEquals(Arrays.asList("4", "1", "1", "1"), device.texts().subList(0, 4));
        tap(device, DRIVE);
        assertEquals("Car has been selected to drive.", device.texts().get(5));
        device.frames(2);
        // Driving slot 2 writes its skin xot1 to the road record and 2 as the chosen slot c.
        assertEquals("xot1", server("rd/" + uid() + "/c"));
        assertEquals("2", number(uid() + "/c"));
    }

    @Test
    public void anEmptyGarageSlotCannotBeDriven() {
        Device device = atMenu();
        tap(device, VEHICLE);
        tap(device, MIDDLE);
        // A new player's garage shows all four part levels as 0; in the next slot DRIVE is refused
        // and nos0 stays.
        assertEquals(Arrays.asList("0", "0", "0", "0"), device.texts().subList(0, 4));
        tap(device, NEXT);
        tap(device, DRIVE);
        assertEquals("Car slot is empty.\nPurchase car from market \nto use this slot.", device.texts().get(5));
        assertEquals("nos0", Connect.carSkin);
    }

    @Test
    public void customsRefuelAndRepairWithStockOrSayWhyNot() {
        Device device = withCar();
        tap(device, VEHICLE);
        tap(device, UPPER);
        assertTrue(device.screen() instanceof Customs);
        // withCar's car has a full tank and no damage, so both fixes are refused while each stock
        // stays at 5.
        assertEquals(Arrays.asList("UPGRADE", "COLOR", "REFUEL", "REPAIR", "5", "5"), device.texts());
        tap(device, REFUEL);
        assertEquals("Your car's fuel tank is full.\nCannot refuel your car.", device.texts().get(6));
        tap(device, SCREEN);
        tap(device, REPAIR);
        assertEquals("Your car don't have\ndamage to repair.", device.texts().get(6));
        tap(device, SCREEN);

        // Fuel 20 and damage 30 are served, and backToMenu reloads them; each fix then uses one
        // can or one kit.
        serve(uid() + "/1f", 20);
        serve(uid() + "/1d", 30);
        backToMenu(device);
        tap(device, VEHICLE);
        tap(device, UPPER);
        tap(device, REFUEL);
        assertEquals("Your car's fuel tank is filled.", device.texts().get(6));
        tap(device, SCREEN);
        tap(device, REPAIR);
        assertEquals("Your damaged car is repaired.", device.texts().get(6));
        tap(device, SCREEN);
        device.frames(2);
        // The tank is refuelled to 41 and the damage repaired to 0, with 4 of each stock left on
        // the server and on screen.
        assertEquals(Arrays.asList("41", "0", "4", "4"), Arrays.asList(number(uid() + "/1f"), number(uid() + "/1d"),
                number("rd/" + uid() + "/fc"), number("rd/" + uid() + "/rk")));
        assertEquals(Arrays.asList("4", "4"), device.texts().subList(4, 6));

        serve(uid() + "/1f", 20);
        serve(uid() + "/1d", 30);
        // With both stocks at 0, the same two fixes are refused for lack of stock.
        serve("rd/" + uid() + "/fc", 0);
        serve("rd/" + uid() + "/rk", 0);
        backToMenu(device);
        tap(device, VEHICLE);
        tap(device, UPPER);
        tap(device, REFUEL);
        assertEquals("You are out of stock.\nCannot refuel your car.", device.texts().get(6));
        tap(device, SCREEN);
        tap(device, REPAIR);
        assertEquals("You are out of stock.\nCannot repair your car.", device.texts().get(6));
        tap(device, SCREEN);
        // the bars show 20 of 40 fuel and 30 of 40 damage
        assertEquals(0.2927f * 800 / 2, find(device, "fuel.png").getWidth(), 1);
        assertEquals(0.2927f * 800 * 3 / 4, find(device, "damage.png").getWidth(), 1);

        tap(device, UPGRADE);
        assertTrue(device.screen() instanceof Upgrade);
        tap(device, CORNER);
        tap(device, COLOR);
        assertTrue(device.screen() instanceof Color);
    }

    @Test
    public void colorStepsThroughFiveAndRepaintsForCash() {
        Device device = withCar();
        tap(device, VEHICLE);
        tap(device, UPPER);
        tap(device, COLOR);
        device.frames(1);
        // A colour costs 220, and the colour already painted cannot be bought again.
        assertEquals(Arrays.asList("15000", "BUY AT 220"), device.texts());
        tap(device, BUY);
        assertEquals("Color is already painted to your car.\nCannot repaint same color.", device.texts().get(2));
        tap(device, SCREEN);
        // Five PREVIOUS presses cycle the five colours back to the current one, and NEXT moves on
        // to ack2.
        for (int i = 0; i < 5; i++) tap(device, PREVIOUS);
        tap(device, NEXT);
        tap(device, BUY);
        assertEquals("Color has been painted to your car.", device.texts().get(2));
        tap(device, SCREEN);
        device.frames(2);
        // 15000 - 220 = 14780, and the new skin goes to car slot 1 and the road record.
        assertEquals("14780", coins());
        assertEquals("ack2", server(uid() + "/1n"));
        assertEquals("ack2", server("rd/" + uid() + "/c"));

        // 219 is one coin short, so the purchase is refused and the car keeps ack2.
        serve("rd/" + uid() + "/m", 219);
        tap(device, NEXT);
        tap(device, BUY);
        assertEquals("You don't have sufficient cash\nto buy color for your car.", device.texts().get(2));
        assertEquals("ack2", Connect.carSkin);
    }

    @Test
    public void upgradeBuysTheNextLevelOfEachPartUntilTen() {
        Device device = withCar();
        // The third part, body armour, is served at level 10, its top level.
        serve(uid() + "/1s", 10);
        backToMenu(device);
        tap(device, VEHICLE);
        tap(device, UPPER);
        tap(device, UPGRADE);
        device.frames(1);
        // The upgrade screen opens on the engine, where level 2 costs 10000; buying it leaves 5000
        // and writes 2 to 1t.
        assertEquals("  UPGRADE TO LEVEL 2:\n\n  Upgrade engine to\n  increase car's torque.", device.texts().get(5));
        assertEquals("BUY AT 10000", device.texts().get(6));
        tap(device, DRIVE);
        assertEquals("Your part is upgraded.", device.texts().get(7));
        tap(device, SCREEN);
        device.frames(3);
        assertEquals("5000", coins());
        assertEquals("2", number(uid() + "/1t"));
        // The levels now read engine 2, then 1, armour 10 and 1, and the engine's next level costs
        // 15000.
        assertEquals(Arrays.asList("2", "1", "10", "1"), device.texts().subList(0, 4));
        assertEquals("BUY AT 15000", device.texts().get(6));

        List<String> parts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four NEXT presses pass the other three parts and come back to the engine.
            tap(device, NEXT);
            parts.add(device.texts().get(6));
        }
        assertEquals(Arrays.asList("BUY AT 8400", "FULLY UPGRADED", "BUY AT 7000", "BUY AT 15000"), parts);
        // Two PREVIOUS presses from the engine wrap back to the armour, which cannot be upgraded
        // further.
        tap(device, PREVIOUS);
        tap(device, PREVIOUS);
        assertEquals("  FULLY UPGRADED:\n\n  Upgrade body armour to\n  decrease car's damage.", device.texts().get(5));
        tap(device, DRIVE);
        assertEquals("Your part is fully upgraded.\nCannot buy further upgrades.", device.texts().get(7));
        tap(device, SCREEN);
        // The second part's price of 8400 is more than the 5000 left, so nothing is spent.
        tap(device, PREVIOUS);
        tap(device, DRIVE);
        assertEquals("You don't have sufficient cash\nto buy this upgrade.", device.texts().get(7));
        assertEquals("5000", coins());
    }

    /** At a market factor of 1.5 every price, charge and sell value follows it. */
    @Test
    public void pricesFollowTheMarketFactor() {
        Device device = atMenu();
        // At a factor of 1.5 with 100000 coins, fuel cans cost 900 and sell at 555, and repair
        // kits cost 630 and sell at 390.
        serve("se", 1.5f);
        serve("rd/" + uid() + "/m", 100000);
        tap(device, VEHICLE);
        tap(device, LOWER);
        tap(device, MIDDLE);
        assertEquals(Arrays.asList("BUY AT 900", "SELL AT 555"), device.texts().subList(2, 4));
        tap(device, SELL_STOCK);
        tap(device, CORNER);
        tap(device, LOWER);
        assertEquals(Arrays.asList("BUY AT 630", "SELL AT 390"), device.texts().subList(2, 4));
        tap(device, SELL_STOCK);
        device.frames(2);
        // Selling one of each gives 100000 + 555 + 390 = 100945.
        assertEquals("100945", coins());
        tap(device, CORNER);
        tap(device, UPPER);
        device.frames(1);
        assertEquals("BUY AT 52500", device.texts().get(0));
        buyCar(device);
        // The first car at 35000 x 1.5 = 52500 leaves 48445; the engine upgrade then costs 15000
        // and a colour 330.
        assertEquals("48445", coins());
        backToMenu(device);
        tap(device, VEHICLE);
        tap(device, UPPER);
        tap(device, UPGRADE);
        device.frames(1);
        assertEquals("BUY AT 15000", device.texts().get(6));
        tap(device, CORNER);
        tap(device, COLOR);
        device.frames(1);
        assertEquals("BUY AT 330", device.texts().get(1));
        backToMenu(device);
        toCars(device);
        // 60% of 52500, and the four parts at level 1: (2520 + 1620 + 2100 + 3000) x 1.5
        assertEquals("SELL AT 45360", device.texts().get(0));
        tap(device, BUY_CAR);
        device.frames(2);
        // Selling the car gives 48445 + 45360 = 93805.
        assertEquals("93805", coins());
    }
}
