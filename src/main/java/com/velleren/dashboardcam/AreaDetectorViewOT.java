/*
 * Shows a box at AppShared.DetectionAreaOT over a translucent grey backdrop and lets the user drag
 * the box to move it; no resize handle is drawn or tested. On release the rectangle is clamped to
 * the bounds of AppShared.gDisplay, saved as the "pref_ot_location_key" preference, and, when the
 * host is AppOnTop, applied through its layout routine. Paints and drag state are static, so all
 * instances of this class share them, separately from AreaDetectorView.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class AreaDetectorViewOT extends LinearLayout {
	/**
	 * UpdateUI checks this host to decide whether to relayout the on-top screen.
	 */
	private Context mContext = null;
	private static Paint BoxPaint = null;
	private static Paint TextPaint = null;
	private static Path  mPath = null;
	private static Rect mRect = null;

	private static int lastX;
	private static int lastY = 0;
	/**
	 * Set by a touch-down inside the box and cleared on release; moves are ignored while it is
	 * false.
	 */
	private static boolean mBoxTouched = false;
	/**
	 * Side of the corner square tested by TouchedInArrow; it stays 0 in the layout editor.
	 */
	private static int ArrowWidth = 0; // 30 dp
	
	public AreaDetectorViewOT(Context context) {
        super(context);
        mContext = context;
        if (!this.getRootView().isInEditMode()) {
        	ArrowWidth = Util.GetDisplayPixel(context, 30);
        }
        AreaDetectorViewOT.InitMemberVariables();
        // Clears the default no-draw flag of the ViewGroup so the draw callbacks run.
        this.setWillNotDraw(false);
	}

	public AreaDetectorViewOT(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        if (!this.getRootView().isInEditMode()) {
        	ArrowWidth = Util.GetDisplayPixel(context, 30);
        }
        AreaDetectorViewOT.InitMemberVariables();
        this.setWillNotDraw(false);
	}
	
	public static void InitMemberVariables() {
		if (BoxPaint == null) {
			BoxPaint = new Paint();
			BoxPaint.setAntiAlias(true);
			BoxPaint.setStrokeWidth(2f);
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// ACTION_UP restores this idle color, so change both together.
			BoxPaint.setColor(0XAFFFFFFF);
		}
		if (TextPaint == null) {
			TextPaint = new Paint();
			TextPaint.setColor(0xFFFFFFFF);
			TextPaint.setTextSize(16);
			TextPaint.setStyle(Paint.Style.FILL);
		}
		if (mPath == null) {
			mPath = new Path();
		} else {
			mPath.reset();
		}
		if (mRect == null) mRect = new Rect();		
	}
	/**
	 * Assigns the OTLocation object itself, not a copy, so the in-place edits made while dragging
	 * also change OTLocation.
	 */
	public static void InitDetectionArea() {
		try {
			AppShared.DetectionAreaOT =  AppShared.OTLocation;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rect takes right and bottom edges, so (10, 20, 100, 50) becomes (10, 20, 110, 70).
	 */
	public static void SetDetectionArea(int x, int y, int w, int h) {
		try {
			AppShared.DetectionAreaOT =  new Rect(x, y, x + w, y + h);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private void DrawAreaBox(Canvas canvas) {
	}

	@Override 
	protected void dispatchDraw(Canvas canvas) {
		try {
			if (this.getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
				return;
			}
			// The whole view is dimmed with translucent grey before the box is drawn on it.
			canvas.drawColor(0xAF505050);// translucent grey
			mPath.reset();
			canvas.drawRect(AppShared.DetectionAreaOT, BoxPaint);
			mRect.height();
			// Children are drawn after the backdrop and box, so they appear on top.
			super.dispatchDraw(canvas); // must call after draw
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Every child gets this view's whole rectangle, so the children overlap.
	 */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.layout(l, t, r, b);
        }
	}
	
	@Override protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// Invalidating inside onDraw keeps the view redrawing continuously.
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always true, so the follow-up ACTION_MOVE and ACTION_UP events are delivered.
		boolean retValue = true;
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	// Only a touch-down strictly inside the box starts a drag and turns the box orange.
	    	mBoxTouched = TouchedInBoxArea(X, Y);
	    	if (mBoxTouched) {
	    		lastX = X;
	    		lastY = Y;
				BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    		BoxPaint.setColor(0xAFCD3500);
	    	} else {
	    		lastX = -1;
	    		lastY = -1;
	    	}
	        break;
	    // Left and top are clamped to 0 by moving only that edge; right and bottom are clamped to
	    // the display only when gDegrees is nonzero.
	    case MotionEvent.ACTION_UP:
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    	BoxPaint.setColor(0XAFFFFFFF);
	    	if (AppShared.DetectionAreaOT.left < 0) {
	    		AppShared.DetectionAreaOT.left = 0;
	    	}
	    	if (AppShared.DetectionAreaOT.right > AppShared.gDisplay.getWidth() && 0 != AppShared.gDegrees) {
	    		AppShared.DetectionAreaOT.right =  AppShared.gDisplay.getWidth();
	    	}
	    	if (AppShared.DetectionAreaOT.top < 0) {
	    		AppShared.DetectionAreaOT.top = 0;
	    	}
	    	if (AppShared.DetectionAreaOT.bottom > AppShared.gDisplay.getHeight() && 0 != AppShared.gDegrees) {
	    		AppShared.DetectionAreaOT.bottom = AppShared.gDisplay.getHeight();
	    	}
	    	// force size to be changed & trigger to save
	    	if (mBoxTouched) {
		    	// The first UpdateUI saves and applies the shifted rectangle; the second
		    	// overwrites both with the real one.
		    	AppShared.DetectionAreaOT.left--; // force to be moved minus location
		    	UpdateUI();
		    	AppShared.DetectionAreaOT.left++;
		    	UpdateUI();
	    	}
	    	mBoxTouched = false;
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	if (!mBoxTouched) break;
	    	int moveX = X - lastX;
	    	int moveY = Y - lastY;
    		// A step that would push any edge off the display is ignored and the baseline is kept,
    		// so the next delta adds to it.
    		if (AppShared.DetectionAreaOT.left + moveX < 0 
    			|| AppShared.DetectionAreaOT.right + moveX > AppShared.gDisplay.getWidth()
    			|| AppShared.DetectionAreaOT.top + moveY < 0
    			|| AppShared.DetectionAreaOT.bottom + moveY > AppShared.gDisplay.getHeight()) {
    			// out of display bounds: nothing  
	    	} else {
	    		// just move  
	    		AppShared.DetectionAreaOT.left += moveX; 
	    		AppShared.DetectionAreaOT.right += moveX;
	    		AppShared.DetectionAreaOT.top += moveY; 
	    		AppShared.DetectionAreaOT.bottom += moveY;
			    // The baseline moves only after a step is applied.
			    lastX = X;
			    lastY = Y;
	    	}
	        break;
		}
		invalidate();
		return(retValue);
	}
	
	/**
	 * Saves through AppShared.gContext whatever the host is, then relayouts only when the host is
	 * AppOnTop.
	 */
	private void UpdateUI() {
		// Save result
		Util.SavePreferenceSetting(AppShared.gContext
			, "pref_ot_location_key"
			, Util.GetLocationSizePreferenceString(AppShared.DetectionAreaOT));
		
		if (mContext instanceof AppOnTop) {
			AppOnTop.ResetOnTopSizeLoc();
		} 
	}
	/**
	 * Strict comparisons exclude the edges, and an exception gives false.
	 */
	private boolean TouchedInBoxArea(int x, int y) {
		boolean retValue = false;
		try {
	    	if (x > AppShared.DetectionAreaOT.left 
	    		&& x < AppShared.DetectionAreaOT.right
	    		&& y > AppShared.DetectionAreaOT.top
	    		&& y < AppShared.DetectionAreaOT.bottom) {
	    		retValue = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
	/**
	 * Hits an ArrowWidth square inside the bottom-right corner: with right 300, bottom 200 and
	 * width 45, x in 256..299 and y in 156..199.
	 */
	private boolean TouchedInArrow(int x, int y) {
		boolean retValue = false;
		try {
	    	if (x > AppShared.DetectionAreaOT.right-ArrowWidth
	    		&& x < AppShared.DetectionAreaOT.right
	    		&& y > AppShared.DetectionAreaOT.bottom-ArrowWidth
	    		&& y < AppShared.DetectionAreaOT.bottom) {
	    		retValue = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

}
