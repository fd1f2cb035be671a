/*
 * Two image buttons zoom a map in and out; the widget is placed and saved the same way as the
 * other overlay views. Fields are static: construction binds mView and both buttons, while
 * mapController, layoutMap and layoutMapFL are public and must be set from outside before clicks
 * do anything. Each click zooms through the controller and then invalidates whichever map views
 * are set, so they redraw at the new level.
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
import android.widget.ImageButton;

import com.google.android.maps.MapController;

public class UiZoomButton extends FrameLayout {

	private static View mView = null;
	private static Resources mRes = null;	
	private static boolean mEditMode = false;

	public static MapController mapController; 	
	public static ImageButton zmbtnDown, zmbtnUp;
	public static UiMapCompass layoutMap;
	public static FrameLayout layoutMapFL;
	
	public UiZoomButton(Context context) {
		super(context);
		loadLayout(context);
	}
	
	public UiZoomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}
	
	/* Load the UI layout when the activity is created initially.*/
	private void loadLayout(Context context) {
		mRes = context.getResources();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mView = inflater.inflate(R.layout.layout_zoom_btn, this);
		
		zmbtnDown = (ImageButton) mView.findViewById(R.id.zmbtnDown);
		zmbtnUp = (ImageButton) mView.findViewById(R.id.zmbtnUp);

		zmbtnDown.setOnClickListener(zmbtnDownClickListener);
		zmbtnUp.setOnClickListener(zmbtnUpClickListener);

		// A long click on the container or either button enters move/size mode for this widget.
		// Returning true consumes the long press, so the button's click does not also fire.
		mView.setOnLongClickListener(longClickListener);
		zmbtnDown.setOnLongClickListener(longClickListener);
		zmbtnUp.setOnLongClickListener(longClickListener);
		
		SetUiSizeLoc(false);
	}
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
	    	AppShared.MoveSizeMode = AppShared.MOVESIZE_ZOOM;
			return true;
		}
	};
	
	private View.OnClickListener zmbtnUpClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Without a controller a tap does nothing, not even a redraw.
			if (mapController != null) {
				mapController.zoomIn();
				if (layoutMap != null) layoutMap.invalidate();
				if (layoutMapFL != null) layoutMapFL.invalidate();
				if (AppShared.TranslucentMap == true) {
				}
			}
		}     
	};

	private View.OnClickListener zmbtnDownClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mapController != null) {
				mapController.zoomOut();
				if (layoutMap != null) layoutMap.invalidate();
				if (layoutMapFL != null) layoutMapFL.invalidate();
				if (AppShared.TranslucentMap == true) {
				}
			}
		}     
	};

	public static void SetUiSizeLoc(boolean editMode) {
		Rect rt;
		mEditMode = editMode;
		FrameLayout.LayoutParams lp;

		if (mEditMode) 
			rt = AppShared.DetectionArea;
		else
			rt = AppShared.ZoomButtonLocation;		// Set the main UI ------------------------------------------------
		
		// Size comes from ZoomButtonLocation and offset from rt. In edit mode the widget keeps its
		// old size at DetectionArea's corner before ZoomButtonLocation is replaced by that Rect
		// and saved.
		lp = new FrameLayout.LayoutParams(AppShared.ZoomButtonLocation.width(), AppShared.ZoomButtonLocation.height(), Gravity.TOP|Gravity.LEFT);
		lp.setMargins(rt.left, rt.top, 0, 0);
		mView.setLayoutParams(lp);
		mView.invalidate();
		
		if (editMode) {
			AppShared.ZoomButtonLocation = rt;
			Util.SavePreferenceSetting(AppShared.gContext, 
					"pref_zoombutton_location_key",
					Util.GetLocationSizePreferenceString(AppShared.ZoomButtonLocation));
		}
		
		// Invalidate
		mView.invalidate();
	}
	/** End of SetUiSizeLoc() ------------------------------------------------------------ */

	public static void Show() {
		// Hide uses GONE, so a hidden widget takes no layout space; IsShowing is true only for
		// VISIBLE.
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
