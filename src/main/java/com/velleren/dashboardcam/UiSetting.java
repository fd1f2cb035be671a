/*
 * Shows the settings and share buttons as a movable panel whose position is kept in AppShared.
 * Construction inflates the layout, stores the views in static fields and places the panel;
 * SetUiSizeLoc(true) moves it to AppShared.DetectionArea and persists that position as a
 * preference. A long press marks this panel as the one to move or resize, and the static methods
 * act on the most recently constructed instance.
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

public class UiSetting extends FrameLayout
{
	private static View      mView     = null;
	private static Resources mRes      = null;
	private static boolean   mEditMode = false;

	public static ImageButton btnSetting = null;
	public static ImageButton btnShare = null;
	
	public UiSetting(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        loadLayout(context);
	}

    public UiSetting(Context context)
    {
      super(context);
      loadLayout(context);
    }
    
    private void loadLayout(Context context) 
    {    	
    	mRes = context.getResources();

    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached here and inflate returns this view, so mView
        // is the panel itself.
        mView = inflater.inflate(R.layout.layout_setting_btn, this);            	

    	btnSetting = (ImageButton)findViewById(R.id.imgbtnSetting);
    	btnShare = (ImageButton)findViewById(R.id.imgbtnShare);

    	mView.setOnLongClickListener(longClickListener);

    	SetUiSizeLoc(false);
    }
    
    public static void SetUiSizeLoc(boolean editMode)
    {
    	mEditMode = editMode;
    	
    	Rect rect = null;
    	if (mEditMode) {
    		rect = AppShared.DetectionArea;
    	} else {
    		rect = AppShared.SettingLocation;
    	}
    	
    	// Size comes from SettingLocation in both modes and only the margins use the chosen rect;
    	// e.g. a 100x60 SettingLocation with DetectionArea's corner at (200, 50) gives a 100x60
    	// panel placed at 200, 50.
    	LayoutParams params2 = new LayoutParams(AppShared.SettingLocation.width(), 
    			                                AppShared.SettingLocation.height(), 
    			                                Gravity.TOP | Gravity.LEFT);
    	params2.setMargins(rect.left, rect.top, 0, 0);
        mView.setLayoutParams(params2);
        mView.invalidate();
        
    	if (editMode) {
    		// Stores the DetectionArea Rect object itself rather than a copy, then writes it under
    		// pref_setting_location_key in the format Util.GetLocationSizePreferenceString
    		// produces.
    		AppShared.SettingLocation = rect;
    		Util.SavePreferenceSetting(AppShared.gContext, 
    				                                "pref_setting_location_key", 
    				                                Util.GetLocationSizePreferenceString(AppShared.SettingLocation));
    	}
        
        mView.invalidate();
    }

    public static void Show() 
    {
    	if (mView.getVisibility() != View.VISIBLE) mView.setVisibility(View.VISIBLE);
    }
    
    public static void Hide() 
    {
    	if (mView.getVisibility() == View.VISIBLE) mView.setVisibility(View.GONE);
    }

    public static boolean IsShowing() 
    {
    	return (mView.getVisibility() == View.VISIBLE);
    }	
    
	OnLongClickListener longClickListener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v) 
		{
			// Records which widget is being moved or resized; returning true consumes the press so
			// no click follows.
			AppShared.MoveSizeMode = AppShared.MOVESIZE_SETTING;
			return true;
		}
	};

}
