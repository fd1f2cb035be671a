package com.velleren.dashboardcam.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows an activity's system bars through the system UI flags of one of its views, and
 * tells a listener each time the bars go or come back.
 */
public class SystemUiHider {

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final View mAnchorView;
	private final int mHideFlags;
	private boolean mVisible = true;
	private OnVisibilityChangeListener mListener = null;

	private SystemUiHider(View anchorView, int hideFlags) {
		mAnchorView = anchorView;
		mHideFlags = hideFlags;
	}

	// flags: the View.SYSTEM_UI_FLAG_* set that hides the bars.
	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(anchorView, flags);
	}

	// Follows the bars when the system brings them back by itself, for example on a swipe.
	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				SetVisible((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mListener = listener;
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
		SetVisible(false);
	}

	public void toggle() {
		if (mVisible) {
			hide();
		}
		else {
			mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			SetVisible(true);
		}
	}

	private void SetVisible(boolean visible) {
		if (visible == mVisible) return;
		mVisible = visible;
		if (mListener != null) mListener.onVisibilityChange(visible);
	}
}
