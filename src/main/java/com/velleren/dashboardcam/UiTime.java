/*
 * Shows the GPS time as text in an LCD typeface at a saved rectangle, holding its state in static
 * fields: construction binds mView and txtvwTime for the static methods. SetUiSizeLoc moves the
 * view and, in edit mode, saves DetectionArea as the new time location. SetTimeText copies
 * AppShared.GpsInfo.time into the text and stores a bitmap of the view in AppImages.TimeImage.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UiTime extends FrameLayout {

	private static View mView = null;
	private static Resources mRes = null;	
	private static boolean mEditMode = false;

	public static TextView txtvwTime;
	
	public UiTime(Context context) {
		super(context);
		loadLayout(context);
	}
	
	public UiTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}
	
	/* Load the UI layout when the activity is created initially.*/
	private void loadLayout(Context context) {
		mRes = context.getResources();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mView = inflater.inflate(R.layout.layout_time, this);
		
		txtvwTime = (TextView) mView.findViewById(R.id.txtvwTime);
		txtvwTime.setTypeface(AppShared.lcd);
		mView.setOnLongClickListener(longClickListener);

		SetUiSizeLoc(false);
	}
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
	    	// A long click flags the time widget as the one to move or resize.
	    	AppShared.MoveSizeMode = AppShared.MOVESIZE_TIME;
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
			rt = AppShared.TimeLocation;		// Set the main UI ------------------------------------------------
		
		// Width and height come from TimeLocation even in edit mode, while the offset comes from
		// rt. In edit mode the view keeps the old TimeLocation size, is placed at DetectionArea's
		// corner, and TimeLocation is replaced only afterwards.
		lp = new FrameLayout.LayoutParams(AppShared.TimeLocation.width(), AppShared.TimeLocation.height(), Gravity.TOP|Gravity.LEFT);
		lp.setMargins(rt.left, rt.top, 0, 0);
		mView.setLayoutParams(lp);
		mView.invalidate();
		
		if (editMode) {
			// Keeps the same Rect object as DetectionArea, then saves it in string form.
			AppShared.TimeLocation = rt;
			Util.SavePreferenceSetting(AppShared.gContext, 
					"pref_time_location_key",
					Util.GetLocationSizePreferenceString(AppShared.TimeLocation));
		}
		
		// Invalidate
		mView.invalidate();
	}
	/** End of SetUiSizeLoc() ------------------------------------------------------------ */

	public static void SetTimeText() {
		txtvwTime.setText(AppShared.GpsInfo.time);
		// The drawing cache must be on before Util.GetTimeViewBitmap reads the view; each call
		// replaces AppImages.TimeImage.
		mView.setDrawingCacheEnabled(true);
		AppImages.TimeImage = Util.GetTimeViewBitmap(mView);
	}

	public static void Show() {
		if (mView.getVisibility() != View.VISIBLE)
			mView.setVisibility(View.VISIBLE);	
	}
	public static void Hide() {
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.GONE);		
	}
	public static boolean IsShowing() {
		return (mView.getVisibility()==View.VISIBLE);
	}
	

}
