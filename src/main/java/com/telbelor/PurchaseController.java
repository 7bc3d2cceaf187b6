/*
 * Drives in-app purchases through the Google Play Billing client as a lazily created singleton.
 * setupService sorts the configured SKUs into consumable and non-consumable maps by their last
 * dot-separated segment and connects the billing client. On a successful connection it loads SKU
 * details asynchronously and rescans owned purchases to restore the unlock. Purchases start in buy
 * or buyItem on the UI thread, and their results come back through purchasesUpdatedListener, which
 * passes each purchase to readPurchase for signature checks, granting, acknowledging or consuming,
 * and revenue reporting in sendSDKtransaction. Results reach the game through static Callback
 * methods, and setupService must run first, because the SKU maps, the activity and the client stay
 * null until then.
 */
package com.telbelor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************
 ** Purchase Controller. **
 ***********************************************************************/
public class PurchaseController {
    //! Purchase controller instance.
    private static PurchaseController instance;

    /**
     * X.509 SubjectPublicKeyInfo RSA public key in Base64. isSignatureValid decodes it on every
     * call to check purchase signatures locally, and sendSDKtransaction passes the same string to
     * AppsFlyer's purchase validation.
     */
    public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2xSRQtAneIvXixtGPKXdEi9XAQos6Q16JzNL7lBty93i7bQa1r4Z+taXYHOA3iGt4lmJft5aAna02uQ7NUtbciB6ApaeTjmQij/nWNn+FRF0RG4S9WKJ1r2Z+7WCQLJs6JsvBOAeBxnvY3ujAppHGV3qkXwXQkXxCfUXQchY3D7DUskoQ1kONovXuhDGUuf2RVofiARRgvAbjqcCXao4ZtFzVX+a9VNp1OVUA5BsSu1FpxfmdY4AnNeigAN2zjAPZicNnaft/WgxrlnsrSvV0WMoxjjwDlkS5QaJ/Qiceqx+u2LMzJFeVknWC/AYTrmAqjvnm6wqWRmIk5wSyN2zmQIDAQAB";

    /**
     * Full SKU that buy() launches and that sendSDKtransaction reports as af_content_id.
     * getBuyWallSku also returns it when the non-consumable map is empty.
     */
    public static String productId = "com.elephantgames.parfalenjtshop.unlock_content";

    /**
     * The only SKUs queried for details. setupService classifies each one, and querySkuDetails
     * sends the whole list to the store.
     */
    private static List<String> _skus = Arrays.asList(
            "com.elephantgames.parfalenjtshop.unlock_content"
    );

    /**
     * Keyed by the SKU's last segment with the full SKU as value. With the single listed SKU this
     * map stays empty, so checkBuyItem returns false for every purchase.
     */
    public static HashMap<String, String> _consumable_skus = null;
    /**
     * Holds the "unlock_content" entry. A purchase counts as the full unlock when its SKU equals
     * one of these values.
     */
    public static HashMap<String, String> _nonconsumable_skus = null;
    /**
     * Union of both maps, rebuilt by initializeInventory. On a shared key the consumable entry
     * wins, because it is added last.
     */
    public static HashMap<String, String> all_skus = null;
    //! Purchase controller member variables.
    private static final String TAG = "PurchaseController";
    private final static int REQUEST_CODE_BUY = 1234;
    private static SharedPreferences.Editor _preferences_editor;
    private static SharedPreferences _shared_preferences;
    /**
     * Purchase token of the owned unlock, kept so resetAndroidBuy can consume it. An empty string
     * means nothing to reset.
     */
    private String tokenForReset = "";
    /**
     * SKU of the consumable being consumed. consumePurchase's callback reads it when the async
     * result arrives, so readPurchase sets it before starting the consume.
     */
    private String currentSkuForbuy = "";
    /**
     * Details keyed by full SKU and filled only when querySkuDetails gets an OK result. buy,
     * buyItem, sendSDKtransaction and GetValidProductsDataFromSource read it, so a lookup made
     * before the async response arrives returns null.
     */
    private HashMap<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    private NeActivity _activity;


    /**
     * Created in setupService and ended in destroyUsingService. Every query, purchase, consume and
     * acknowledge goes through it.
     */
    private BillingClient mBillingClient;
    /**
     * Set true by onBillingSetupFinished and by the init-succeeded notification, and false on
     * disconnect. buy and buyItem refuse to start a flow while it is false.
     */
    public boolean _billing_initialize_succeeded = false;
    /**
     * Becomes true only after an OK setup result has finished scanning owned purchases.
     */
    public boolean _billing_check_purchase_complete = false;
    /**
     * Set true when a flow is launched and cleared by the purchase succeeded or failed
     * notifications.
     */
    private static boolean _user_triggered_purchase = false;
    /**
     * Sticky once a restore notification matches the buy-wall SKU. Only
     * notification_productinformation clears it.
     */
    private static boolean _buy_wall_sku_restored = false;
    private boolean _purchase_state_update_requested = false;


    /**
     * Returns the singleton purchase controller instance.
     *
     * @return The singleton instance.
     */
    public synchronized static PurchaseController getInstance() {
        // Lazy creation is guarded by the synchronized method, so concurrent first calls share one
        // instance.
        if (instance == null)
            instance = new PurchaseController();

        return instance;
    }

