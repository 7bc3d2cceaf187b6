/*
 * Tests PurchaseController against the BillingStore test double. Each test clears the singletons,
 * may seed the store with a product, an owned purchase or the answer to the next purchase flow,
 * and only then launches NeActivity, whose start connects billing, lists products and checks owned
 * purchases. The test then checks the engine calls made after the launch, the engine's purchase
 * flag and the store's owned purchases and connections. Purchases are signed with a freshly
 * generated key, so signature checks in the controller fail.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
    /**
     * The engine-facing product name is the part after the last dot: the listed product below is
     * keyed "unlock_content".
     */
    private static final String UNLOCK = "com.elephantgames.parfalenjtshop.unlock_content";
    private ActivityController<NeActivity> controller;
    /**
     * Number of engine calls made during the launch; calls() skips them.
     */
    private int callsAtStart;

    @Before
    public void setUp() throws Exception {
        // start() does not reset, so anything seeded into the store between this reset and start()
        // is present when the activity launches.
        Stands.reset();
    }

    @After
    public void tearDown() {
        // Runs the activity down to destroy so its billing connection and listeners end before the
        // next test.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    private PurchaseController start() {
        // setup drives the activity through create, start and resume, so launch-time billing work
        // is done when this returns.
        controller = Robolectric.buildActivity(NeActivity.class).setup();
        callsAtStart = Callback.getCalls().size();
        return PurchaseController.getInstance();
    }

    // The calls the bridge made to the engine since the start.
    private List<String> calls() {
        List<String> all = Callback.getCalls();
        // Computed anew on every call, so it includes calls made since the previous check.
        return all.subList(callsAtStart, all.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Signed with a key of the test's own, not the store's: the controller must refuse it.
    private static Purchase purchase(String sku, String token) throws Exception {
        String json = new JSONObject().put("productId", sku).put("purchaseToken", token).put("orderId", "GPA.1")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString();
        // A new 2048-bit pair per call; the private key never matches the key the controller
        // verifies against.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair otherKey = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // SHA1withRSA over the UTF-8 JSON bytes, Base64 on one line (NO_WRAP) as the signature
        // text.
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    @Test
    public void defaultStoreLeavesTheGameLockedAndCancelsABuy() throws Exception {
        PurchaseController purchases = start();
        assertTrue(purchases._billing_check_purchase_complete);
        assertFalse(Callback.GetPortIapPur());
        JSONObject products = new JSONObject(purchases.GetValidProductsDataFromSource());
        assertEquals("true", products.getString("init"));
        // init is "true" while AvailableProducts is "false", because the default store offers no
        // products.
        assertEquals("false", products.getString("AvailableProducts"));

        controller.get().getExternalTools().buyPress();
        idle();

        assertFalse(Callback.GetPortIapPur());
        // All three calls come from the buy alone: two fullHideWait calls, then the cancellation
        // reported with the name "empty".
        assertEquals(Arrays.asList("fullHideWait()", "fullHideWait()", "backCallPurchaseFailItem(empty)"), calls());
    }

    @Test
    public void addedProductIsListedWithItsPrice() throws Exception {
        // price_amount_micros 990000 divided by 1,000,000 gives the priceValue "0.99" checked
        // below, while price keeps the store's formatted text.
        BillingStore.addProduct(new SkuDetails(new JSONObject().put("productId", UNLOCK).put("price", "$0.99")
                .put("price_amount_micros", 990000).put("price_currency_code", "USD")
                .put("title", "Full game").put("description", "All levels").toString()));
        PurchaseController purchases = start();

        JSONObject products = new JSONObject(purchases.GetValidProductsDataFromSource());
        assertEquals("true", products.getString("AvailableProducts"));
        JSONObject product = products.getJSONObject("validProducts").getJSONObject("unlock_content");
        assertEquals("unlock_content", product.getString("name"));
        assertEquals(UNLOCK, product.getString("productID"));
        assertEquals("0.99", product.getString("priceValue"));
        assertEquals("USD", product.getString("currency"));
        assertEquals("Full game", product.getString("title"));
        assertEquals("All levels", product.getString("description"));
        assertEquals("$0.99", product.getString("price"));
    }

    @Test
    public void wronglySignedPurchaseIsRefused() throws Exception {
        PurchaseController purchases = start();
        BillingStore.answerNextPurchaseFlow(BillingClient.BillingResponseCode.OK,
                Collections.singletonList(purchase(UNLOCK, "tok-1")));

        purchases.buy();
        idle();

        assertFalse(Callback.GetPortIapPur());
        // An approved flow with a bad signature only hides the wait: no failure callback and no
        // unlock.
        assertEquals(Collections.singletonList("fullHideWait()"), calls());
    }

    @Test
    public void wronglySignedOwnedUnlockIsNotRestoredAtStart() throws Exception {
        BillingStore.addOwnedPurchase(purchase(UNLOCK, "tok-1"));
        PurchaseController purchases = start();

        // The owned-purchase check still completes, but the purchase does not set the engine flag
        // or the buy-wall state.
        assertTrue(purchases._billing_check_purchase_complete);
        assertFalse(Callback.GetPortIapPur());
        assertFalse(purchases.isBuyWallPurchased());
    }

    @Test
    public void itemAlreadyOwnedUnlocksAndReturnsToTheGame() throws Exception {
        PurchaseController purchases = start();
        // An already-owned answer carries no purchase list.
        BillingStore.answerNextPurchaseFlow(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);

        purchases.buy();
        idle();

        assertTrue(Callback.GetPortIapPur());
        // The unlock comes first, followed by a return to the game and the hidden wait, and
        // finally the failure callback named "empty".
        assertEquals(Arrays.asList("purchaseResult(true)", "fullBack()", "fullHideWait()", "backCallPurchaseFailItem(empty)"),
                calls());
    }

    @Test
    public void wronglySignedConsumableFailsBackToTheEngine() throws Exception {
        PurchaseController purchases = start();
        // Maps the engine's item name to the store product id; the failure below is reported with
        // the engine's name "coins", not the product id.
        PurchaseController._consumable_skus.put("coins", "com.elephantgames.parfalenjtshop.coins");
        BillingStore.answerNextPurchaseFlow(BillingClient.BillingResponseCode.OK,
                Collections.singletonList(purchase("com.elephantgames.parfalenjtshop.coins", "tok-2")));

        purchases.buyItem("coins");
        idle();

        assertEquals(Collections.singletonList("backCallPurchaseFailItem(coins)"), calls());
    }

    @Test
    public void resetAndroidBuyConsumesTheOwnedPurchase() throws Exception {
        BillingStore.addOwnedPurchase(purchase(UNLOCK, "tok-1"));
        PurchaseController purchases = start();

        // The owned purchase is consumed even though its signature does not verify. The flag goes
        // false and the store is left with nothing owned.
        purchases.resetAndroidBuy();
        idle();

        assertFalse(Callback.GetPortIapPur());
        assertTrue(BillingStore.ownedPurchases().isEmpty());
        assertEquals(Arrays.asList("purchaseResult(false)", "backCallPurchaseItem()"), calls());
        // A second reset finds nothing owned and makes no further engine calls, so the count stays
        // at 2.
        purchases.resetAndroidBuy();
        idle();
        assertEquals(2, calls().size());
    }

    @Test
    public void billingInitNotificationMarksBillingReady() {
        PurchaseController purchases = start();
        purchases._billing_initialize_succeeded = false;

        // The billing-ready notification sets the flag back to true.
        NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);

        assertTrue(purchases.IsInitializeBilling());
    }

    @Test
    public void destroyUsingServiceEndsTheConnection() {
        PurchaseController purchases = start();
        assertEquals(1, BillingStore.openConnections());

        // After this, the store has no open connection and the init notification no longer sets
        // the flag.
        purchases.destroyUsingService();
        purchases._billing_initialize_succeeded = false;
        NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);

        assertEquals(0, BillingStore.openConnections());
        assertFalse(purchases.IsInitializeBilling());
    }
}
