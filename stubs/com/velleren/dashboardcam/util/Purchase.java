// Stand-in for the in-app billing helper that talks to the store (a billing service, not rebuilt): one purchase.
package com.velleren.dashboardcam.util;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
