/*
 * Draws a translucent box at the shared rectangle AppShared.DetectionArea and lets the user drag
 * the box to move it, or drag a triangle in its bottom-right corner to resize it, for the screen
 * element picked by AppShared.MoveSizeMode. Touch handling edits the shared rectangle in place,
 * and dispatchDraw paints it, plus the triangle in modes that allow resizing, beneath the
 * children. On release the rectangle is clamped to the display, and UpdateUI passes the new bounds
 * to the matching layout routine of the hosting AppMain2 or AppPlay screen. InitDetectionArea or
 * SetDetectionArea must set the rectangle before the view is touched, because onTouchEvent reads
 * it with no null check.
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

/**
 * All state below except the context is static, so every instance shares one set of paints, one
 * path and one drag state, while each instance keeps its own context.
 */
public class AreaDetectorView extends LinearLayout {
	/**
	 * Per-instance host; UpdateUI tests its type to choose which screen's layout routines to call.
	 */
	private Context mContext = null;
	/**
	 * Shared box paint; ACTION_DOWN swaps its color to a grey highlight and ACTION_UP restores the
	 * idle color.
	 */
	private static Paint BoxPaint = null;
	private static Paint TextPaint = null;
	private static Paint ArrowPaint = null;
	/**
	 * Reused for the corner triangle; it is reset and rebuilt on every draw.
	 */
	private static Path  mPath = null;
	private static Rect mRect = null;

	/**
	 * lastX and lastY hold the touch point of the last accepted step, so each ACTION_MOVE becomes
	 * a delta; a touch-down outside the box sets both to -1.
	 */
	private static int lastX;
	private static int lastY = 0;
	/**
	 * True from a touch-down inside the box until ACTION_UP; moves are ignored and no UI update
	 * runs while it is false.
	 */
	private static boolean mBoxTouched = false;
	/**
	 * True when the touch-down also hit the corner square, which turns moves into resizes instead
	 * of translations.
	 */
	private static boolean mArrowTouched = false;
	/**
	 * Side of the triangle and of its hit square, in pixels; in the layout editor it stays 0.
	 */
	private static int ArrowWidth = 0; // 30 dp
	
	public AreaDetectorView(Context context) {
        super(context);
        mContext = context;
        // The layout editor preview skips the dp-to-pixel conversion.
        if (!this.getRootView().isInEditMode()) {
        	ArrowWidth = Util.GetDisplayPixel(context, 30);
        }
        // Paints are created only once, so a later instance keeps their current colors and only
        // the path is reset.
        AreaDetectorView.InitMemberVariables();
        // A ViewGroup skips its own drawing by default; clearing this flag lets the draw callbacks
        // run.
        this.setWillNotDraw(false);
	}

