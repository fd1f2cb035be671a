// Stand-in for Google Mobile Ads (not served here): a full-screen ad. No ad network: it never loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends com.google.android.gms.ads.interstitial.InterstitialAd {
	public InterstitialAd(Context context) {
		super(context);
	}
}
