/*
 * Draws a half-circle gauge that shows either engine RPM or temperature from the shared OBD data
 * object, with the value as text in the middle. onMeasure records the view size and calls Init,
 * which builds the paints and scales stroke widths and text size from that size. dispatchDraw
 * paints the gauge under the child views, and onDraw asks for another frame each time, so every
 * frame rereads Shared.gObdData. SetMode chooses the reading: "rpm" in any letter case means RPM,
 * and any other string means temperature.
 */
package com.velleren.dashboardcam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.velleren.dashboardcam.appx.Shared;

public class UiGuageView extends LinearLayout {
	private static final String TAG = "UiRpmView";
	
	private Context mContext;
	private Paint PaintBorder;
	private Paint PaintCenter;
	private Paint PaintText;	
	private int textSize;
	
	
	private int ColorText = Color.argb(255, 204, 204, 204);
    private int ColorLine = Color.RED;
    private int ColorCircle = Color.argb(255, 204, 204, 204);
    private int ColorWhite = Color.WHITE;
	
     
    /**
     * These defaults do not survive, because Init overwrites both stroke widths from Width.
     */
    private float BorderStrokeWidth = 8;
    private float CenterStrokeWidth = 8;
    private float LineStrokeWidth = 2;

    
	/**
	 * Set from onMeasure and onSizeChanged, and read by Init and by the drawing code.
	 */
	public int Width;
    public int Height;
    
    private Rect BoxRect = null;
    private int BoxWidth = Width;
    private int BoxHeight = Height;
    private int BoxWidthMargin = 0;
    private int BoxHeightMargin = 0;
    
    private float xOrigin = BoxWidthMargin;
    private float yOrigin = BoxHeight + BoxHeightMargin;
    private float xOrigin2 = BoxWidth;
    private float yOrigin2 = BoxHeight + BoxHeightMargin;
    
    private Display display;
    /**
     * Compared case-insensitively against "rpm" in three places, so every mode other than "rpm"
     * draws temperature.
     */
    private String mMode = "rpm";
    private String mValue = "0";
	
	
    public UiGuageView(Context context) {
		super(context);
		// A LinearLayout skips its own drawing unless this flag is cleared, and the gauge is drawn
		// in dispatchDraw.
		setWillNotDraw(false);
		mContext = context;
		// Width is still 0 here, so the stroke widths are 0 until onMeasure runs Init again with
		// the real size.
		Init();
		
	}

