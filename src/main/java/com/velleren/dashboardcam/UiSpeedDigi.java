/*
 * Draws a digital speedometer overlay: three digit images, a unit label and a tinted rounded
 * panel, placed at a rectangle kept in AppShared. Every field is static, so constructing the view
 * binds the widgets the static methods use, and each later instance replaces them; no static
 * method may run before the first construction. SetUiSizeLoc sizes and positions the widget, then
 * rebuilds the text layout, unit label, digits and panel colour in that order.
 * SetSpeedoTextAndHand also copies the view into AppImages.SpeedoDImage after each change, so
 * other code can draw the current reading as a bitmap.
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
import android.widget.ImageView;

public class UiSpeedDigi extends FrameLayout {

	/**
	 * Last speed shown; SetUiSizeLoc redraws with it, so a resize keeps the current reading.
	 */
	public static int mSpeed = 0;
	private static int width, height;
	private static View mView = null;
	private static Resources mRes = null;	
	private static boolean mEditMode = false;
	/**
	 * Corner radius for the panel background: 2 display units converted to pixels by
	 * Util.GetDisplayPixel on each construction.
	 */
	private static int mRadius;
	
	public static FrameLayout layoutRoot;
	public static FrameLayout uiContainer;
	public static ImageView imgSpeedBg;
	public static FrameLayout layoutSpeedText;
	public static ImageView imgSpeedo1, imgSpeedo2, imgSpeedo3;
	public static FrameLayout layoutSpeedMode;
	
	public UiSpeedDigi(Context context) {
		super(context);
		loadLayout(context);
	}
	
	public UiSpeedDigi(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}
	
	/* Load the UI layout when the activity is created initially.*/
	private void loadLayout(Context context) {
		mRes = context.getResources();
		mRadius = Util.GetDisplayPixel(context, 2);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mView = inflater.inflate(R.layout.layout_speed_digi, this);

		layoutRoot = (FrameLayout) mView.findViewById(R.id.layoutSpeedDigi);
		uiContainer = (FrameLayout) mView.findViewById(R.id.uiContainer);
		imgSpeedBg = (ImageView) mView.findViewById(R.id.imgSpeedBgDigi);
		layoutSpeedText = (FrameLayout) mView.findViewById(R.id.layoutSpeedTextDigi);
		imgSpeedo1 = (ImageView) mView.findViewById(R.id.imgSpeedo1Digi);
		imgSpeedo2 = (ImageView) mView.findViewById(R.id.imgSpeedo2Digi);
		imgSpeedo3 = (ImageView) mView.findViewById(R.id.imgSpeedo3Digi);
		layoutSpeedMode = (FrameLayout) mView.findViewById(R.id.layoutSpeedModeDigi);

		mView.setOnLongClickListener(longClickListener);

		// Lays the widget out at its saved location, then shows 0 so the digit images and the
		// bitmap copy exist before any speed arrives.
		SetUiSizeLoc(false);
		SetSpeedoTextAndHand(0);
	}
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
	    	// Sets the shared move/size mode to 0, where the time and zoom views use named
	    	// MOVESIZE constants.
	    	AppShared.MoveSizeMode = 0;
			return true;
		}
	};
	
	public static void SetUiSizeLoc(boolean editMode) {
		Rect rt;
		mEditMode = editMode;
		FrameLayout.LayoutParams lp;

		// Edit mode lays the widget over AppShared.DetectionArea; otherwise it uses the saved
		// SpeedoDLocation.
		if (mEditMode) 
			rt = AppShared.DetectionArea;
		else
			rt = AppShared.SpeedoDLocation;
		
		// Set the UI container ------------------------------------------------
		lp = new FrameLayout.LayoutParams(rt.width(), rt.height(), Gravity.TOP|Gravity.LEFT);
		// The inner container takes the full rectangle size at zero offset, while the outer view
		// carries the offset as left and top margins. For example, the rect (40,20)-(240,120)
		// gives a 200x100 view with margins 40 and 20.
		lp.setMargins(0, 0, 0, 0);
		uiContainer.setLayoutParams(lp);
		
		// Set the main UI ------------------------------------------------
		lp = new FrameLayout.LayoutParams(rt.width(), rt.height(), Gravity.TOP|Gravity.LEFT);
		lp.setMargins(rt.left, rt.top, 0, 0);
		mView.setLayoutParams(lp);
		mView.invalidate();
		
		if (editMode) {
			// Keeps the same Rect object rather than a copy, so SpeedoDLocation and DetectionArea
			// share it until one is reassigned. Its string form is then saved as a preference.
			AppShared.SpeedoDLocation = rt;
			Util.SavePreferenceSetting(AppShared.gContext, 
					"pref_speedod_location_key",
					Util.GetLocationSizePreferenceString(AppShared.SpeedoDLocation));
		}
		
		// Set resources
		ResetSpeedTextLayout();
		SetSpeedoMode();
		SetSpeedoTextAndHand(mSpeed);
		LoadPanelColor();
		
		// Invalidate
		mView.invalidate();
	}
	/** End of SetUiSizeLoc() ------------------------------------------------------------ */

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
	
	/** Set the speedometer digit images */
	public static void SetSpeedoTextAndHand(int speed) {
		
		mSpeed = speed;
		// Splits the speed into decimal digits used as list indices: 127 gives 1, 2 and 7, and 45
		// gives 0, 4 and 5. The hundreds digit has no cap, so 1000 gives index 10; the lists must
		// hold an entry for every index produced.
		int speed100Digit = mSpeed / 100;
		int speed10Digit = (mSpeed % 100) / 10;
		int speed1Digit = (mSpeed % 100) % 10;

		// Set text -----------------------------------------------
		if (AppShared.TextColor == 1) {
			// TextColor 1 selects ListNumbers; any other value selects ListNumbersBlack.
			imgSpeedo1.setImageBitmap(AppShared.ListNumbers.get(speed100Digit));
			imgSpeedo2.setImageBitmap(AppShared.ListNumbers.get(speed10Digit));
			imgSpeedo3.setImageBitmap(AppShared.ListNumbers.get(speed1Digit));
		}
		else {
			imgSpeedo1.setImageBitmap(AppShared.ListNumbersBlack.get(speed100Digit));
			imgSpeedo2.setImageBitmap(AppShared.ListNumbersBlack.get(speed10Digit));
			imgSpeedo3.setImageBitmap(AppShared.ListNumbersBlack.get(speed1Digit));
		}
		// The drawing cache is turned on before Util.GetSpeedoDViewBitmap reads the view, and each
		// call replaces AppImages.SpeedoDImage.
		mView.setDrawingCacheEnabled(true);
		AppImages.SpeedoDImage = Util.GetSpeedoDViewBitmap(mView);
	}
	
	/** Reset the speed text layout */
	private static void ResetSpeedTextLayout() {
		try {
			Rect rt;
			
			if (mEditMode) 
				rt = AppShared.DetectionArea;
			else
				rt = AppShared.SpeedoDLocation;
			
			// Root layout
			FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams((rt.width() * 5)/6, (((rt.width() * 5)/6)/3), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			int margin = rt.width() / 9;
			margin = (rt.height() * 4) / 90;
			lpRoot.setMargins(0, 0, 0, 0);
			// The speed text box built above is 5/6 of the rect width and a third of that high,
			// centred; a 300-wide rect gives 250 by 83.
			layoutSpeedText.setLayoutParams(lpRoot);

			// Digital layout
			int digiwidth = lpRoot.width / 3;
			// Each digit is a square one third of the text box wide, anchored left, centre and
			// right; with integer division, 250/3 gives 83-pixel digits.
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(digiwidth, digiwidth, Gravity.LEFT|Gravity.CENTER_VERTICAL);
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(digiwidth, digiwidth, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(digiwidth, digiwidth, Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			imgSpeedo1.setLayoutParams(lp1);
			imgSpeedo2.setLayoutParams(lp2);
			imgSpeedo3.setLayoutParams(lp3);		
			
			// Unit layout
			lpRoot = new FrameLayout.LayoutParams(rt.width() / 4, rt.height() / 6, Gravity.TOP|Gravity.LEFT);
			margin = -rt.height() / 15;
			lpRoot.setMargins(0, 0, 0, 0);
			// The unit label box is a quarter of the rect width by a sixth of its height, at the
			// top-left corner.
			layoutSpeedMode.setLayoutParams(lpRoot);
			
		} catch (Exception e) {
			// Any failure is printed and the previous layout stays in place.
			e.printStackTrace();
		} 		
	}

	/** Change the ui image mode based on the current speedMode */
	private static void SetSpeedoMode() {
		// Picks the unit drawable by speed mode, using the _bk variant when TextColor is 1. A
		// SpeedMode matching none of the four constants leaves the current background.
		if (AppShared.SpeedMode == AppShared.SM_MPH) {
			if (AppShared.TextColor == 1) {
				layoutSpeedMode.setBackgroundResource(R.drawable.mph_bk);
			}
			else {
				layoutSpeedMode.setBackgroundResource(R.drawable.mph);
			}
		} 
		else if (AppShared.SpeedMode == AppShared.SM_KPH) {
			if (AppShared.TextColor == 1) {
				layoutSpeedMode.setBackgroundResource(R.drawable.kph_bk);
			}
			else {
				layoutSpeedMode.setBackgroundResource(R.drawable.kph);
			}
		} 
		else if (AppShared.SpeedMode == AppShared.SM_KNT) {
			if (AppShared.TextColor == 1) {
				layoutSpeedMode.setBackgroundResource(R.drawable.knt_bk);
			}
			else {
				layoutSpeedMode.setBackgroundResource(R.drawable.knt);
			}
		}  
		else if (AppShared.SpeedMode == AppShared.SM_FPS) {
			if (AppShared.TextColor == 1) {
				layoutSpeedMode.setBackgroundResource(R.drawable.fps_bk);
			}
			else {
				layoutSpeedMode.setBackgroundResource(R.drawable.fps);
			}
		}
	}

	/** Load the panel color */
	private static void LoadPanelColor() {
		try {
			int color;
			if (AppShared.PanelColorWhite == false) {
				// Takes the hue from AppShared.PanelColor at full saturation and value and ORs
				// 0xA0 into the alpha byte; the same colour is passed for all three entries.
				color = Util.getHsvToColor(AppShared.PanelColor, 1, 1) | 0xA0000000;
				layoutRoot.setBackgroundDrawable(Util.GetDigiBackground(new int[] {color, color, color}, mRadius));
			}
			else {
				// The white panel uses the fixed ARGB value 0xC8FFFFFF, which is white with alpha
				// 0xC8.
				color = 0xC8FFFFFF;
				layoutRoot.setBackgroundDrawable(Util.GetDigiBackground(new int[] {color, color, color}, mRadius));
			}
		} catch (Exception e) {
			// Errors are printed and the panel keeps its former background.
			e.printStackTrace();
		}
	}

}
