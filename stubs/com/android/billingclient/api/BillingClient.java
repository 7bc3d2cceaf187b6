// Stand-in for Play Billing: the billing client. It connects at once and answers from BillingStore,
// which is unpaid unless a test's own call added products, owned purchases or a purchase flow answer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; build never checks that it was called, nor that a listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Answers reach the listeners later on the main thread, as the service's answers do.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (!connected) {
            connected = true;
            BillingStore.openConnections++;
        }
        // Setup always answers OK, and the disconnect callback is never called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        if (connected) {
            connected = false;
            BillingStore.openConnections--;
        }
    }

    /**
     * The type is ignored, so every owned purchase is listed; when disconnected the list is null
     * and no response code is given.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected)
            return new Purchase.PurchasesResult(null);
        return new Purchase.PurchasesResult(new ArrayList<Purchase>(BillingStore.owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        // Only INAPP finds products; any other type answers OK with an empty list.
        if (connected && SkuType.INAPP.equals(params.getSkuType())) {
            for (SkuDetails details : BillingStore.products) {
                if (params.getSkusList().contains(details.getSku()))
                    found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(code), found);
            }
        });
    }

    /**
     * The activity and params are ignored: no screen is shown, and the answer is the one set in
     * BillingStore, used once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        // The user's answer: USER_CANCELED unless a test set the answer of this flow.
        final int code = BillingStore.nextFlowCode;
        final List<Purchase> purchases = BillingStore.nextFlowPurchases;
        BillingStore.nextFlowCode = BillingResponseCode.USER_CANCELED;
        BillingStore.nextFlowPurchases = null;
        if (code == BillingResponseCode.OK && purchases != null)
            BillingStore.owned.addAll(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        Purchase purchase = connected ? BillingStore.ownedWithToken(token) : null;
        final int code;
        if (!connected) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (purchase == null) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        } else {
            BillingStore.owned.remove(purchase);
            code = BillingResponseCode.OK;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code), token);
            }
        });
    }

    /**
     * Nothing is marked acknowledged: isAcknowledged still reads the purchase's own JSON.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        String token = params.getPurchaseToken();
        final int code;
        if (!connected) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (BillingStore.ownedWithToken(token) == null) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        } else {
            code = BillingResponseCode.OK;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }
}