	/**
	 * Same setup as the one-argument constructor, used when the view is inflated from XML.
	 */
	public AreaDetectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        if (!this.getRootView().isInEditMode()) {
        	ArrowWidth = Util.GetDisplayPixel(context, 30);
        }
        AreaDetectorView.InitMemberVariables();
        this.setWillNotDraw(false);
	}
	
	public static void InitMemberVariables() {
		if (BoxPaint == null) {
			BoxPaint = new Paint();
			BoxPaint.setAntiAlias(true);
			BoxPaint.setStrokeWidth(2f);
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// ACTION_UP restores this idle color, so change both together.
			BoxPaint.setColor(0x5AFFFFFF);
		}
		if (ArrowPaint == null) {
			ArrowPaint = new Paint();
			ArrowPaint.setAntiAlias(true);
			// ACTION_UP restores this idle handle color as well.
			ArrowPaint.setColor(0xAFCC0000);
			ArrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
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
	 * Places a DetectorWidth by DetectorHeight box at the top-left corner (0, 0), replacing the
	 * shared Rect with a new object.
	 */
	public static void InitDetectionArea() {
		try {
			AppShared.DetectionArea =  new Rect(0, 0, 0+AppShared.DetectorWidth, 0+AppShared.DetectorHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rect takes left, top, right, bottom, so the right and bottom edges are x + w and y + h.
	 */
	public static void SetDetectionArea(int x, int y, int w, int h) {
		// Example: (10, 20, 100, 50) gives left 10, top 20, right 110, bottom 70.
		try {
			AppShared.DetectionArea =  new Rect(x, y, x + w, y + h);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private void DrawAreaBox(Canvas canvas) {
	}

	@Override 
	protected void dispatchDraw(Canvas canvas) {
		// The box and triangle are drawn here before super.dispatchDraw, so the child views are
		// painted on top of them.
		try {
			// In the editor preview the shared rectangle is not set up, so only the children are
			// drawn.
			if (this.getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
				return;
			}
			// Drawing full transparency over the canvas leaves it unchanged, so whatever lies
			// behind the view shows around the box.
			canvas.drawColor(0x00000000);// Transparent
			// Without this reset the new triangle would be added to the previous frame's path.
			mPath.reset();
			canvas.drawRect(AppShared.DetectionArea, BoxPaint);
			// Only these modes show a resize triangle; UpdateUI treats mode 0 as the digital
			// speedometer. The triangle has its right angle at the bottom-right corner: with right
			// 300, bottom 200 and ArrowWidth 45 the points are (255,200), (300,155) and (300,200).
			if (AppShared.MoveSizeMode == AppShared.MOVESIZE_MAP || AppShared.MoveSizeMode == AppShared.MOVESIZE_SPEEDO || AppShared.MoveSizeMode == 0) {
				// Draw Arrow
				mPath.moveTo(AppShared.DetectionArea.right-ArrowWidth, AppShared.DetectionArea.bottom);
				mPath.lineTo(AppShared.DetectionArea.right, AppShared.DetectionArea.bottom-ArrowWidth);
				mPath.lineTo(AppShared.DetectionArea.right, AppShared.DetectionArea.bottom);
				mPath.lineTo(AppShared.DetectionArea.right-ArrowWidth, AppShared.DetectionArea.bottom);
				mPath.close();
				canvas.drawPath(mPath, ArrowPaint); 
			}
			mRect.height();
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
	 * Every child gets the same rectangle this view received, so the children overlap instead of
	 * being laid out in a row.
	 */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.layout(l, t, r, b);
        }
	}
	
	/**
	 * Calling invalidate from onDraw schedules another frame after each one, so the view keeps
	 * redrawing and shows any change to the shared rectangle.
	 */
	@Override protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = true;
		// Coordinates are relative to this view and truncated to whole pixels.
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	mBoxTouched = TouchedInBoxArea(X, Y);
	    	if (mBoxTouched) {
	    		lastX = X;
	    		lastY = Y;
				BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    		BoxPaint.setColor(0xAF808080);
				// The handle is hit-tested only in modes that draw it; in every other mode a drag
				// can only move the box.
				if (AppShared.MoveSizeMode == AppShared.MOVESIZE_MAP || AppShared.MoveSizeMode == AppShared.MOVESIZE_SPEEDO || AppShared.MoveSizeMode == 0) {
					mArrowTouched = TouchedInArrow(X, Y);
					if (mArrowTouched) ArrowPaint.setColor(0XAFFFFFFF);
				} else {
					mArrowTouched = false;
				}
	    	} else {
	    		lastX = -1;
	    		lastY = -1;
	    	}
	        break;
	    // Restores the idle colors, then clamps. The left and top clamps change only that one
	    // edge, so the box shrinks instead of shifting: left -10 with right 90 becomes left 0,
	    // width 90. The right and bottom clamps apply only when gDegrees is nonzero.
	    case MotionEvent.ACTION_UP:
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    	BoxPaint.setColor(0x5AFFFFFF);
			ArrowPaint.setColor(0xAFCC0000);
	    	if (AppShared.DetectionArea.left < 0) {
	    		AppShared.DetectionArea.left = 0;
	    	}
	    	if (AppShared.DetectionArea.right > AppShared.DisplayWidth && 0 != AppShared.gDegrees) {
	    		AppShared.DetectionArea.right =  AppShared.DisplayWidth;
	    	}
	    	if (AppShared.DetectionArea.top < 0) {
	    		AppShared.DetectionArea.top = 0;
	    	}
	    	if (AppShared.DetectionArea.bottom > AppShared.DisplayHeight && 0 != AppShared.gDegrees) {
	    		AppShared.DetectionArea.bottom = AppShared.DisplayHeight;
	    	}
	    	// force size to be changed & update UI
	    	if (mBoxTouched) {
		    	// UpdateUI runs once with left one pixel smaller and once with the real bounds, so
		    	// the target always sees a change; the rectangle ends as it was before the shift.
		    	AppShared.DetectionArea.left--; // force to be moved minus location
		    	UpdateUI();
		    	AppShared.DetectionArea.left++;
		    	UpdateUI();
	    	}
	    	// Cleared on every release, even one that started outside the box, so the next gesture
	    	// starts fresh.
	    	mBoxTouched = false;
	    	mArrowTouched = false;
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	if (!mBoxTouched) break;
	    	// Example: last point (100,100) and current (112,95) give moveX 12, moveY -5.
	    	int moveX = X - lastX;
	    	int moveY = Y - lastY;
    		if (!mArrowTouched) {
		    	// A translation that would push any edge off the display is dropped whole, and the
		    	// break skips the lastX/lastY update, so the next delta still counts from the old
		    	// point.
		    	if (AppShared.DetectionArea.left + moveX < 0 
		    		|| AppShared.DetectionArea.right + moveX > AppShared.DisplayWidth
		    		|| AppShared.DetectionArea.top + moveY < 0
		    		|| AppShared.DetectionArea.bottom + moveY > AppShared.DisplayHeight)
		    		break;
	    	}
	    	if (mArrowTouched) {
	    		// Resizing uses the larger signed delta for both edges, so width and height grow
	    		// by the same amount: (12, -5) gives 12, and (-3, -8) gives -3.
	    		int move = (moveX > moveY) ? moveX : moveY;
		    	// Growth past the right or bottom of the display is rejected outright, not
		    	// trimmed.
		    	if (AppShared.DetectionArea.right + move > AppShared.DisplayWidth
		    		|| AppShared.DetectionArea.bottom + move > AppShared.DisplayHeight)
		    		break;
		    	if (AppShared.DetectionArea.width() + moveX < ArrowWidth*2) {
		    	}
		    	if (AppShared.DetectionArea.height() + moveY < ArrowWidth*2) {
		    	}
		    	// Width is held between 90 dp and 220 dp and height kept at 60 dp or more; the
		    	// minimum checks run last, so they win over the maximum. If 220 dp is 330 px and
		    	// the width is 300, a move of 50 becomes 30.
		    	if (AppShared.MoveSizeMode == 0) {
		    		// limit maxmum size of DigiSpeedo
			    	if (AppShared.DetectionArea.width() + move > Util.GetDisplayPixel(getContext(), 220)) {
			    		move = Util.GetDisplayPixel(getContext(), 220)-AppShared.DetectionArea.width();
			    	}
			    	// limit minimum size of DigiSpeedo
			    	if (AppShared.DetectionArea.width() + move < Util.GetDisplayPixel(getContext(), 90)) {
			    		move = Util.GetDisplayPixel(getContext(), 90)-AppShared.DetectionArea.width();
			    	}
			    	if (AppShared.DetectionArea.height() + move < Util.GetDisplayPixel(getContext(), 60)) {
			    		move = Util.GetDisplayPixel(getContext(), 60)-AppShared.DetectionArea.height();
			    	}
		    	} else if ((AppShared.MoveSizeMode == AppShared.MOVESIZE_SPEEDO || AppShared.MoveSizeMode == AppShared.MOVESIZE_MAP) && AppShared.gDegrees == 0) {
			    	// limit maxmum size of speedometer and map
			    	if (AppShared.DetectionArea.width() + move > AppShared.DisplayWidth*4/5) {
			    		move = AppShared.DisplayWidth*4/5-AppShared.DetectionArea.width();
			    	}
			    	// limit minimum size of speedometer and map
			    	if (AppShared.DetectionArea.width() + move < Util.GetDisplayPixel(getContext(), 120)) {
			    		move = Util.GetDisplayPixel(getContext(), 120)-AppShared.DetectionArea.width();
			    	}
			    	// limit minimum size of speedometer and map
			    	if (AppShared.DetectionArea.height() + move < Util.GetDisplayPixel(getContext(), 120)) {
			    		move = Util.GetDisplayPixel(getContext(), 120)-AppShared.DetectionArea.height();
			    	}
		    	} else {
			    	// limit maxmum size
			    	if (AppShared.DetectionArea.width() + move > AppShared.DisplayWidth/2) {
			    		move = AppShared.DisplayWidth/2-AppShared.DetectionArea.width();
			    	}
			    	// limit minimum size
			    	if (AppShared.DetectionArea.width() + move < Util.GetDisplayPixel(getContext(), 120)) {
			    		move = Util.GetDisplayPixel(getContext(), 120)-AppShared.DetectionArea.width();
			    	}
			    	// limit minimum size
			    	if (AppShared.DetectionArea.height() + move < Util.GetDisplayPixel(getContext(), 120)) {
			    		move = Util.GetDisplayPixel(getContext(), 120)-AppShared.DetectionArea.height();
			    	}
		    	}
	    		// The top-left corner stays fixed while the right and bottom edges move.
	    		AppShared.DetectionArea.right += move; 
	    		AppShared.DetectionArea.bottom += move;
	    	} else {
		    	// Translation shifts all four edges, so the size is kept.
		    	AppShared.DetectionArea.left += moveX; 
		    	AppShared.DetectionArea.right += moveX;
		    	AppShared.DetectionArea.top += moveY; 
		    	AppShared.DetectionArea.bottom += moveY;
	    	}
		    // The baseline moves only after an accepted step.
		    lastX = X;
		    lastY = Y;
	        break;
		}
		invalidate();
		return(retValue);
	}
	
	/**
	 * Picks the layout routine from the host type and MoveSizeMode. AppPlay has no branch for
	 * status, record button or camera view, so those modes do nothing there, while map updates two
	 * views.
	 */
	private void UpdateUI() {
		if (mContext instanceof AppMain2) {
			if (AppShared.MoveSizeMode == AppShared.MOVESIZE_STATUS) {
				AppMain2.ResetLocationSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_RECBUTTON) {
				AppMain2.ResetRecButtonSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_CAMERAVIEW) {
				AppMain2.ResetCameraViewSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_SPEEDO) {
				AppMain2.ResetSpeedoSizeLoc(true);
			} else if (AppShared.MoveSizeMode == 0) {
				AppMain2.ResetSpeedoSizeLocDigi(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_MAP) {
				AppMain2.ResetMapSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_ZOOM) {
				AppMain2.ResetZoomSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_TIME) {
				AppMain2.ResetTimeSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_ALTDIR) {
				AppMain2.ResetAltDirSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_SETTING) {
				AppMain2.ResetSettingSizeLoc(true);
			}
		} else if (mContext instanceof AppPlay) {
			if (AppShared.MoveSizeMode == AppShared.MOVESIZE_SPEEDO) {
				UiSpeedAnalog.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == 0) {
				UiSpeedDigi.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_MAP) {
				UiMapCompass.SetUiSizeLoc(true);
				UiMapTranslucent.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_ZOOM) {
				UiZoomButton.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_TIME) {
				UiTime.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_ALTDIR) {
				UiAltDir.SetUiSizeLoc(true);
			} else if (AppShared.MoveSizeMode == AppShared.MOVESIZE_SETTING) {
				UiSetting.SetUiSizeLoc(true);
			}
		}
	}
	/**
	 * Strict comparisons leave out the edge pixels, so a box with zero width or height is never
	 * hit; an exception, such as a null rectangle, gives false.
	 */
	private boolean TouchedInBoxArea(int x, int y) {
		boolean retValue = false;
		try {
	    	if (x > AppShared.DetectionArea.left 
	    		&& x < AppShared.DetectionArea.right
	    		&& y > AppShared.DetectionArea.top
	    		&& y < AppShared.DetectionArea.bottom) {
	    		retValue = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
	/**
	 * Hits an ArrowWidth square at the bottom-right corner. It covers the drawn triangle and the
	 * empty half above it: with right 300, bottom 200 and width 45, x must lie in 256..299 and y
	 * in 156..199.
	 */
	private boolean TouchedInArrow(int x, int y) {
		boolean retValue = false;
		try {
	    	if (x > AppShared.DetectionArea.right-ArrowWidth
	    		&& x < AppShared.DetectionArea.right
	    		&& y > AppShared.DetectionArea.bottom-ArrowWidth
	    		&& y < AppShared.DetectionArea.bottom) {
	    		retValue = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

}
