// Stand-in for the in-app billing helper that talks to the store (a billing service, not rebuilt).
// Setup answers, and the inventory holds no purchase: the app stays unpaid. Only a test's own call
// to addTestPurchase puts a purchase in it. There is no store to buy from: a purchase ends unpaid.
package com.velleren.dashboardcam.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	private static final Map<String, Purchase> sOwnedPurchases = new HashMap<>();

	private boolean mSetupDone = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: what a store purchase would give. Nothing in the app calls it. */
	public static void addTestPurchase(Purchase purchase) {
		sOwnedPurchases.put(purchase.getSku(), purchase);
	}

	/** For tests only: back to the unpaid store. */
	public static void clearTestPurchases() {
		sOwnedPurchases.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(new IabResult(-1008, "Billing not set up."), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(sOwnedPurchases));
	}

	/**
	 * No store screen can be started, so the purchase ends at once, unpaid (response 3: billing
	 * unavailable).
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable: no store to buy " + sku + " from."), null);
	}

	/**
	 * True when the result is the store's answer to launchPurchaseFlow; no store screen is ever
	 * started, so none is.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
