/*
 * Shows a GPS fix (time, latitude, longitude, accuracy, altitude, speed) in a collapsible table
 * pinned to the top-right of its parent. The constructor inflates the layout into static fields,
 * so the static setters work from anywhere once an instance exists, and dereference null before
 * that. Each setter fills the text views from a Gps entry or falls back to ResetGpsInfomation,
 * which is also what runs when a step throws.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;

public class UiGpsInfo extends FrameLayout {
	/**
	 * Static, so a second instance replaces these references and every static method then updates
	 * that instance's views.
	 */
	private static View mView;
	
	public static TableLayout tableGpsInfo;
	public static TextView txtGpsInfo, txtGpsTime, txtGpsLatitude, txtGpsLongitude;
	public static TextView txtGpsAccuracy, txtGpsAltitude, txtGpsSpeed;
	public static ImageView imgToggle;
	
	// resources
	private static Resources mRes;
		
	/**
	 * Any state but VISIBLE, such as GONE from HideContents, counts as collapsed and expands the
	 * table; a visible table collapses.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) { 			
			if (tableGpsInfo.getVisibility() != View.VISIBLE) ShowContents();
			else HideContents();
        }
    };

    /**
     * Returning true consumes the long press, so the release that follows does not also toggle the
     * table.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}		
	};

	public UiGpsInfo(Context context) {
		super(context);
		loadLayout(context);
	}

	public UiGpsInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}

	private void loadLayout(Context context) {
		mRes = context.getResources();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the layout is attached to the frame, so mView is this widget itself
		// and its params and visibility govern the whole panel.
		mView = inflater.inflate(R.layout.layout_gpsinfo, this);
		
		tableGpsInfo = (TableLayout) mView.findViewById(R.id.tableGpsInfo);
		txtGpsInfo = (TextView) mView.findViewById(R.id.txtGpsFileInfo);
		txtGpsTime = (TextView) mView.findViewById(R.id.txtGpsDataTime);
		txtGpsLatitude = (TextView) mView.findViewById(R.id.txtGpsDataLat);
		txtGpsLongitude = (TextView) mView.findViewById(R.id.txtGpsDataLon);
		txtGpsAccuracy = (TextView) mView.findViewById(R.id.txtGpsDataAccu);
		txtGpsAltitude = (TextView) mView.findViewById(R.id.txtGpsDataAlti);
		txtGpsSpeed = (TextView) mView.findViewById(R.id.txtGpsDataSpeed);
		
		imgToggle = (ImageView)mView.findViewById(R.id.imgToggleGpsInfo);
		imgToggle.setOnClickListener(mClickListener);
		mView.setOnLongClickListener(longClickListener);
		mView.setOnClickListener(mClickListener);
		
		SetUiSizeLoc(context, false);
	}
	
	private static boolean mEditMode;
	
	public static void SetUiSizeLoc(Context context, boolean editMode){		
		mEditMode = editMode;
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.TOP);
		lp2.setMargins(0, 0, 0, 0);
		mView.setLayoutParams(lp2);
		mView.invalidate();
		
		// Passing false keeps the title line and clears only the data fields.
		ResetGpsInfomation(false);
		mView.invalidate();
	}
	
	/**
	 * The title changes to str_gps_data_n only when title is true, which callers pass when no
	 * recording exists at all, and false when just one fix is missing.
	 */
	public static void ResetGpsInfomation(boolean title){
		if (title) txtGpsInfo.setText(mRes.getString(R.string.str_gps_data_n));
		txtGpsTime.setText(mRes.getString(R.string.str_na));
		txtGpsLatitude.setText("0");
		txtGpsLongitude.setText("0");
		txtGpsAccuracy.setText("0");
		txtGpsAltitude.setText("0");
		txtGpsSpeed.setText("0");
	}
	
	public void SetGpsInformation(AppGps.Gps gd){
		try {
			if (gd == null) ResetGpsInfomation(false);
			else{
				// Unboxing a null time, accuracy or altitude throws NullPointerException, and the
				// catch then resets every field instead of leaving a mix of old and new values.
				Date gpsTime = new Date(gd.time.longValue());
				txtGpsTime.setText(AppShared.formatDate.format(gpsTime));
				txtGpsLatitude.setText(String.valueOf(gd.latitude));
				txtGpsLongitude.setText(String.valueOf(gd.longitude));
				// intValue truncates toward zero, so an accuracy of 12.7 shows as 12 and an
				// altitude of -3.9 as -3.
				txtGpsAccuracy.setText(String.valueOf(gd.accuracy.intValue()));
				txtGpsAltitude.setText(String.valueOf(gd.altitude.intValue()));
				txtGpsSpeed.setText(Util.GetGpsSpeedString(gd.speed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResetGpsInfomation(false);
		}	
	}
	
	public static void SetGpsInformation_2(int frameid){
		try {
			if (AppShared.RecordGps == null) ResetGpsInfomation(true);
			else{				
				// Fix recorded for this video frame; a missing entry clears only the values and
				// keeps the title.
				AppGps.Gps gd = AppShared.RecordGps.GetGpsEntry(frameid);
				if (gd == null) ResetGpsInfomation(false);
				else{
					Date gpsTime = new Date(gd.time);
					txtGpsTime.setText(AppShared.formatDate.format(gpsTime));
					txtGpsLatitude.setText(String.valueOf(gd.latitude));
					txtGpsLongitude.setText(String.valueOf(gd.longitude));
					txtGpsAccuracy.setText(String.valueOf(gd.accuracy.intValue()));
					txtGpsAltitude.setText(String.valueOf(gd.altitude.intValue()));
					txtGpsSpeed.setText(Util.GetGpsSpeedString(gd.speed));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResetGpsInfomation(false);
		}	
	}
	
	public static void SetGpsInformationForVideo(AppGps.Gps gd){
		try {
			// The recording check comes first, so gd is ignored and the title reset whenever
			// AppShared.RecordGps is null.
			if (AppShared.RecordGps == null) ResetGpsInfomation(true);
			else if (gd == null) ResetGpsInfomation(false);
			else{
				Date gpsTime = new Date(gd.time);
				txtGpsTime.setText(AppShared.formatDate.format(gpsTime));
				txtGpsLatitude.setText(String.valueOf(gd.latitude));
				txtGpsLongitude.setText(String.valueOf(gd.longitude));
				txtGpsAccuracy.setText(String.valueOf(gd.accuracy.intValue()));
				txtGpsAltitude.setText(String.valueOf(gd.altitude.intValue()));
				txtGpsSpeed.setText(Util.GetGpsSpeedString(gd.speed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResetGpsInfomation(false);
		}	
	}

	public static void ShowContents(){
		imgToggle.setImageDrawable(mRes.getDrawable(R.drawable.btn_stop_up));
		tableGpsInfo.setVisibility(View.VISIBLE);
	}
	
	public static void HideContents(){
		imgToggle.setImageDrawable(mRes.getDrawable(R.drawable.btn_info_up));
		tableGpsInfo.setVisibility(View.GONE);
	}

	public static void Show(){
		if (mView.getVisibility() != View.VISIBLE) 
			mView.setVisibility(View.VISIBLE);
	}
	
	public static void Hide(){
		// GONE frees the panel's layout space, whereas UiMapCompass.Hide uses INVISIBLE and keeps
		// it.
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.GONE);
	}

	public static boolean IsShowing(){
		return mView.getVisibility() == View.VISIBLE;
	}

}
