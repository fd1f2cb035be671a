// Stand-in for the in-app billing helper that talks to the store (a billing service, not rebuilt): what the user owns.
package com.velleren.dashboardcam.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<>();

	Inventory(Map<String, Purchase> purchases) {
		mPurchases.putAll(purchases);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
