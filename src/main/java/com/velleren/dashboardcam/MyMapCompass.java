/*
 * Draws a round compass dial as a LinearLayout, turned against an azimuth passed in through
 * UpdateRotation, which stores it and invalidates so dispatchDraw repaints. The dial bitmaps,
 * paints, path, rect and cached size are static, so every instance shares them, and the last
 * constructor or SetCompassSkin call picks the skin for all. Each draw first runs
 * ResetMemberValues to create missing shared objects and re-read the size. It then paints either a
 * skin bitmap clipped to a circle or, for skin -1, a ring with four coloured edge triangles and N,
 * E, S, W letters. When AppShared.MapSquare is set, only the children are drawn.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressWarnings("unused")
public class MyMapCompass extends LinearLayout {
	public static Typeface lcd = null;
	/**
	 * Ring paint shared by all instances; SetCompassSkin rebuilds it, and ResetMemberValues
	 * creates it if it is still null.
	 */
	public static Paint compassPaint = null;
	
	private Context context;
    private Resources mRes;
    private boolean compassOn;
	private float azimuth;
	
	private static final String DIR_N = "N";
	private static final String DIR_E = "E";
	private static final String DIR_S = "S";
	private static final String DIR_W = "W";

	private static Bitmap mCompass, mCompassNum, mCompassPlain, mCompassSimple;
	private static Paint arrowPaint = null, txtPaint = null;
	private static Path mPath = null;
	private static int mCompassColor;
    /**
     * Cached view size, which stays zero until layout has run, so ResetMemberValues re-reads it
     * before every draw.
     */
    private static int width = 0;
    private static int height = 0;
	private static float rot_fix = 0;
	private static Rect rect = null;

	public MyMapCompass(Context context) {
		super(context);
		this.context = context;
		mRes = getResources();
		BitmapFactory.Options bo = AppShared.GetNewBitmapOptions(-1);
		// All three skins are decoded on every construction into static fields, replacing the
		// bitmaps any earlier instance loaded.
		mCompassNum = BitmapFactory.decodeResource(mRes, R.drawable.compass, bo);
		mCompassSimple = BitmapFactory.decodeResource(mRes, R.drawable.compass_simple, bo);
		mCompassPlain = BitmapFactory.decodeResource(mRes, R.drawable.compass_plain, bo);
		if (!AppShared.MapSquare) SetCompassSkin();
		if (lcd == null) {
			lcd = Typeface.createFromAsset(getRootView().getContext().getApplicationContext().getAssets(), "fonts/lcd2b.ttf");
		}
        width = this.getWidth(); height = this.getHeight();
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
	}

	public MyMapCompass(Context context, AttributeSet attrs) {
		super(context, attrs);
        // The layout editor preview skips all resource and font loading, and dispatchDraw draws
        // nothing in edit mode.
        if (!this.getRootView().isInEditMode()) {
		    this.context = context;
		    mRes = getResources();
		    BitmapFactory.Options bo = AppShared.GetNewBitmapOptions(-1);
		    mCompassNum = BitmapFactory.decodeResource(mRes, R.drawable.compass, bo);
		    mCompassSimple = BitmapFactory.decodeResource(mRes, R.drawable.compass_simple, bo);
		    mCompassPlain = BitmapFactory.decodeResource(mRes, R.drawable.compass_plain, bo);
		    if (!AppShared.MapSquare) 
		    	SetCompassSkin();
		    if (lcd == null) {
        		lcd = Typeface.createFromAsset(getRootView().getContext().getApplicationContext().getAssets(), "fonts/lcd2b.ttf");
		    }
            width = this.getWidth(); height = this.getHeight();
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            }
        }
	}

	/**
	 * Skin 1 picks the numbered dial, 2 the simple one, and any other value, including -1, the
	 * plain one. The ring stroke is 25 px for -1 and 6 px otherwise, in a translucent dark grey.
	 */
	public void SetCompassSkin() { 
        if (AppShared.CompassSkin == 1)
        	mCompass = mCompassNum;
        else if (AppShared.CompassSkin == 2)
        	mCompass = mCompassSimple;
        else
        	mCompass = mCompassPlain;
		compassPaint = new Paint(); compassPaint.setAntiAlias(true);
		if (AppShared.CompassSkin == -1) compassPaint.setStrokeWidth(25f);
		else compassPaint.setStrokeWidth(6f);
        compassPaint.setStyle(Paint.Style.STROKE); compassPaint.setARGB(75, 40, 40, 40);
	}
	
	/**
	 * Returns a mutable ARGB_8888 copy with each pixel's hue shifted and leaves the source
	 * unchanged; an exception partway through leaves the remaining pixels unshifted.
	 */
	private Bitmap adjustedHue(Bitmap source, int degrees){
		
		 Bitmap sourceBitmap = source;
		 Bitmap newBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888,true);
		 try{
		  for(int i =0; i<newBitmap.getWidth(); i++){
		   for(int j=0; j<newBitmap.getHeight(); j++){
		     int pixel = (hueChange(newBitmap.getPixel(i, j), degrees));
		    newBitmap.setPixel(i, j, pixel);
		   }
		  }
		 } catch (Exception e){
		  e.printStackTrace();
		 }

		 return newBitmap;
		}

		/**
		 * Wraps the shifted hue with % 360, so hue 350 shifted by 30 gives 380 % 360 = 20;
		 * saturation, value and the original alpha are kept.
		 */
		private int hueChange(int startPixel, int degrees){
		 float[] hsv = new float[3];
		 try {
		  Color.colorToHSV(startPixel, hsv);
		  hsv[0] = hsv[0] + degrees;
		  hsv[0] = hsv[0] % 360f;
		 } catch (Exception e){
		  e.printStackTrace();
		 }
		 return Color.HSVToColor(Color.alpha(startPixel) , hsv);
	}
	
	/**
	 * Runs at the start of every non-square draw. The path is reused across draws, so it is
	 * emptied here to stop earlier circles and triangles from adding up.
	 */
	public void ResetMemberValues() {
		if (mCompass == null) SetCompassSkin();
		if (compassPaint == null) {
			compassPaint = new Paint(); compassPaint.setAntiAlias(true);
			if (AppShared.CompassSkin == -1) compassPaint.setStrokeWidth(25f);
			else compassPaint.setStrokeWidth(6f);
			compassPaint.setStyle(Paint.Style.STROKE); compassPaint.setARGB(75, 40, 40, 40);
		}
		if (arrowPaint == null) {
			arrowPaint = new Paint(); arrowPaint.setAntiAlias(true);
			arrowPaint.setStyle(Paint.Style.FILL);
		}
		if (txtPaint == null) {
			txtPaint = new Paint();
			txtPaint.setColor(Color.BLACK);
			txtPaint.setTextSize(24);
			txtPaint.setStyle(Paint.Style.FILL);
		}
		if (mPath == null) mPath = new Path();
		else mPath.reset();
		if (rect == null) rect = new Rect();
        width = this.getWidth(); height = this.getHeight();
	}
	
    @Override protected void dispatchDraw(Canvas canvas) {
        if (!this.getRootView().isInEditMode()) {
            if (AppShared.MapSquare) { super.dispatchDraw(canvas); }
            else {
		    	ResetMemberValues();
			    canvas.save();
			    // Skin -1 draws a ring of radius width/2 - 12 with the 25 px stroke. For width 200
			    // the ring spans radius 75.5 to 100.5, so it stays inside the view. Other skins
			    // instead clip everything after this point to the inscribed circle.
			    if (AppShared.CompassSkin == -1) 
			    	canvas.drawCircle(((float)width/2f), ((float)height/2f), ((float)width/2f)-12, compassPaint);
			    else {
			    	mPath.addCircle(((float)width/2f), ((float)height/2f), ((float)width/2f), Path.Direction.CW);
			    	canvas.clipPath(mPath);
			    }
	    		if (compassOn || (!compassOn)) {
	                if (compassOn) {
	                    // Rotating by -azimuth around the centre turns the dial against the
	                    // heading: with azimuth 90, the N mark at the top ends on the left edge.
	                    canvas.rotate(-azimuth-rot_fix, width*0.5f, height*0.5f);
	                } else {
	                    canvas.rotate(-azimuth, width*0.5f, height*0.5f);
	                }
	        		if (AppShared.CompassSkin != -1) {
			    		// The skin bitmap is stretched over the whole view and the ring is drawn
			    		// on its rim, both under the rotation.
			    		if (mCompass != null)
			    			canvas.drawBitmap(mCompass, null, new Rect(0, 0, width, height), null);
	                    canvas.drawCircle(width / 2, height / 2, width / 2, compassPaint);
		    		} else {
		    			// no skin: draw a triangle on each edge, then the direction letters
		    			arrowPaint.setColor(0xafcc0000);
		    			// Each triangle's tip touches an edge midpoint and its 24 px base sits 25
		    			// px inward; they are drawn top, bottom, left, then right. The last path
		    			// is not reset here, and ResetMemberValues clears it on the next draw.
		    			mPath.moveTo(width/2f, 0); mPath.lineTo(width/2f-12, 25); mPath.lineTo(width/2f+12, 25); mPath.lineTo(width/2f, 0); mPath.close();
		    			canvas.drawPath(mPath, arrowPaint); mPath.reset();
		    			arrowPaint.setColor(0xaf6699ff);
		    			mPath.moveTo(width/2f, height); mPath.lineTo(width/2f-12, height-25); mPath.lineTo(width/2f+12, height-25); mPath.lineTo(width/2f, height); mPath.close();
		    			canvas.drawPath(mPath, arrowPaint); mPath.reset();
		    			arrowPaint.setColor(0xafffcc00);
		    			mPath.moveTo(0, height/2f); mPath.lineTo(25, height/2f+12); mPath.lineTo(25, height/2f-12); mPath.lineTo(0, height/2f); mPath.close();
		    			canvas.drawPath(mPath, arrowPaint); mPath.reset();
		    			arrowPaint.setColor(0x7da0e000);
		    			mPath.moveTo(width, height/2f); mPath.lineTo(width-25, height/2f+12); mPath.lineTo(width-25, height/2f-12); mPath.lineTo(width, height/2f); mPath.close();
		    			canvas.drawPath(mPath, arrowPaint);
	                    // Each letter is drawn at the top, 25 px below the edge to clear the
	                    // triangle, centred by its measured bounds. The canvas turns 90 degrees
	                    // clockwise before E, S and W, so they land on the right, bottom and left.
	                    txtPaint.getTextBounds(DIR_N, 0, 1, rect);
	                    canvas.drawText(DIR_N, width / 2f - rect.width() / 2f, rect.height() + 25, txtPaint);
	                    txtPaint.getTextBounds(DIR_E, 0, 1, rect);
	                    canvas.rotate(90f, width / 2f, height / 2f);
	                    canvas.drawText(DIR_E, width / 2f - rect.width() / 2f, rect.height() + 25, txtPaint);
	                    txtPaint.getTextBounds(DIR_S, 0, 1, rect);
	                    canvas.rotate(90f, width / 2f, height / 2f);
	                    canvas.drawText(DIR_S, width / 2f - rect.width() / 2f, rect.height() + 25, txtPaint);
	                    txtPaint.getTextBounds(DIR_W, 0, 1, rect);
	                    canvas.rotate(90f, width / 2f, height / 2f);
	                    canvas.drawText(DIR_W, width / 2f - rect.width() / 2f, rect.height() + 25, txtPaint);
	                    // This fourth 90 degree turn completes 360, leaving only the azimuth
	                    // rotation in place for the children.
	                    canvas.rotate(90f, width / 2f, height / 2f);
		    		}
			    	super.dispatchDraw(canvas); canvas.restore();
	    		} else {
			    	super.dispatchDraw(canvas); canvas.restore();
	    		}
            }
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child except the last gets the l, t, r, b box received from the parent; the last
        // child is not laid out here.
        for (int i = 0; i < this.getChildCount()-1; i++) 
            this.getChildAt(i).layout(l, t, r, b);
        if (compassOn) {
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the flag and angle read by dispatchDraw and requests a redraw; the flag only decides
     * whether rot_fix is added to the rotation.
     */
    public void UpdateRotation(boolean bCompassOn, float acazimuth) {
        compassOn = bCompassOn;
        azimuth = acazimuth;
        invalidate();
    }
}