    /**
     * Create purchase controller singleton instance.
     */
    private PurchaseController() {
        Log.d(TAG, "PurchaseController create instance");
    }

    /**
     * Checks if the store is Google's.
     *
     * @return true if the store is google.
     */
    public static boolean isStoreGoogle() { return getStoreName().equalsIgnoreCase("Google"); }

    /**
     * Reports the flag set by the billing connection callbacks and notifications, not a live query
     * of the client.
     */
    public boolean IsInitializeBilling()
    {
        return _billing_initialize_succeeded;
    }

    /**
     * Requires both maps to be non-null, so it only works after setupService has filled them. A
     * putAll of a null map throws.
     */
    private void initializeInventory() {
        all_skus = new HashMap<String, String>();
        all_skus.putAll(_nonconsumable_skus);
        all_skus.putAll(_consumable_skus);
        Log.d(TAG, "initializeInventory end");
    }

    /**
     * Adds the maps in the opposite order to initializeInventory, so a key present in both keeps
     * the non-consumable value here.
     */
    private HashMap<String, String> getMergedSKUs () {
        HashMap<String, String> _merged_skus = new HashMap<String, String>();

        _merged_skus.putAll(_consumable_skus);
        _merged_skus.putAll(_nonconsumable_skus);
        return _merged_skus;
    }


    /**
     * Returns the value of whichever entry the HashMap iterates first. With the single unlock SKU,
     * that is the unlock SKU, and an empty map falls back to productId.
     */
    public String getBuyWallSku() {
        for (Map.Entry<String, String> entry : _nonconsumable_skus.entrySet()) {
            return entry.getValue();
        }

        return productId;
    }

    /**
     * Matches sItemName against the short keys, not the full SKUs, and returns "" when nothing
     * matches. A null sItemName throws on compareTo.
     */
    public String getItemSkuFromName (String sItemName)
    {
        for ( Map.Entry<String, String> entry : _consumable_skus.entrySet() )
        {
            // compareTo equal to zero is an exact, case-sensitive match.
            if ( sItemName.compareTo( entry.getKey() ) == 0 )
            {
                return entry.getValue();
            }
        }
        return "";
    }

    // Returns the part of the product id after the last '.'
    public final String getPostfixProduct (String itemId) {
        // Strips everything up to and including each '.' in turn. For "a.b.c" the loop yields
        // "b.c" and then "c", and a string with no dot comes back unchanged.
        String sItemName = itemId;
        int index = sItemName.indexOf(".");
        String postfixProduct = "";

        // The loop ends once the remaining text has no dot. An empty itemId returns "", and a
        // trailing dot yields "".
        while (index != -1) {
            postfixProduct = sItemName.substring(index + 1);
            index = postfixProduct.indexOf(".");
            sItemName = postfixProduct;
        }

        return sItemName;
    }

