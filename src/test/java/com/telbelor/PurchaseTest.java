/*
 * Checks the in-app purchase flow through the game screen. Each test clears the shared singletons,
 * starts the app with storage granted, then presses buy or asks for a restore. It reads the
 * outcome from log lines under fixed tags, the latest alert dialog and the stored inventory count.
 * The tests expect a buy of a product not marked owned to fail, and a buy to succeed once
 * setOwnedForTest marks the product owned.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseAmazon;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The one product every test buys or restores; it also keys the inventory count in
     * preferences.
     */
    private static final String SKU = "com.telvator.hhabgoogfree.ceunlock";

    /**
     * Clears the static singletons left by the previous test so that startGame builds fresh ones.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Null when no alert dialog has been shown, otherwise the message of the most recent one.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Reads the count from the private preferences of the activity the library holds as parent,
     * giving 0 when nothing was stored.
     */
    private static int inventory() {
        return com.telvator.bfglib.bfgManager.getParentViewController().getPreferences(Context.MODE_PRIVATE).getInt(SKU, 0);
    }

    /**
     * Idles the main looper after the press so posted callbacks and dialogs exist before the
     * caller checks them.
     */
    private static ExternalTools buy(NeActivity game) {
        game.getExternalTools().buyPress();
        TestApp.idle();
        return game.getExternalTools();
    }

    @Test
    public void startupInitializesBillingAndRestoresNothing() {
        // By the time startup returns, billing must be initialized, product details fetched and a
        // restore run, each seen as a log line.
        ExternalTools tools = TestApp.startGame().getExternalTools();
        assertTrue(TestApp.logged("bfgPurchase", "Google: NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED null"));
        assertTrue(TestApp.logged("bfgPurchase", "Google: NOTIFICATION_PURCHASE_PRODUCTINFORMATION " + SKU));
        assertTrue(TestApp.logged("bfgPurchase", "Google: NOTIFICATION_RESTORE_COMPLETED " + SKU));
        // Clearing the log first means the next check sees only the result of this update request.
        ShadowLog.clear();
        tools.requestPurchaseStateUpdate();
        TestApp.idle();
        assertTrue(TestApp.logged("Callback", "purchaseResult false"));
        assertFalse(tools.isFullBought());
    }

    @Test
    public void buyWithoutInternetSaysSo() {
        NeActivity game = TestApp.startGame();
        // Going offline after startup leaves billing initialized, so the buy gets as far as the
        // connectivity check.
        TestApp.goOffline();
        buy(game);
        assertEquals("No internet connection. Please try again later.", dialogMessage());
        assertTrue(TestApp.logged("Callback", "fullHideWait"));
    }

    @Test
    public void buyOfAProductTheStoreDoesNotKnowShowsTheError() throws Exception {
        NeActivity game = TestApp.startGame();
        // With the purchase singleton cleared after startup, the buy must report the product as
        // unavailable.
        TestApp.setStatic(bfgPurchase.class, "sInstance", null);
        buy(game);
        assertEquals("The product is not available in the store.", dialogMessage());
    }

    @Test
    public void buyOnAmazonWithoutUserAsksToLogIn() {
        // The store choice must be saved before startGame, because the following assertions show
        // it has taken effect by the end of startup; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("bfgSettings", Context.MODE_PRIVATE).edit().putString("app_store", "AMAZON").commit();
        NeActivity game = TestApp.startGame();
        assertTrue(bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon);
        assertFalse(PurchaseController.isStoreGoogle());
        buy(game);
        assertEquals("Please log in to your Amazon account.", dialogMessage());
    }

    @Test
    public void unpaidBuyFailsAndHidesTheWait() {
        // Nothing is marked owned, so the buy fails, the wait indicator is hidden and the count
        // stays 0.
        ExternalTools tools = buy(TestApp.startGame());
        assertTrue(TestApp.logged("bfgPurchase", "Google: NOTIFICATION_PURCHASE_FAILED " + SKU));
        assertTrue(TestApp.logged("Callback", "fullHideWait"));
        assertFalse(tools.isFullBought());
        assertEquals(0, inventory());
    }

    @Test
    public void ownedBuySucceedsAndIsKeptUntilARestoreFindsNothing() throws Exception {
        NeActivity game = TestApp.startGame();
        // Marking the product owned before the press makes the buy succeed.
        bfgPurchase.sharedInstance().setOwnedForTest(SKU);
        ExternalTools tools = buy(game);
        assertTrue(TestApp.logged("GameBridge", "purchaseResult true " + SKU));
        assertTrue(tools.isFullBought());
        assertEquals(1, inventory());
        assertFalse(bfgPurchase.sharedInstance().isPurchaseActive(SKU));

        ShadowLog.clear();
        // A restore while owned reports success and keeps the count at 1 instead of adding to it.
        tools.restorePurchase();
        TestApp.idle();
        assertTrue(TestApp.logged("Callback", "purchaseResult true"));
        assertEquals(1, inventory());

        // The reset drops the owned mark but not the preferences, so the startup restore finds
        // nothing and the stored count goes from 1 back to 0.
        TestApp.reset();
        tools = TestApp.startGame().getExternalTools();
        assertEquals(0, inventory());
        assertFalse(tools.isFullBought());
    }

    @Test
    public void placementStartsAPurchaseOfItsProduct() {
        TestApp.startGame();
        Hashtable<String, Object> promotion = new Hashtable<String, Object>();
        promotion.put("purchaseProductID", SKU);
        // Posts the placement notification with the product id in its user info. The purchase then
        // fails like any unpaid buy of that id, which shows a purchase was started for it.
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", promotion), 0);
        TestApp.idle();
        assertTrue(TestApp.logged("bfgPurchase", "Google: NOTIFICATION_PURCHASE_FAILED " + SKU));
    }

    @Test
    public void debugBuyStaysUnpaid() {
        ExternalTools tools = TestApp.startGame().getExternalTools();
        ShadowLog.clear();
        // The log is checked without idling the looper, so the debug buy must log its result
        // during the call.
        tools.testBuyPress();
        assertTrue(TestApp.logged("Callback", "purchaseResult false"));
        assertFalse(tools.isTestBought());
        assertFalse(tools.isFullBought());
    }
}
