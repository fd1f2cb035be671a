/*
 * Shows a bitmap snapshot of the map widget layoutMap in an image view, faded by
 * AppShared.TranslucentMapValue, at the rectangle the map uses. SetMapImage captures the snapshot
 * and reschedules itself through SetTranslucentHandler every 50 ms, so one call starts a loop that
 * runs while TranslucentMap is on, layoutMap is set and stopHandler is false.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UiMapTranslucent extends FrameLayout {
	private static View mView;
		
	public static ImageView imgMapT;
	/**
	 * The handler skips capture while this is null, so it must be assigned before the refresh loop
	 * does anything.
	 */
	public static UiMapCompass layoutMap;
	// Mode
	private static boolean mEditMode;
	// resources
	private static Resources mRes;
	
	private static int playSpeed;	

	/**
	 * Once true, the handler and SetMapImage do nothing and nothing is rescheduled; restarting the
	 * loop needs it set back to false.
	 */
	public static boolean stopHandler = false;

	
	public UiMapTranslucent(Context context) {
		super(context);
		loadLayout(context);
	}

	public UiMapTranslucent(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}

	private void loadLayout(Context context) {
		mRes = context.getResources();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_map_translucent, this);
		
		imgMapT = (ImageView) mView.findViewById(R.id.imgMapT);
		
		mView.setOnLongClickListener(longClickListener);
		
		SetUiSizeLoc(false);
	}
	
	public static void SetUiSizeLoc(boolean editMode){
		mEditMode = editMode;
		// Same placement rule as UiMapCompass.SetUiSizeLoc, so the image takes the map's size and
		// position.
		Rect rectLoc = (mEditMode) ? AppShared.DetectionArea : AppShared.MapLocation;
		//  Resize
		FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(AppShared.MapLocation.width(), AppShared.MapLocation.height(), Gravity.LEFT | Gravity.TOP);
		lp0.setMargins(0, 0, 0, 0);
		imgMapT.setLayoutParams(lp0);
		
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(AppShared.MapLocation.width(), AppShared.MapLocation.height(), Gravity.LEFT|Gravity.TOP);
		lp2.setMargins(rectLoc.left, rectLoc.top, 0, 0);
		mView.setLayoutParams(lp2);
		mView.invalidate();
		
		// Set preference
		if (editMode) {
			AppShared.MapLocation = rectLoc;
			Util.SavePreferenceSetting(AppShared.gContext, "pref_map_location_key", Util.GetLocationSizePreferenceString(AppShared.MapLocation));				
		}
		
		mView.invalidate();
	}

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			AppShared.MoveSizeMode = (byte) 2;
			return true;
		}		
	};


	public static void Show(){
		if (mView.getVisibility() != View.VISIBLE) 
			mView.setVisibility(View.VISIBLE);
	}
	public static void Hide(){
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.GONE);
	}
	
	public static boolean IsShowing(){
		return mView.getVisibility() == View.VISIBLE;
	}
	
	public static final Handler SetTranslucentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!stopHandler) {
				// A message whose what is greater than 0 stops the loop: it sets stopHandler, and
				// SetMapImage then returns without capturing or rescheduling.
				stopHandler = (msg.what > 0);			
				// If translucency is off or layoutMap is null, SetMapImage is not called, so no
				// new message is queued and the loop ends.
				if (AppShared.TranslucentMap && layoutMap != null) {
					SetMapImage();
				}
			}
		}
	};
	
	public static void SetMapImage() {
		try {
			if (stopHandler) return;
			
			if (AppImages.MyCanvas == null)
				AppImages.MyCanvas = new Canvas();
			
			// Enabled cache
			layoutMap.setDrawingCacheEnabled(true);
			AppImages.MapImage = Util.GetMapViewBitmap(layoutMap);
			imgMapT.setImageBitmap(AppImages.MapImage);
			if (AppImages.MapImage != null)
				Util.AdjustBitmapOpacity(AppImages.MapImage, AppShared.TranslucentMapValue);	
		} catch (Exception e) {
			// ignored; the next update is scheduled below
		} finally {
			// hasMessages(0) keeps a single pending refresh, so extra SetMapImage calls do not
			// start parallel loops; failures in the capture above still reach this rescheduling.
			if (!stopHandler && !SetTranslucentHandler.hasMessages(0))
				SetTranslucentHandler.sendEmptyMessageDelayed( (stopHandler ? 1 : 0), 50);
		}
	}
}
