// Stand-in for Play Billing: the store's side, set only by a test's own calls. By default it is
// unpaid: no products, no owned purchases, and a purchase flow ends USER_CANCELED.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {
    static final List<SkuDetails> products = new ArrayList<SkuDetails>();
    static final List<Purchase> owned = new ArrayList<Purchase>();
    static int nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
    static List<Purchase> nextFlowPurchases = null;
    static int openConnections = 0;

    private BillingStore() {
    }

    public static void addProduct(SkuDetails details) {
        products.add(details);
    }

    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    // The next launched purchase flow answers this code with these purchases (owned from then on when OK).
    public static void answerNextPurchaseFlow(int responseCode, List<Purchase> purchases) {
        nextFlowCode = responseCode;
        nextFlowPurchases = purchases;
    }

    public static List<Purchase> ownedPurchases() {
        return new ArrayList<Purchase>(owned);
    }

    public static int openConnections() {
        return openConnections;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        nextFlowCode = BillingClient.BillingResponseCode.USER_CANCELED;
        nextFlowPurchases = null;
        openConnections = 0;
    }

    static Purchase ownedWithToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }
}
