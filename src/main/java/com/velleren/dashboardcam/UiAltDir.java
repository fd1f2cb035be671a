/*
 * Inflates the altitude and direction overlay and keeps its view and text fields in static fields,
 * so static methods can place, fill, show and hide it. SetUiSizeLoc puts it at the detection area
 * in edit mode, saving that as its location, or at its stored location otherwise. SetAltDirText
 * writes the current GPS values and snapshots the view into AppImages. An instance must be created
 * first, since only loadLayout sets mView.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Altitude and direction display. All state is static, so one instance at a time drives it.
 */
public class UiAltDir extends FrameLayout {

	private static View mView = null;
	private static boolean mEditMode = false;

	public static TextView txtvwAltitude;
	public static TextView txtvwDirection;

	public UiAltDir(Context context) {
		super(context);
		loadLayout(context);
	}

	public UiAltDir(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}

	/* Load the UI layout when the activity is created initially.*/
	private void loadLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, inflate attaches the layout and returns this same view, so mView is
		// the UiAltDir itself.
		mView = inflater.inflate(R.layout.layout_altdir, this);

		txtvwAltitude = (TextView) mView.findViewById(R.id.txtvwAltitude);
		txtvwDirection = (TextView) mView.findViewById(R.id.txtvwDirection);
		txtvwAltitude.setTypeface(AppShared.lcd);
		txtvwDirection.setTypeface(AppShared.lcd);
		mView.setOnLongClickListener(longClickListener);

		SetUiSizeLoc(false);
	}

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			AppShared.MoveSizeMode = AppShared.MOVESIZE_ALTDIR;
			return true;
		}
	};

	public static void SetUiSizeLoc(boolean editMode) {
		Rect rt;
		mEditMode = editMode;
		FrameLayout.LayoutParams lp;

		if (mEditMode)
			rt = AppShared.DetectionArea;
		else
			rt = AppShared.AltDirLocation;

		// As in UiTime, the size comes from AltDirLocation and only the position follows rt.
		lp = new FrameLayout.LayoutParams(AppShared.AltDirLocation.width(), AppShared.AltDirLocation.height(), Gravity.TOP|Gravity.LEFT);
		lp.setMargins(rt.left, rt.top, 0, 0);
		mView.setLayoutParams(lp);

		if (editMode) {
			// The size above was taken from the old AltDirLocation before it is replaced here, and
			// the saved location is then DetectionArea's own Rect object.
			AppShared.AltDirLocation = rt;
			Util.SavePreferenceSetting(AppShared.gContext,
					"pref_altdir_location_key",
					Util.GetLocationSizePreferenceString(AppShared.AltDirLocation));
		}

		mView.invalidate();
	}

	/** Altitude in metres, then the compass point and degrees of the current fix. */
	public static void SetAltDirText() {
		txtvwAltitude.setText(AppShared.GpsInfo.altitude + " m");
		txtvwDirection.setText(AppShared.GpsInfo.direction.toUpperCase(Locale.US) + " " + AppShared.GpsInfo.degree + "\u00B0");
		// The drawing cache is turned on before the view is turned into a bitmap.
		mView.setDrawingCacheEnabled(true);
		AppImages.AltDirImage = Util.GetAltDirViewBitmap(mView);
	}

	public static void Show() {
		if (mView.getVisibility() != View.VISIBLE)
			mView.setVisibility(View.VISIBLE);
	}
	public static void Hide() {
		// GONE, not INVISIBLE, so the hidden overlay takes no layout space; IsShowing is false for
		// both.
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.GONE);
	}
	public static boolean IsShowing() {
		return (mView.getVisibility()==View.VISIBLE);
	}
}
