/*
 * Hosts a Google Maps view with a rotating compass at a rectangle taken from AppShared, and keeps
 * a single marker for the current GPS position. The constructor inflates the layout into static
 * fields used by all the static methods, so an instance must exist first. SetUiSizeLoc sizes and
 * places the widget, saving the rectangle in edit mode, then reapplies the compass skin and the
 * satellite and traffic layers; LoadMapLocationOverlay replaces the marker, recenters, rotates
 * and, when the map is not translucent, snapshots the view into AppImages.MapImage.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class UiMapCompass  extends FrameLayout {

	private static View mView;
	public static FrameLayout uiContainer;
	// Layout
	private static FrameLayout layoutMap;
	
	public static MyMapView mapViewContainer;
	public static MyMapCompass mapCompass;
	public static MapView mapView;
	public static MapController mapController;
	private static List<Overlay> mapOverlays;
	
	private static MapItemizedOverlay myItemizedoverlay;
	private static OverlayItem overlayitem;
	private static DirectionPathOverlay directionOverlay;
	private static Overlay memberOverlay;
	private static MyLocationOverlay myOverlay;
	private static Drawable drawableC;
	private static boolean mEditMode;
	// resources
	private static Resources mRes;
	
	/**
	 * Records 2 in AppShared.MoveSizeMode and returns true, consuming the press so no click
	 * follows it.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			AppShared.MoveSizeMode = (byte) 2;
			return true;
		}		
	};

	public UiMapCompass(Context context) {
		super(context);
		loadLayout(context);
	}

	public UiMapCompass(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}

	private void loadLayout(Context context) {
		mRes = context.getResources();	
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_map, this);

		uiContainer = (FrameLayout) mView.findViewById(R.id.uiContainer);
		layoutMap = (FrameLayout) mView.findViewById(R.id.layoutMap);
		
		mapViewContainer = (MyMapView) layoutMap.findViewById(R.id.mapview_container);

		mapCompass = (MyMapCompass) layoutMap.findViewById(R.id.app_mapview_compass);
	    mapView = (MapView) mapViewContainer.findViewById(R.id.app_map_view);
	    mapView.setEnabled(true);
	    mapView.setClickable(true);
	    
	    mapController = mapView.getController();

		mapOverlays = mapView.getOverlays();
		
		mView.setOnLongClickListener(longClickListener);
		
		SetUiSizeLoc(false);
		
		drawableC = mRes.getDrawable(R.drawable.my_position);
	}
	
	public static void SetUiSizeLoc(boolean editMode){
		mEditMode = editMode;
		// Edit mode takes the position from AppShared.DetectionArea, while the size below always
		// comes from MapLocation as it stands before the reassignment further down.
		Rect rectLoc = (mEditMode) ? AppShared.DetectionArea : AppShared.MapLocation;
		//  Resize
		FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(AppShared.MapLocation.width(), AppShared.MapLocation.height(), Gravity.LEFT|Gravity.TOP);
		lp0.setMargins(0, 0, 0, 0);
		uiContainer.setLayoutParams(lp0);
		
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(AppShared.MapLocation.width(), AppShared.MapLocation.height(), Gravity.LEFT|Gravity.TOP);
		// Example: MapLocation 300x200 at (10,10) and DetectionArea at (50,80) in edit mode give a
		// 300x200 widget with left and top margins of 50 and 80.
		lp2.setMargins(rectLoc.left, rectLoc.top, 0, 0);
		mView.setLayoutParams(lp2);
		mView.invalidate();
		
		// Set preference
		if (editMode) {
			// The detection rectangle becomes the map location and is persisted under
			// pref_map_location_key as a string built by Util.
			AppShared.MapLocation = rectLoc;
			Util.SavePreferenceSetting(AppShared.gContext, "pref_map_location_key", Util.GetLocationSizePreferenceString(AppShared.MapLocation));				
		}
		
		LoadCompassSkin();
		LoadMapOverlay();				
		mView.invalidate();
	}
	
	public static void LoadCompassSkin(){
		if (mapCompass != null){
			mapCompass.SetCompassSkin();
		}
	}
	
	public static void LoadMapOverlay(){
		try {
			if (mapView != null){
				mapView.setSatellite(AppShared.MapOverlaySatellite);
				mapView.setTraffic(AppShared.MapOverlayTraffic);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void LoadMapLocationOverlay(){
		// Removing the previous marker first keeps at most one position overlay; when geopoint is
		// null the old marker is dropped and none replaces it.
		if (mapOverlays.contains(myItemizedoverlay))
			mapOverlays.remove(myItemizedoverlay);
		
		if (AppShared.GpsInfo.geopoint != null) {
			// Uses the accuracy of the live fix when one exists, otherwise the stored locAccuracy.
			float accuracy = (AppShared.GpsInfo.mCurrentGps == null) ? AppShared.GpsInfo.locAccuracy : AppShared.GpsInfo.mCurrentGps.accuracy;
			myItemizedoverlay = new MapItemizedOverlay(
					drawableC, mapView, AppShared.GpsInfo.geopoint, 
					AppShared.GpsInfo.newLocation, accuracy);
			overlayitem = new OverlayItem(AppShared.GpsInfo.geopoint, "", "");
			myItemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(myItemizedoverlay);
			mapController.animateTo(AppShared.GpsInfo.geopoint);
		}
		RotateMap();
		// With the translucent overlay off the snapshot is taken here; in translucent mode
		// UiMapTranslucent captures it on its own timer.
		if (!AppShared.TranslucentMap) {
			mView.setDrawingCacheEnabled(true);
			AppImages.MapImage = Util.GetMapViewBitmap(mView);
		}
	}
	
	public static void RotateMap() {
		// With rotation off neither view is touched, so both keep whatever angle they were last
		// given.
		if (AppShared.MapRotation) {			
			mapViewContainer.UpdateRotation(true, AppShared.GpsInfo.mRotation);
			mapCompass.UpdateRotation(true, AppShared.GpsInfo.mRotation);
		}
	}
	
	public static void Show(){
		if (mView.getVisibility() != View.VISIBLE) 
			mView.setVisibility(View.VISIBLE);
	}
	public static void Hide(){
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.INVISIBLE);
	}
	public static boolean IsShowing(){
		return mView.getVisibility() == View.VISIBLE;
	}
	
	// Removes all direction path overlays from the map
	public static void RemovePathOverlays() {
		try{	
			if (mapOverlays != null && mapOverlays.size() >= 1){
				if (mapOverlays.contains(DirectionPathOverlay.class)) {}
				List<Overlay> overlaysDelete = new ArrayList<Overlay>();
				for (int i = 0; i < mapOverlays.size(); i++){
					// getClass().equals matches DirectionPathOverlay exactly, not subclasses;
					// matches are collected first and removed afterwards so the indexed loop never
					// sees the list shrink.
					if (mapOverlays.get(i).getClass().equals(DirectionPathOverlay.class)){
						overlaysDelete.add(mapOverlays.get(i));				
					}
				}
				mapOverlays.removeAll(overlaysDelete);
			}					
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void RemoveItemizedOverlay(){
		if (mapOverlays.contains(myItemizedoverlay))
			mapOverlays.remove(myItemizedoverlay);
	}
}
