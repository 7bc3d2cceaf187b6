package com.telbelor;

import android.util.Log;

/**
 * The debug purchase behind testBuyPress. It never unlocks on its own: buy runs the store's
 * purchase flow for the SKU, and isBought is true only once PurchaseController verified that
 * purchase.
 */
public class DebugPurchase
{
	private static final String TAG = "DebugPurchase";

	/**
	 * The shared instance is made on first use, guarded by the class lock.
	 */
	private static DebugPurchase instance;

	/**
	 * Null until buy, then the last SKU given.
	 */
	private String sku = null;

	public static synchronized DebugPurchase getInstance()
	{
		if (instance == null)
			instance = new DebugPurchase();
		return instance;
	}

	/** Drops the shared instance (for tests). */
	public static synchronized void reset()
	{
		instance = null;
	}

	/** True only when the SKU bought here is the full unlock and the store verified it. */
	public boolean isBought()
	{
		PurchaseController controller = PurchaseController.getInstance();
		// Both checks are needed, so a SKU that is not the full unlock never counts here even when
		// the buy wall is purchased.
		return sku != null && controller.checkFullUnlockId(sku) && controller.isBuyWallPurchased();
	}

	public void buy(NeActivity activity, String sku)
	{
		Log.d(TAG, "buy sku:" + sku);
		// Kept before the purchase starts, so isBought sees it whatever the outcome.
		this.sku = sku;

		PurchaseController controller = PurchaseController.getInstance();
		// The full unlock uses the store's own buy. Any other SKU goes through getPostfixProduct
		// to buyItem.
		if (controller.checkFullUnlockId(sku))
			controller.buy();
		else
			controller.buyItem(controller.getPostfixProduct(sku));
	}
}
