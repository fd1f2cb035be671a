// Stand-in for Google Mobile Ads (not served here): a native express ad view; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {
	public NativeExpressAdView(Context context) {
		super(context);
	}

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