	public UiGuageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setWillNotDraw(false);
	    mContext = context;
	    Init();
	}

	public void SetMode(String mode) {
		// No redraw is requested here; the new mode shows on the next frame.
		mMode = mode;
	}
	
	/**
	 * Any exception while reading the shared data gives "0" rather than failing the frame.
	 */
	private String getValueString() {
		try {
			if (mMode.equalsIgnoreCase("rpm")) {
				mValue = String.valueOf(Shared.gObdData.Rpm);
			} else {
				mValue = String.valueOf(Shared.gObdData.Temperature);
			}
		} catch (Exception e) {
			mValue = "0";
		}
		return mValue;
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Init is not rerun here; stroke widths and text size are recalculated only from
        // onMeasure.
        Width = w; 
        Height = h;
    }	
	
	private void Init() {
		try {
			// Integer division: a view 400 wide gives a 10 px border and a 13 px hub stroke.
			BorderStrokeWidth = Width/40;
			CenterStrokeWidth = Width/30;
			
			PaintBorder = new Paint();
			PaintBorder.setAntiAlias(true);
			PaintBorder.setDither(true);
			PaintBorder.setColor(ColorCircle);
			PaintBorder.setStyle(Paint.Style.STROKE);
			PaintBorder.setStrokeWidth(BorderStrokeWidth);
			
			PaintCenter = new Paint();
			PaintCenter.setAntiAlias(true);
			PaintCenter.setDither(true);
			PaintCenter.setColor(ColorCircle);
			PaintCenter.setStyle(Paint.Style.FILL);
			PaintCenter.setStrokeWidth(CenterStrokeWidth);
			
			textSize = 36;
			// Gauges narrower than 120 px use 24 px text instead of 36 px.
			if(Width < 120) textSize = 24;
			PaintText = new Paint();
			PaintText.setColor(ColorText);
			PaintText.setAntiAlias(true);
			PaintText.setDither(true);
			PaintText.setTextSize(textSize);
			PaintText.setTextAlign(Paint.Align.CENTER);
			PaintText.setFakeBoldText(true);
			PaintText.setStyle(Paint.Style.FILL);

			BoxWidth = Width;
			BoxHeight = Height;
			BoxWidthMargin = 0;
			BoxHeightMargin = 0;

			// Reused in DrawCircle as the output rectangle for getTextBounds.
			BoxRect = new Rect(0, 0, Width, Height);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Reset() {
		Init();
	}
	
	public void invalidate() {
	    super.invalidate();
	}	

	@Override
	protected void onDraw(Canvas canvas) {
	    try {
	    	super.onDraw(canvas);
	        // Invalidating inside onDraw schedules the next frame at once, so the gauge redraws
	        // continuously and picks up new readings.
	        invalidate();
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Layout previews skip the gauge, which would read live shared data, and draw only the
			// children.
			if (this.getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
			} else {
				DrawCircle(canvas);
				super.dispatchDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
    /**
     * Maps the reading onto 0 to 180 degrees; the full scale is 9000 for RPM and 180 for
     * temperature.
     */
    private float getSwipeAngle() {
    	float swipeAngle = 0;
    	
		try {
			int valueMax = 0;
			int value = 0;
			
			if (mMode.equalsIgnoreCase("rpm")) {
				valueMax = 9000;
			} else {
				valueMax = 180;
			}
			
			if (mMode.equalsIgnoreCase("rpm")) {
				value = Shared.gObdData.Rpm;
			} else {
				value = Shared.gObdData.Temperature;
			}
			
			if (value >= valueMax) {
				swipeAngle = 180;
			} else {
				// Integer math, so RPM 4500 gives 4500*180/9000 = 90 and temperature 45 gives 45.
				// Any value at or above the maximum is clamped to 180.
				swipeAngle = value*180/valueMax; 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	return swipeAngle;
    }

    private void DrawCircle(Canvas canvas) {
        try {
    		// Paired with the restore at the end so that no canvas state leaks into the children
    		// drawn after this.
    		canvas.save(Canvas.MATRIX_SAVE_FLAG);
    		
    		float swipeAngle = 0;
    		swipeAngle = this.getSwipeAngle();
    		
    		PaintCenter.setColor(Color.argb(255, 48, 48, 48));
    		PaintCenter.setStyle(Paint.Style.FILL);
        	// The oval is twice the view height, so only its top half is visible; starting at 180
        	// degrees and sweeping 180 fills that half as a dark background.
        	canvas.drawArc(new RectF(0 + BorderStrokeWidth, 0 + BorderStrokeWidth, Width - (BorderStrokeWidth*2), Height*2 - (BorderStrokeWidth*2)), 180, 180, true, PaintCenter);
    		
        	if (mMode.equalsIgnoreCase("rpm")) {
        		// Colour bands: up to 50 degrees light orange, up to 120 a deeper orange, red
        		// above that. For example, 3000 RPM gives 60 degrees, so deeper orange.
        		if (swipeAngle <= 50) {
        			PaintCenter.setColor(Color.rgb(255, 144, 0)); //Orange
        		} else if (swipeAngle > 50 && swipeAngle <= 120) {
        			PaintCenter.setColor(Color.rgb(255, 100, 0)); //Orange
        		} else {
        			PaintCenter.setColor(Color.RED);
        		}
        	} else {
        		if (swipeAngle <= 50) {
        			PaintCenter.setColor(Color.rgb(255, 144, 0)); //Orange
        		} else if (swipeAngle > 50 && swipeAngle <= 120) {
        			PaintCenter.setColor(Color.rgb(255, 100, 0)); //Orange
        		} else {
        			PaintCenter.setColor(Color.RED);
        		}
        	}
        	PaintCenter.setStyle(Paint.Style.FILL);
        	canvas.drawArc(new RectF(0 + BorderStrokeWidth, 0 + BorderStrokeWidth, Width - (BorderStrokeWidth*2), Height*2 - (BorderStrokeWidth*2)), 180, swipeAngle, true, PaintCenter);
        	
    		// The stroked outline goes last so that it covers the edge of the coloured wedge.
    		canvas.drawArc(new RectF(0 + BorderStrokeWidth, 0 + BorderStrokeWidth, Width - (BorderStrokeWidth*2), Height*2 - (BorderStrokeWidth*2)), 180, 180, true, PaintBorder);

    		//draw center hub
    		PaintCenter.setColor(ColorCircle);
    		// The x value (Width - border)/2 is the horizontal centre of the arc's oval, so the
    		// hub sits under the arc's pivot.
    		canvas.drawCircle((Width/2)-(BorderStrokeWidth / 2), (Height-BorderStrokeWidth), (Width/10), PaintCenter);

    		//draw value
    		mValue = getValueString();
    		// Measures the text into BoxRect so its height can be used to place the baseline.
    		PaintText.getTextBounds(mValue, 0, mValue.length(), BoxRect);
    		
        	int x = (int) ((Width/2) - (BorderStrokeWidth / 2));
        	// Dropping the baseline by a third of the text height roughly centres the digits on
        	// the half-height line.
        	int y = (int) (Height/2 + (BoxRect.height() / 3));
        	
        	canvas.drawText(mValue, x, y, PaintText);		
    		
    		
    		canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	    // Uses the full size offered by the parent for either measure mode, then rebuilds the
	    // paints for that size.
	    final int width = MeasureSpec.getSize(widthMeasureSpec);
	    final int height = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(width, height);

	    Width = width; 
	    Height = height;

	    Init();
	}	
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }	
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int i = 0;
     
        final int count = getChildCount();
        // Every child gets the full local bounds of this view.
        for (i = 0; i < count; i++) {
	      final View child = getChildAt(i);
	      child.layout(0, 0, r - l, b - t);
	    } 
        
        if(changed) {
        	if(r == Width && b != Height)
        	{
        	}
        }
    }    
}