    /**
     * Compares the full SKU against the consumable values, unlike getItemSkuFromName, which
     * compares short keys.
     */
    public final boolean checkBuyItem (String itemId) {
        String sItemPurchase = itemId;

        for ( Map.Entry<String, String> entry : _consumable_skus.entrySet() )
        {
            if ( sItemPurchase.compareTo(entry.getValue()) == 0 )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check against the non-consumable values, which identifies the full-unlock purchase.
     */
    public final boolean checkFullUnlockId (String itemId) {
        String sItemPurchase = itemId;

        for ( Map.Entry<String, String> entry : _nonconsumable_skus.entrySet() )
        {
            if ( sItemPurchase.compareTo(entry.getValue()) == 0 )
            {
                return true;
            }
        }
        return false;
    }



    /**
     * Sets the singleton activity variable and starts the billing connection.
     *
     * @param activity
     *            The new activity.
     */
    public final void setupService(NeActivity activity) {
        // The activity is needed later for runOnUiThread, launchBillingFlow, analytics and
        // application context.
        _activity = activity;

        Log.d(TAG, " - onCreate: setupService");
        // Both maps are replaced on each call, so calling setupService again rebuilds them from
        // _skus.
        _consumable_skus = new HashMap<String,String>();
        _nonconsumable_skus = new HashMap<String,String>();
        for(int i=0; i<_skus.size();i++){
            String sItemName = _skus.get(i);
            // The last segment becomes the map key. For the listed SKU it is "unlock_content", the
            // one name treated as non-consumable.
            String postfixName = getPostfixProduct(sItemName);
            //if not the full unlock, is consumable
            if (postfixName.compareTo("unlock_content") == 0)
            {
                _nonconsumable_skus.put(postfixName,sItemName);
                Log.d(TAG, "_nonconsumable_skus["+postfixName+"]:"+_nonconsumable_skus.get(postfixName));
            }
            else
            {
                _consumable_skus.put(postfixName,sItemName);
                Log.d(TAG, "_consumable_skus["+postfixName+"]:"+_consumable_skus.get(postfixName));
            }
        }
        // Builds all_skus now so it is ready before any billing callback fires.
        initializeInventory();
        // Pending purchases are accepted, so readPurchase can receive the PENDING state and treats
        // it as not completed.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener).enablePendingPurchases()
                .build();
        // startConnection returns at once, and the result arrives later in one of the two listener
        // methods below.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag and the notification are set before the response code is read, so they
                // follow any setup callback. The queries below run only on an OK result.
                _billing_initialize_succeeded = true;
                Log.d(TAG, "onServiceConnected _billing_initialize_succeeded:"+_billing_initialize_succeeded);
                NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitSucceeded,null);

                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Starts the async details load. The owned-purchase scan below does not wait
                    // for it.
                    querySkuDetails();
                    // Returns the cached owned in-app purchases synchronously, so a reinstall or
                    // new session can restore the unlock without a new purchase flow.
                    List<Purchase> purchasesList = queryPurchases();
                    if(purchasesList != null && !purchasesList.isEmpty()) {
                        for (int i = 0; i < purchasesList.size(); i++) {
                            String sPurchaseID = purchasesList.get(i).getSku();
                            String token = purchasesList.get(i).getPurchaseToken();
                            // Each owned purchase overwrites the token, so the last one in the
                            // list is what resetAndroidBuy will consume.
                            tokenForReset = token;
                            Log.d(TAG, " product purchase yet! :"+sPurchaseID);
                            //Are they the "full unlock" one?
                            if (checkFullUnlockId(sPurchaseID)
                                    && purchasesList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && isSignatureValid(purchasesList.get(i))) {
                                // Grants the unlock only when the SKU is the unlock, the state is
                                // PURCHASED and the signature verifies. Pending or unsigned
                                // purchases are skipped.
                                payComplete();
                            }
                        }
                    } else {
                        Log.d(TAG, "onServiceDisconnected  purchasesList.isEmpty or null _billing_initialize_succeeded:"+_billing_initialize_succeeded);
                    }
                    _billing_check_purchase_complete = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clears the flag so buy and buyItem fail fast until a new setup succeeds.
                _billing_initialize_succeeded = false;
                Log.d(TAG, "onServiceDisconnected _billing_initialize_succeeded:"+_billing_initialize_succeeded);
                NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.NotificationBillingInitFailed,null);
            }
        });

        initializeInventory();

        // Subscribes this instance, through the handler named by the string, to the same
        // notification that onBillingSetupFinished posts.
        NotificationCenter.sharedInstance().addObserver(this, "notification_billing_init_succeeded",
                NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);
    }

    private List<Purchase> queryPurchases() {
        // Only the INAPP type is queried, which matches the type used for SKU details.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return result.getPurchasesList();
    }

    /**
     * Verifies the store's signature over the exact original JSON, read as UTF-8, using
     * SHA1withRSA and the embedded key. Any exception, such as a malformed Base64 signature or
     * key, is logged and returns false, so failures count as invalid rather than crashing.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            byte[] keyBytes = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "isSignatureValid:" + e.getMessage());
            return false;
        }
    }

    /**
     * Called on stop purchase controller.
     */
    public final void destroyUsingService() {
        // Ends the billing connection only if setupService created one, then unsubscribes from
        // NotificationCenter.
        Log.d(TAG, "Call: destroyUsingService");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }

        NotificationCenter.sharedInstance().removeObserver(this.getClass());
    }

    /**
     * Called on pause of main activity.
     */
    public final void pauseUsingService() {
        Log.d(TAG, "Call: pauseUsingService");
    }

    /**
     * Called when the main activity resumes.
     */
    public final void resumeUsingService() {
        Log.d(TAG, "Call: resumeUsingService");
    }

    /**
     * Called to stop using the purchase controller.
     */
    public final void stopUsingService() {
        Log.d(TAG, "Call: stopUsingService");
    }

    /**
     * Called to start using the purchase controller.
     */
    public final void startUsingService() {
        Log.d(TAG, "Call: startUsingService");
    }

    /**
     * Called when android cleans up or the activity finished.
     */
    public final void cleanupService() {
        Log.d(TAG, "Call: cleanupService");
    }

    /**
     * Receives the result of every billing flow launched by buy or buyItem, plus purchase updates
     * the library pushes on its own.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // The code drives both the per-code logging switch below and the final choice between
            // reading purchases and reporting failure.
            int responseCode = billingResult.getResponseCode();
            String responseText = "";
            Log.i(TAG, "onPurchasesUpdated responseCode = " +  responseCode + "; purchases = " +  purchases);
            try {

                // Initialize the SKU and the boolean to check against
                String mPurchaseItem = "";
                // Only the SKU of the last purchase in the list is kept. An empty list leaves it
                // "", so checkPurchase stays false.
                boolean checkPurchase = false; //A purchase could be a consumable or non consumable
                // If the purchase is not empty, get the SKUs and check for a buy
                if (purchases != null) {
                    for (Purchase mPurchases : purchases) {
                        // Get the purchased item
                        mPurchaseItem = mPurchases.getSku();
                    }

                    // Check if it is a consumable buy
                    checkPurchase = checkBuyItem(mPurchaseItem);
                }

                // Most cases only log. ITEM_ALREADY_OWNED and USER_CANCELED also change game
                // state.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK: {
                        responseText = "responseCode OK";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.ERROR: {
                        responseText = "responseCode ERROR";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                        responseText = "responseCode DEVELOPER_ERROR";
                        Log.i(TAG, responseText);
                        break;
                    }

                    // Treats an already-owned response as success. It grants the unlock through
                    // payComplete and notifies the game through Callback.fullBack, without reading
                    // or verifying the purchase.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                        responseText = "responseCode ITEM_ALREADY_OWNED";
                        Log.i(TAG, responseText);
                        payComplete();
                        Callback.fullBack();
                        break;
                    }

                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                        responseText = "responseCode ITEM_NOT_OWNED";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                        responseText = "responseCode SERVICE_UNAVAILABLE";
                        Log.i(TAG, responseText);
                        break;
                    }

                    // A canceled consumable reports a failure for its short name, and anything
                    // else just hides the wait UI.
                    case BillingClient.BillingResponseCode.USER_CANCELED: {
                        responseText = "responseCode USER_CANCELED";
                        Log.i(TAG, responseText);
                        if (checkPurchase) {
                            backCallPurchaseFailItem(getPostfixProduct(mPurchaseItem));
                        } else {
                            payCanceled();
                        }
                        break;
                    }

                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                        responseText = "responseCode BILLING_UNAVAILABLE";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                        responseText = "responseCode ITEM_UNAVAILABLE";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                        responseText = "responseCode SERVICE_DISCONNECTED";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                        responseText = "responseCode FEATURE_NOT_SUPPORTED";
                        Log.i(TAG, responseText);
                        break;
                    }

                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: {
                        responseText = "responseCode SERVICE_TIMEOUT";
                        Log.i(TAG, responseText);
                        break;
                    }
                    default:
                        break;
                }

                // Start the process to let the buyer know the purchased was completed
                if (purchases != null && responseCode == BillingClient.BillingResponseCode.OK){
                    // Each purchase is verified and granted or consumed on its own in
                    // readPurchase.
                    for (Purchase mPurchases : purchases) {
                        Log.i(TAG, "onPurchasesUpdated mPurchases.getSku() = " +  mPurchases.getSku() + "; getPurchaseState = " + mPurchases.getPurchaseState());
                        readPurchase(mPurchases);
                    }
                } else if (purchases != null){
                    if (checkPurchase) {
                        // Only for consumables
                        backCallPurchaseFailItem(getPostfixProduct(mPurchaseItem));
                    } else {
                        Callback.fullHideWait();
                    }
                } else {
                    // A null list reports a failure tagged "empty". When a USER_CANCELED result
                    // arrives with a null list, this runs after the cancel case, so fullHideWait
                    // is called twice.
                    Callback.fullHideWait();
                    backCallPurchaseFailItem("empty");
                }
            } catch (Exception e){
                String error_message = "onPurchasesUpdated failed!";
                if (e.getMessage() != null) {
                    error_message = e.getMessage();
                }
                Log.e(TAG, "onPurchasesUpdated:" + error_message);
                // Any exception during handling is turned into a cancel so the wait UI does not
                // stay up.
                payCanceled();
            }
        }
    };

    /**
     * Ownership is read back from the flag that payComplete sets with SetPortIapPur(1) and
     * resetAndroidBuy clears with 0.
     */
    public boolean isBuyWallPurchased() {
        return Callback.IsPortIapPur();
    }

    public void buy() {
        Log.i(TAG, "buy ");
        // Without a connected client no flow is started, and the wait UI is hidden right away.
        if (_billing_initialize_succeeded) {
            _user_triggered_purchase = true;
            // The flow is launched on the UI thread with the activity as host. Its result arrives
            // in purchasesUpdatedListener, not through launchBillingFlow's return value.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the details cached for productId, so the details query must have
                        // completed first. Any exception from building or launching ends in
                        // payCanceled.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetailsMap.get((productId)))
                                .build();
                        mBillingClient.launchBillingFlow(_activity, flowParams);

                    } catch (Exception e) {
                        String error_message = "buy failed!";
                        if (e.getMessage() != null) {
                            error_message = e.getMessage();
                        }
                        Log.e(TAG, "buy:" + error_message);
                        payCanceled();
                    }
                }
            });
        } else {
            payCanceled();
            Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
        }
    }

    /**
     * Consumable counterpart of buy: sItemName is a short key that getItemSkuFromName maps to a
     * full SKU, whose cached details are used. Failures report backCallPurchaseFailItem with the
     * same short name instead of payCanceled.
     */
    public void buyItem(final String sItemName) {
        Log.i(TAG, "buyItem sItemName:" + sItemName);
        if (_billing_initialize_succeeded) {
            _user_triggered_purchase = true;
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetailsMap.get((getItemSkuFromName(sItemName))))
                                .build();
                        mBillingClient.launchBillingFlow(_activity, flowParams);

                    } catch (Exception e) {
                        String error_message = "buyItem failed!";
                        if (e.getMessage() != null) {
                            error_message = e.getMessage();
                        }
                        Log.e(TAG, "buyItem:" + error_message);
                        // An unknown name maps to "", which has no cached details. Any exception
                        // from that or from the launch is reported as a failure for this item.
                        backCallPurchaseFailItem(sItemName);
                    }
                }
            });
        } else {
            backCallPurchaseFailItem(sItemName);
            Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
        }
    }

    public void purchaseFailedDialog()
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Dialog title, message and button text come from string resources looked up
                    // through Callback. Any exception is only logged.
                    AlertDialogBuilder.operationFailedDialog(_activity, Callback.getStringById("str_inapp_purchase"),
                            Callback.getStringById("str_purchase_failed"), Callback.getStringById("common_cancel"));
                }
                catch(Exception e)
                {
                    String error_message = "purchaseFailedDialog failed!";
                    if (e.getMessage() != null) {
                        error_message = e.getMessage();
                    }
                    Log.e(TAG, "purchaseFailedDialog:" + error_message);
                }
            }
        });
    }
    /**
     * Asynchronously consumes the purchase, so a consumable can be bought again. It is also used
     * by resetAndroidBuy to remove the unlock.
     */
    public void consumePurchase(String purchaseToken) {
        Log.i(TAG, "consumePurchase purchaseToken:" + purchaseToken);
        // Action to Consume

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The callback ignores its token argument and reports on currentSkuForbuy as it is when
        // the response arrives. When called from resetAndroidBuy that may be "", which reports an
        // empty name.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Log.i(TAG, "consumePurchase OK");
                    // A consumable is granted only after the consume succeeds, so a failed consume
                    // never grants it.
                    backCallPurchaseItem(getPostfixProduct(currentSkuForbuy));
                } else {
                    Log.i(TAG, "consumePurchase Failed");
                    backCallPurchaseFailItem(getPostfixProduct(currentSkuForbuy));
                }
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Handles one purchase from a flow result: it grants and acknowledges the unlock, or consumes
     * a consumable, and then reports revenue. Anything not PURCHASED or not validly signed is
     * reported as a failure or cancel.
     */
    private void readPurchase(Purchase purchaseData) {
        Log.i(TAG, "readPurchase");

        final String sPurchaseId = purchaseData.getSku();
        // Computed before the try so the catch block can choose between a consumable failure and a
        // cancel.
        boolean checkPurchase = checkBuyItem(sPurchaseId);

        try {
            final String orderID            = purchaseData.getOrderId();
            final String packageName        = purchaseData.getPackageName();
            final String developerPayload   = purchaseData.getOrderId();
            final long   purchaseTime       = purchaseData.getPurchaseTime();
            final int    purchaseState      = purchaseData.getPurchaseState();
            final String devPayload         = purchaseData.getDeveloperPayload();
            final String sPurchaseToken     = purchaseData.getPurchaseToken(); // Used for consume in Google
            Log.i(TAG, "readPurchase sPurchaseId:" + sPurchaseId + " purchaseState:" + purchaseState);

            // Only logs the state. The decision is made by the PURCHASED check below.
            switch (purchaseData.getPurchaseState()) {
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    Log.i(TAG, "PurchaseState UNSPECIFIED_STATE");
                    break;
                case Purchase.PurchaseState.PURCHASED:
                    Log.i(TAG, "PurchaseState PURCHASED");
                    break;
                case Purchase.PurchaseState.PENDING:
                    Log.i(TAG, "PurchaseState PENDING");
                    break;
            }

            // PENDING and UNSPECIFIED_STATE purchases fall to the else branch, as does any
            // purchase whose signature fails.
            if(purchaseData.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchaseData)) {
                if (checkFullUnlockId(sPurchaseId)) {
                    //FULL UNLOCK, pay complete
                    Log.i(TAG, "readPurchase setInUp true");
                    payComplete();
                    // Saves the token so resetAndroidBuy can later consume this unlock.
                    tokenForReset = sPurchaseToken;//saved to clean purchase
                    // Google Play refunds a purchase that is never acknowledged, so the unlock is
                    // acknowledged once. Consumables skip this, since consuming them also
                    // acknowledges them.
                    if (!purchaseData.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchaseData.getPurchaseToken())
                                        .build();
                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Log.i(TAG, "readPurchase onConsumeResponse onAcknowledgePurchaseResponse");
                            }
                        };
                        // The acknowledge result is only logged, so a failed acknowledge does not
                        // undo the grant made above.
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                    }
                }
                // Only for consumables
                if (checkPurchase) {
                    Log.i(TAG, "readPurchase bayItem true");
                    // Must be set before consumePurchase, because its async callback reads this
                    // field to name the granted item.
                    currentSkuForbuy = sPurchaseId;
                    consumePurchase(sPurchaseToken);
                }

                // Revenue is reported for every verified purchase, whether unlock or consumable,
                // before the consume result is known.
                sendSDKtransaction(purchaseData);
            } else {
                // Consumables get a failure callback with their short name, and other purchases
                // only hide the wait UI.
                if (checkPurchase) {
                    backCallPurchaseFailItem(getPostfixProduct(sPurchaseId));
                 } else {
                    payCanceled();
                }
            }

        } catch (Exception e) {
            String error_message = "readPurchase failed!";
            if (e.getMessage() != null) {
                error_message = e.getMessage();
            }
            Log.e(TAG, "readPurchase:" + error_message);
            if (checkPurchase) {
                backCallPurchaseFailItem(getPostfixProduct(sPurchaseId));
            } else {
                payCanceled();
            }
        }
    }

    /**
     * Reports a verified purchase to Firebase Analytics, AppsFlyer and devtodev, using the cached
     * SKU details for price and currency. All errors, including missing details, are caught and
     * logged with a stack trace, so reporting never breaks the purchase flow.
     */
    private void sendSDKtransaction(Purchase purchase)
    {
        try {
            // Details come from the async query. If they never arrived this is null, and the next
            // line throws into the catch.
            SkuDetails skuDetails = mSkuDetailsMap.get(purchase.getSku());
            Bundle params = new Bundle();
            params.putString("currency", skuDetails.getPriceCurrencyCode());

            // Converts micros to currency units: 990000 micros gives 0.99.
            double value = skuDetails.getPriceAmountMicros()/ 1e6;
            // Only free-to-play builds record the purchaser info with the short product name,
            // price and currency.
            if (Callback.IsFree2Play())
             {
                Callback.setUserPurchaserInfo(getPostfixProduct(purchase.getSku()), (float)value , skuDetails.getPriceCurrencyCode());
             }

            params.putDouble("value", value);
            params.putString("affiliation", "GooglePlayMarket");
            params.putString("transaction_id", purchase.getOrderId());
            params.putString("item_id", purchase.getSku());

            // Shared event parameters from the activity's external tools. The purchase's id,
            // display price and order id are added to this map before it is sent.
            Map eventParams = _activity.getExternalTools().getEventParam();

            eventParams.put("iap_id", purchase.getSku());
            eventParams.put("price", skuDetails.getPrice());
            eventParams.put("transaction_id", purchase.getOrderId());


            DTDCustomEventParameters eventParmaDTD = new DTDCustomEventParameters();
            // Copies every parameter into the devtodev event as a string. A null value would throw
            // on toString and end the reporting through the catch.
            for(Object map : eventParams.entrySet()){
                Map.Entry<String, Object> pairValues = (Map.Entry<String, Object>)map;
                eventParmaDTD.add(pairValues.getKey(), pairValues.getValue().toString());
            }
            // *** ANALYTICS REVENUE
            // Create the transactions information Map object


            final Map<String, String> infoValue = new HashMap<String, String>();
            // Describes the purchase in AppsFlyer field names. The validator listener below
            // records the validation result and revenue into the same map.
            infoValue.put("af_content_type","energy_item"); //parent
            infoValue.put("af_content_id",productId); //iapid, parent category
            infoValue.put("af_content",getPostfixProduct(purchase.getSku())); //child category
            infoValue.put("af_price", ""+value); //priceValue

            infoValue.put("af_quantity", "1");
            infoValue.put("af_currency", skuDetails.getPriceCurrencyCode()); //currency
            infoValue.put("af_order_id",purchase.getOrderId());

            // The listener is registered before validateAndLogInAppPurchase runs, so its callbacks
            // can report the outcome of that call.
            AppsFlyerLib.getInstance().registerValidatorListener(_activity.getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "Purchase validated successfully");
                    // On success, revenue is stored as the numeric value, for example "0.99".
                    infoValue.put("af_validated", "true");
                    infoValue.put("af_revenue", ""+value); // The price value of the purchased item
                }

                @Override
                public void onValidateInAppFailure(String error) {
                    Log.d(TAG, "onValidateInAppFailure called: " + error);
                    infoValue.put("af_validated", "false");
                    // On failure, the store's formatted price string is stored instead of the
                    // numeric value.
                    infoValue.put("af_revenue", skuDetails.getPrice());
                }

            });



            // Parameters sent with the AppsFlyer validation: the numeric revenue plus every shared
            // event parameter, converted to strings.
            Map<String, String> map1 = new HashMap<>();
            Map eventParam = _activity.getExternalTools().getEventParam();
            map1.put("af_revenue", ""+value); //priceValue

            for(Object map : eventParam.entrySet()){
                Map.Entry<String, Object> pairValues = (Map.Entry<String, Object>)map;
                map1.put( pairValues.getKey(), pairValues.getValue().toString());
            }
            // The "BuyGame" event goes out even in sandbox mode, and the devtodev copy only for
            // free-to-play builds.
            AppsFlyerLib.getInstance().logEvent(_activity.getApplicationContext(), "BuyGame", eventParams);
            if (Callback.IsFree2Play())
                DTDAnalytics.INSTANCE.customEvent("BuyGame", eventParmaDTD);

            // In sandbox mode, receipt validation, the Firebase purchase event and the devtodev
            // payment are all skipped.
            if(!Callback.IsSandBoxMode()) {
                // Sends the key, the signature and the original JSON so AppsFlyer can validate the
                // receipt, along with price, currency and map1.
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(_activity.getApplicationContext(), BASE64_PUBLIC_KEY, purchase.getSignature(), purchase.getOriginalJson(), "" + value, skuDetails.getPriceCurrencyCode(), map1);
                // ANALYTICS FIREBASE
                _activity.getAnalytics().logEvent("purchase", params);
                // REVENUE
                if (Callback.IsFree2Play())
                {
                    // Records the real-money payment under the order id with the numeric price and
                    // currency.
                    DTDAnalytics.INSTANCE.realCurrencyPayment(purchase.getOrderId(), value, purchase.getSku(), skuDetails.getPriceCurrencyCode());
                }
            }
        }
        catch (Exception e)
        {
            String error_message = "sendSDKtransaction failed!";
            if (e.getMessage() != null) {
                error_message = e.getMessage();
            }
            Log.e(TAG, TAG + " - sendSDKtransaction:" + error_message);

            // The full stack trace is logged too, since the message alone may not show which SDK
            // call failed.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
        }
    }

    /**
     * The order matters: the owned flag is set to 1 before the game is told the purchase
     * succeeded.
     */
    private void payComplete() {
        Callback.SetPortIapPur(1);
        Callback.purchaseResult(true);
    };

    private void payFailed() {
        Callback.purchaseResult(false);
        payCanceled();
    };

    /**
     * Cancels only hide the wait UI. No result is reported to the game.
     */
    private void payCanceled() {
        Callback.fullHideWait();
    };

    /**
     * Hides the loading UI before handing the granted item's short name to the game.
     */
    private void backCallPurchaseItem(String Item) {
        NeActivity.hideLoading();
        Callback.backCallPurchaseItem(Item);
    }

    /**
     * Hides the loading UI before reporting the failed item's short name, or "empty" when no
     * purchase list was given.
     */
    private void backCallPurchaseFailItem(String Item) {
        NeActivity.hideLoading();
        Callback.backCallPurchaseFailItem(Item);
    }

    /**
     * Undoes the unlock: it consumes the saved token so the store no longer reports it owned, then
     * clears the owned flag and reports false. It does nothing when no token was saved.
     */
    public void resetAndroidBuy(){
        if(tokenForReset.compareTo("") != 0) {
            consumePurchase(tokenForReset);
            Callback.SetPortIapPur(0);
            Callback.purchaseResult(false);
            // Clearing the token makes a second call a no-op until a new unlock is read.
            tokenForReset = "";
        }
    }

    /**
     * Builds a JSON summary for the game. For example
     * {"init":"true","AvailableProducts":"true","validProducts":{"unlock_content":{...}}}, where
     * each product holds name, productID, priceValue, currency, title, description and price, all
     * as strings.
     */
    public String GetValidProductsDataFromSource ()
    {
        String sRet = "";
        try
        {

            JSONObject jobj = new JSONObject();
            // Booleans are written as the strings "true" and "false", not as JSON booleans.
            jobj.put("init", ""+((_billing_initialize_succeeded) ? "true" : "false"));

            //
            // pass view info about purchases
            // We will check the available products if it is connected
            //
            jobj.put("AvailableProducts", "false");

            // Products are listed only after the details query has stored at least one entry.
            // Until then AvailableProducts stays "false".
            if ((mSkuDetailsMap != null) && (mSkuDetailsMap.size() > 0))
            {
                jobj.put("AvailableProducts", "true");
                JSONObject dictProducts = new JSONObject();

                for (Map.Entry<String, SkuDetails> entry : mSkuDetailsMap.entrySet()) {
                    JSONObject dictProduct = new JSONObject();

                    SkuDetails mSkuProduct = entry.getValue();
                    // Products are keyed by their short name, so two SKUs with the same last
                    // segment would overwrite each other here.
                    String sInitName = getPostfixProduct(mSkuProduct.getSku());
                    dictProduct.put("name", sInitName);
                    dictProduct.put("productID", mSkuProduct.getSku());
                    // Same micros-to-units conversion as in sendSDKtransaction, for example
                    // 1990000 becomes 1.99.
                    double value = mSkuProduct.getPriceAmountMicros()/ 1e6;
                    dictProduct.put("priceValue", "" + value);
                    dictProduct.put("currency", mSkuProduct.getPriceCurrencyCode());
                    dictProduct.put("title", mSkuProduct.getTitle());
                    dictProduct.put("description", mSkuProduct.getDescription());
                    dictProduct.put("price", mSkuProduct.getPrice());


                    dictProducts.put(sInitName, dictProduct);
                }

                jobj.put("validProducts", dictProducts);
            }
            sRet = jobj.toString();
        }catch (JSONException e) {
            String error_message = "JSONException GetValidProductsDataFromSource failed!";
            if (e.getMessage() != null) {
                error_message = e.getMessage();
            }
            Log.e(TAG, " - GetValidProductsDataFromSource:" + error_message);
            // The fallback always says init is "true" with no products, whatever the real
            // connection state.
            sRet = "{\"init\":\"true\",\"AvailableProducts\":\"false\"}";
        }catch (Exception e) {
            String error_message = "Exception GetValidProductsDataFromSource failed!";
            if (e.getMessage() != null) {
                error_message = e.getMessage();
            }
            Log.e(TAG, " - GetValidProductsDataFromSource:" + error_message);
            sRet = "{\"init\":\"true\",\"AvailableProducts\":\"false\"}";

            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.e(TAG, writer.toString());
        }
        return sRet;

    }
    /**
     * Asynchronously loads store details for every SKU in _skus. Only an OK response stores
     * entries, keyed by full SKU, and a later response overwrites earlier entries for the same
     * SKU.
     */
    private void querySkuDetails() {

        SkuDetailsParams.Builder paramsIB = SkuDetailsParams.newBuilder();
        paramsIB.setSkusList(_skus).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(paramsIB.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Entries are added and never removed, so SKUs missing from a later
                            // response keep their old details.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                Log.i(TAG, "mSkuDetailsMap skuDetails.getSku() = " + skuDetails.getSku() + "; getPrice = " +  skuDetails.getPrice() + " state:"  );
                            }
                        }
                    }
                });
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_billing_init_succeeded
      ---------------------------------------------------------------------------------------------------*/
    public void notification_billing_init_succeeded(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Call: Notification billing init succeeded.");
        // Mirrors the flag set in onBillingSetupFinished, which posts this notification.
        _billing_initialize_succeeded = true;

        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean ret = _billing_initialize_succeeded;
                }
                catch(Exception e)
                {
                    String error_message = "notification_billing_init_succeeded->getInAppPurchases failed!";
                    if (e.getMessage() != null) {
                        error_message = e.getMessage();
                    }
                    Log.e(TAG, "notification_billing_init_succeeded->getInAppPurchases:" + error_message);
                }
            }
        });
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_billing_init_failed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_billing_init_failed(NotificationCenter.Notification notification)
    {
        Log.e(TAG, "Call: Notification billing init failed.");

        // Clearing the flag makes buy and buyItem report failure at once instead of launching a
        // flow.
        _billing_initialize_succeeded = false;
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_productinformation
      ---------------------------------------------------------------------------------------------------*/
    public void notification_productinformation(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Call: Notification product information");

        // Resets the restore flag, so the next restore notifications decide ownership from
        // scratch.
        _buy_wall_sku_restored = false;

        Log.i(TAG, "Call: productInformation");
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_productinformation_failed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_productinformation_failed(NotificationCenter.Notification notification)
    {
        Log.e(TAG, "Call: Notification product information failed");
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_application_resumed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_application_resumed(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Call: Notification application resumed.");
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_restore_succeeded
      ---------------------------------------------------------------------------------------------------*/
    public void notification_restore_succeeded(NotificationCenter.Notification notification)
    {
        Log.d(TAG, "Call: Notification restore succeeded.");

        // With no non-consumable SKU there is no unlock to restore, so the notification is
        // ignored.
        if (_nonconsumable_skus.size() == 0)
            return;

        // The notification info must be a String SKU, since any other type fails this cast.
        String restoredSKU = (String)notification.getInfo();
        if (restoredSKU != null)
        {
            Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + restoredSKU);
            // The case-insensitive match against the buy-wall SKU sets the sticky flag. A
            // non-matching SKU leaves it unchanged.
            if (restoredSKU.equalsIgnoreCase(getBuyWallSku()))
                _buy_wall_sku_restored = true;
        }

        Log.d(TAG, "Call: Notification restore succeeded _buy_wall_sku_restored = " + _buy_wall_sku_restored);

        // The game is told the result and the wait UI is hidden only while an activity instance
        // exists.
        if (NeActivity.getInstance() != null)
        {
            Callback.purchaseResult(_buy_wall_sku_restored);
            Callback.fullHideWait();
        }
    }


    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_restore_completed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_restore_completed(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Call: Notification restore completed. _buy_wall_sku_restored:" + _buy_wall_sku_restored);

        // Same early exit as notification_restore_succeeded when no unlock SKU is configured.
        if (_nonconsumable_skus.size() == 0)
        {
            return;
        }

        // Uses the same SKU match as notification_restore_succeeded. A flag already set by an
        // earlier restore stays true even if this SKU does not match.
        String restoredSKU = (String)notification.getInfo();
        Log.i(TAG, "restoredSKU:" + restoredSKU);
        Log.i(TAG, "getBuyWallSku():" + getBuyWallSku());

        if (restoredSKU != null)
        {
            Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + restoredSKU);
            if (restoredSKU.equalsIgnoreCase(getBuyWallSku()))
            {
                _buy_wall_sku_restored = true;
            }
        }

        Log.i(TAG, "_nonconsumable_skus.size() != 0 ");

        // The final restore result is true if any matching SKU was seen since the last
        // product-information reset.
        if (_buy_wall_sku_restored)
        {
            if (NeActivity.getInstance() != null)
            {
                Callback.purchaseResult(true);
            }
        }
        else
        {
            if (NeActivity.getInstance() != null)
            {
                Callback.purchaseResult(false);
            }
        }
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_purchase_succeeded
      ---------------------------------------------------------------------------------------------------*/
    public void notification_purchase_succeeded(NotificationCenter.Notification notification)
    {
        Log.d(TAG, "Purchase Succeeded.");

        String _sku = (String)notification.getInfo();

        // The flag is cleared first, and success is then reported and the wait UI hidden no matter
        // which SKU the notification names.
        _user_triggered_purchase = false;

        Log.d(TAG, "Call: Purchase Succeeded end _buy_wall_sku_restored = " + _buy_wall_sku_restored);
        try
        {
            Log.d(TAG, "onPurchaseSucceeded: finish " + _sku);

        }
        catch (Exception e)
        {
            Log.d(TAG, "onPurchaseSucceeded: can't finish purchase");
        }

        // This reports success to the game but does not call SetPortIapPur, unlike payComplete.
        Callback.purchaseResult(true);//Success

        Callback.fullHideWait(); //Hide loading

    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_purchase_failed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_purchase_failed(NotificationCenter.Notification notification)
    {
        Log.e(TAG, "Purchase Failed. product id: " + (String)notification.getInfo());

        // Failure only clears the flag and hides the wait UI, without reporting a result to the
        // game.
        _user_triggered_purchase = false;

        Callback.fullHideWait(); //Hide loading
    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_consume_succeeded
      ---------------------------------------------------------------------------------------------------*/
    public void notification_consume_succeeded(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Notification consuming succeeded ");

    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_consume_failed
      ---------------------------------------------------------------------------------------------------*/
    public void notification_consume_failed(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Notification consuming failed.");

    }

    /*---------------------------------------------------------------------------------------------------
                                        Method: notification_purchase_revorked
      ---------------------------------------------------------------------------------------------------*/
    public void notification_purchase_revorked(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Notification purchase revorked.");

    }

    /**
     * Only logs. Cancellation is handled in purchasesUpdatedListener, not here.
     */
    public void notification_purchase_cancelled(NotificationCenter.Notification notification)
    {
        Log.i(TAG, "Notification purchase canceled.");

    }

    /**
     * Fixed store name, which makes isStoreGoogle always return true.
     */
    public static String getStoreName ()
    {
        return "Google";
    }

}
