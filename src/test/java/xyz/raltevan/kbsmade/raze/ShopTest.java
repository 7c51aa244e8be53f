/*
 * Drives the shop from the menu. The free-coin offer shows an ad and then adds 250 coins. The coin
 * packs go to the billing stub, which answers with an error, so no coins change. The last test
 * instead calls the activity's purchase callback directly for each pack's product.
 */
package xyz.raltevan.kbsmade.raze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import xyz.raltevan.kbsmade.raze.Screen.Shop;

/** The shop's free coins from an ad, and the coin packs that billing sells. */
public class ShopTest extends GameTest {

    @Test
    public void watchingTheAdRewards250Coins() {
        // A new player starts with 50000 coins, the balance the shop shows.
        Device device = atMenu();
        tap(device, SHOP);
        assertTrue(device.screen() instanceof Shop);
        assertTrue(device.texts().containsAll(Arrays.asList("Get free 250 coins by watching ads.", "50000", "GET FREE 250")));
        tap(device, BUY);
        // Either loading text may show first, depending on how far the ad has got.
        assertTrue(device.text().contains("Loading your Ad, Please wait...") || device.text().contains("Almost ready..."));
        waitFor(device, "Almost ready...");
        waitFor(device, "You are rewarded with 250 coins");
        // 50000 + 250 = 50250 on the server once the reward message appears.
        assertEquals("50250", number("rd/" + uid() + "/m"));
        // The message clears by itself within 400 ticks, and the balance text then shows the new
        // total.
        assertTrue(device.until(() -> !device.text().contains("rewarded"), 400));
        assertTrue(device.texts().contains("50250"));
    }

    @Test
    public void coinPacksAreAskedOfBillingWhichAnswersUnpaid() {
        Device device = atMenu();
        tap(device, SHOP);
        List<String> offers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each NEXT moves to the next pack before buying it; billing refuses, so no loading
            // text appears and the balance stays 50000.
            tap(device, NEXT);
            offers.add(device.texts().get(0));
            tap(device, BUY);
            device.frames(5);
            assertFalse(device.text().contains("Loading"));
        }
        assertEquals(Arrays.asList("Buy 20000 coins.", "Buy 50000 coins.", "Buy 125000 coins."), offers);
        assertEquals("50000", number("rd/" + uid() + "/m"));
        // A fourth NEXT wraps back to the free-coin offer.
        tap(device, NEXT);
        assertEquals("Get free 250 coins by watching ad.", device.texts().get(0));
    }

    /** Only a test may act as the paid answer: each pack's product adds its own coins. */
    @Test
    public void aPaidPackAddsItsCoins() {
        Device device = atMenu();
        int[] coins = {125000, 50000, 20000};
        String[] products = {"coins_125000", "coins_50000", "coins_20000"};
        int balance = 50000;
        for (int i = 0; i < 3; i++) {
            // The callback is called with null details; the balance goes 175000, then 225000, then
            // 245000.
            device.activity().onProductPurchased(products[i], null);
            device.frames(2);
            balance += coins[i];
            assertEquals(String.valueOf(balance), number("rd/" + uid() + "/m"));
        }
    }
}
