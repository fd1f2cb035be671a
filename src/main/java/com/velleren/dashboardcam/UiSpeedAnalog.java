/*
 * Draws an analog speedometer made of a tinted panel background, a dial image, a rotating needle
 * bitmap, three digit images and a unit label, all placed inside a rectangle taken from AppShared.
 * SetUiSizeLoc sizes and positions the widget, then re-lays out the digit and unit areas and
 * reapplies colors, needle and speed. SetSpeedoTextAndHand is the per-update path: it chooses
 * digit bitmaps, rotates the scaled needle and captures the whole view into
 * AppImages.SpeedoAImage. Views, bitmaps, matrix and speed live in static fields shared by all
 * instances, so a constructor must run before any static call.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UiSpeedAnalog extends FrameLayout
{
	private static View      mView     = null;
	private static Resources mRes      = null;
	private static boolean   mEditMode = false;
	
	public static FrameLayout uiContainer = null;
	
	public static ImageView imgSpeedBg = null;
	public static FrameLayout layoutSpeedText = null;
	public static ImageView imgSpeedo1 = null;
	public static ImageView imgSpeedo2 = null;
	public static ImageView imgSpeedo3 = null;
	public static FrameLayout layoutSpeedMode = null;
	public static ImageView imgSpeedoNeedle = null;

	/**
	 * Last speed shown; redraws after resizing or recoloring reuse it.
	 */
	public static int mSpeed = 0;

	/**
	 * Needle decoded at resource size for the chosen color; needle below holds a copy scaled to
	 * the widget.
	 */
	private static Bitmap bmpNeedle = null;
	private static Bitmap needle = null;
	private static Matrix matrix = null;
	private static Drawable drawNeedle = null;
	/**
	 * Needle target size in pixels, resolved by GetSpeedoHandMatrix.
	 */
	private static int w, h;

	public UiSpeedAnalog(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        loadLayout(context);
	}
	
    public UiSpeedAnalog(Context context)
    {
      super(context);
      loadLayout(context);
    }
    
    private void loadLayout(Context context) 
    {
    	mRes = context.getResources();
    	
    	// Panel background drawable, tinted by LoadPanelColor and set on uiContainer.
    	drawNeedle = mRes.getDrawable(R.drawable.new_speedo2_bg);
    	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_speed_analog, this);         	
		uiContainer = (FrameLayout)mView.findViewById(R.id.uiContainer);
		imgSpeedBg = (ImageView)mView.findViewById(R.id.imgSpeedBg);
		layoutSpeedText = (FrameLayout)mView.findViewById(R.id.layoutSpeedText);
		imgSpeedo1 = (ImageView)mView.findViewById(R.id.imgSpeedo1);
		imgSpeedo2 = (ImageView)mView.findViewById(R.id.imgSpeedo2);
		imgSpeedo3 = (ImageView)mView.findViewById(R.id.imgSpeedo3);
		layoutSpeedMode = (FrameLayout)mView.findViewById(R.id.layoutSpeedMode);
		imgSpeedoNeedle = (ImageView)mView.findViewById(R.id.imgSpeedoNeedle);

		mView.setOnLongClickListener(longClickListener);

		SetUiSizeLoc(false);
		SetSpeedoColor();
		SetSpeedoHandColor();
		SetSpeedoTextAndHand(0);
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

    public static void SetUiSizeLoc(boolean editMode)
    {
    	mEditMode = editMode;
    	
		Rect rect = null;
		if (mEditMode) {
    		rect = AppShared.DetectionArea;
    	} else {
    		rect = AppShared.SpeedoALocation;
    	}
    	
		// uiContainer fills the widget from its own origin; the outer view (params2) carries the
		// position through its margins.
		LayoutParams params = new LayoutParams(rect.width(), rect.height(), Gravity.TOP | Gravity.LEFT);   	
		params.setMargins(0, 0, 0, 0);
    	uiContainer.setLayoutParams(params);
    	
    	LayoutParams params2 = new LayoutParams(rect.width(), rect.height(), Gravity.TOP | Gravity.LEFT);   	
		params2.setMargins(rect.left, rect.top, 0, 0);
        mView.setLayoutParams(params2);     
        mView.invalidate();
        
        // In edit mode the new area becomes the saved speedometer location and is persisted, so
        // the next non-edit call places it there.
        if (editMode) {
        	AppShared.SpeedoALocation = rect;
        	Util.SavePreferenceSetting(AppShared.gContext, 
        			                                "pref_speedoa_location_key", 
        			                                Util.GetLocationSizePreferenceString(AppShared.SpeedoALocation));
        }

        // mEditMode is still true here, so the text layout and needle size use DetectionArea
        // directly rather than the view's size, which only changes on the next layout pass.
        ResetSpeedTextLayout();
        SetSpeedoMode();
    	SetSpeedoColor();
    	SetSpeedoHandColor();
    	SetSpeedoTextAndHand(mSpeed);
    	LoadPanelColor();
    	mView.invalidate();
    	// Cleared so later speed updates size the needle from the laid-out view instead of
    	// DetectionArea.
    	mEditMode = false;
    }

    private static void SetSpeedoColor()
    {
		try {
			AppShared.GetNewBitmapOptions(-1);

			// Only values 1 and 6 have a dial; any other value keeps the current background.
			if (AppShared.SpeedoColor == 1) {
				// white
				imgSpeedBg.setBackgroundResource(R.drawable.new_speedo2);
			} else if (AppShared.SpeedoColor == 6) {
				// black
				imgSpeedBg.setBackgroundResource(R.drawable.new_speedo2_b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private static void SetSpeedoHandColor()
    {
		try {
			BitmapFactory.Options options = AppShared.GetNewBitmapOptions(-1);

			// Values outside 1 to 6 keep the previously decoded needle, or none if none was ever
			// decoded.
			if (AppShared.NeedleColor == 1) {
				// white
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_wh, options);
			} else if (AppShared.NeedleColor == 2) {
				// green
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_gr, options);
			} else if (AppShared.NeedleColor == 3) {
				// red
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_rd, options);
			} else if (AppShared.NeedleColor == 4) {
				// blue
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_bl, options);
			} else if (AppShared.NeedleColor == 5) {
				// yellow
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_yl, options);
			} else if (AppShared.NeedleColor == 6) {
				// black
				bmpNeedle = BitmapFactory.decodeResource(mRes, R.drawable.new_speedo2_needle_bk, options);
			}
			// Dropping the scaled copy forces GetSpeedoHandMatrix to rescale from the newly
			// decoded bitmap on the next draw; until then the needle view is empty.
			needle = null;
			imgSpeedoNeedle.setImageBitmap(needle);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
 
    public static void SetSpeedoTextAndHand(int speed)
    {
    	mSpeed = speed;
    	
    	// Splits the speed into hundreds, tens and ones; e.g. 125 gives 1, 2 and 5. Each index
    	// stays within 0 to 9 only for speeds 0 to 999.
    	int i100 = mSpeed / 100;
    	int i10 = (mSpeed%100) / 10;
    	int i1 = (mSpeed%100) % 10;
    	 
    	// TextColor 1 uses the ListNumbers digit set and any other value ListNumbersBlack;
    	// SetSpeedoMode picks the unit label the same way.
    	if (AppShared.TextColor == 1) {
    		imgSpeedo1.setImageBitmap(AppShared.ListNumbers.get(i100));
    		imgSpeedo2.setImageBitmap(AppShared.ListNumbers.get(i10));
    		imgSpeedo3.setImageBitmap(AppShared.ListNumbers.get(i1));
    	} else {
    		imgSpeedo1.setImageBitmap(AppShared.ListNumbersBlack.get(i100));
    		imgSpeedo2.setImageBitmap(AppShared.ListNumbersBlack.get(i10));
    		imgSpeedo3.setImageBitmap(AppShared.ListNumbersBlack.get(i1));
    	}
    	
    	// Runs before the needle is set because it builds a fresh matrix and may replace the
    	// scaled needle bitmap.
    	GetSpeedoHandMatrix(mSpeed);
    	imgSpeedoNeedle.setImageBitmap(needle);
    	imgSpeedoNeedle.setImageMatrix(matrix);  
    	imgSpeedoNeedle.invalidate();

    	// drawing cache is needed to capture the view as a bitmap
        mView.setDrawingCacheEnabled(true);
        // Captured on every update, so the stored image tracks the latest digits and needle angle.
        AppImages.SpeedoAImage = Util.GetSpeedoAViewBitmap(mView);
    }
    
    private static void GetSpeedoHandMatrix(int speed)
    {
    	try {
    		// Size sources are tried in order: DetectionArea in edit mode, otherwise the view's
    		// current size; before the first layout that is 0, so the saved location and then a
    		// square of Util.GetDisplayPixel(context, 180) follow.
    		if (mEditMode) {
    			w = AppShared.DetectionArea.width();
    			h = AppShared.DetectionArea.height();
    		} else {
    			w = mView.getWidth();
    			h = mView.getHeight();
    		}
    		if (w < 1 || h < 1) {
    			w = AppShared.SpeedoALocation.width();
        		h = AppShared.SpeedoALocation.height();
    		}
    		if (w < 1 || h < 1) {
    			w = Util.GetDisplayPixel(mView.getContext(), 180);
    			h = w;
    		}
    		
    		matrix = new Matrix();

    		// Rotation is about (w/2+1, h/2+1), the center of the scaled needle; e.g. 180x180 gives
    		// pivot (91, 91).
    		int pivot = w / 2 + 1;
    		// One degree per speed unit from the needle's drawn angle; e.g. 60 turns 60 degrees
    		// and 300 is held at 240.
    		float rotate = 1 * speed;
    		// needle rotation is capped at 240 degrees
    		if (rotate > 240.0f) {
    			rotate = 240.0f;
    		}
    		matrix.setRotate(rotate, pivot, h / 2 + 1);
    		
    		// Rescaling only on a size change avoids a new bitmap per speed update; bmpNeedle must
    		// already be decoded, or createScaledBitmap throws and the catch below prints it.
    		if (needle == null || needle.getWidth() != w || needle.getHeight() != h) {
    			needle = Bitmap.createScaledBitmap(bmpNeedle, w, h, true);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    // Redraws the speed text and needle on the UI thread once the task completes.
    public static class ResetSpeedTextLayoutTask extends AsyncTask<Long, Integer, Long> 
    {
    	@Override
        protected Long doInBackground(Long... params) 
    	{
    		// Nothing runs in the background; executing the task only defers the redraw to
    		// onPostExecute on the UI thread.
    		return null;
        }
    			
        @Override
        protected void onPostExecute(Long result) 
        {
        	// Uses the stored mSpeed, so the redraw repeats the last value rather than taking a
        	// new one.
        	SetSpeedoTextAndHand(mSpeed);
        }
    }
    
    private static void ResetSpeedTextLayout()
    {
    	try {
    		Rect rect = null;
    		if (mEditMode) {
        		rect = AppShared.DetectionArea;
        	} else {
        		rect = AppShared.SpeedoALocation;
        	}
        	
    		// For a 300x300 rect the digit box is 100x50 at the bottom-right, inset 60 from the
    		// right and bottom edges, each digit is 33x33 (100/3), and the unit label is 75x25
    		// centered at the top with an 83-pixel top margin (300/3.6).
    		LayoutParams paramsSpeed = new LayoutParams(rect.width()/3, 
    				                                    rect.height()/6, 
    				                                    Gravity.BOTTOM | Gravity.RIGHT);
        	int pixel = rect.width()/5;
        	paramsSpeed.setMargins(0, 0, pixel, pixel);
        	layoutSpeedText.setLayoutParams(paramsSpeed);
        
        	// This local w shadows the static field, so the needle size is left untouched.
        	int w = paramsSpeed.width/3;
        	LayoutParams lp = new LayoutParams(w, w, Gravity.CENTER | Gravity.LEFT);
        	LayoutParams lp2 = new LayoutParams(w, w, Gravity.CENTER);
        	LayoutParams lp3 = new LayoutParams(w, w, Gravity.CENTER | Gravity.RIGHT);
        	imgSpeedo1.setLayoutParams(lp);
        	imgSpeedo2.setLayoutParams(lp2);
        	imgSpeedo3.setLayoutParams(lp3);
 
        	LayoutParams paramsMode = new LayoutParams(rect.width()/4, rect.height()/12, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        	pixel = (int)(rect.width()/3.6);
        	paramsMode.setMargins(0, pixel, 0, 0);
        	layoutSpeedMode.setLayoutParams(paramsMode);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static void SetSpeedoMode()
    {
    	// An unknown speed mode leaves the unit label unchanged; TextColor 1 picks the plain
    	// drawable and any other value the _bk one.
    	if (AppShared.SpeedMode == AppShared.SM_MPH) {
        	// mph
        	if (AppShared.TextColor == 1) {
        		layoutSpeedMode.setBackgroundResource(R.drawable.mph);
        	} else {
        		layoutSpeedMode.setBackgroundResource(R.drawable.mph_bk);
        	}
        } else if (AppShared.SpeedMode == AppShared.SM_KPH) {
        	// kph
        	if (AppShared.TextColor == 1) {
        		layoutSpeedMode.setBackgroundResource(R.drawable.kph);
        	} else {
        		layoutSpeedMode.setBackgroundResource(R.drawable.kph_bk);
        	}
        } else if (AppShared.SpeedMode == AppShared.SM_KNT) {
        	// knot
        	if (AppShared.TextColor == 1) {
        		layoutSpeedMode.setBackgroundResource(R.drawable.knt);
        	} else {
        		layoutSpeedMode.setBackgroundResource(R.drawable.knt_bk);
        	}
        } else if (AppShared.SpeedMode == AppShared.SM_FPS) {
        	// fps
        	if (AppShared.TextColor == 1) {
        		layoutSpeedMode.setBackgroundResource(R.drawable.fps);
        	} else {
        		layoutSpeedMode.setBackgroundResource(R.drawable.fps_bk);
        	}
        }
    }
    
    private static void LoadPanelColor() 
    {
    	try {
    		// MULTIPLY with white leaves the drawable's colors as they are; otherwise the panel is
    		// tinted by the color Util.getHsvToColor derives from PanelColor.
    		if (!AppShared.PanelColorWhite) {
    	    	int h = Util.getHsvToColor(AppShared.PanelColor, 1, 1);
    	    	drawNeedle.setColorFilter(h, PorterDuff.Mode.MULTIPLY);
    		} else {
    			drawNeedle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    		}
    		// Setting the tinted drawable again refreshes uiContainer's background after each
    		// color change.
    		uiContainer.setBackgroundDrawable(drawNeedle);
    		uiContainer.invalidate(); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	OnLongClickListener longClickListener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Marks the speedometer as the widget to move or resize; returning true consumes the
			// press so no click follows.
			AppShared.MoveSizeMode = AppShared.MOVESIZE_SPEEDO;
			return true;
		}
	};
}
