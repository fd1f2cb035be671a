/*
 * Draws a recorded GPS track as a chart of speed or altitude against elapsed time, inside a framed
 * box with scale labels, the track's start and end dates, and summary figures. Init rebuilds the
 * paints and zeroes the statistics. AnalizeGpsStatForDraw then walks the entries through
 * GetStatInformation to get totals, extremes and duration, and derives the box geometry and the
 * pixel scales from them. onDraw returns early until that analysis has set StatAnalized; after
 * that it builds the paths once through GenerateStatPath and draws them with DrawBox. Nearly all
 * of this state is static, so every instance of the view shares it.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.velleren.dashboardcam.AppGps.Gps;

import java.util.Date;

public class MyGpsStatView2 extends View
{   private static Context mContext;
	
	/**
	 * Style values are read only inside Init, so a change to them takes effect at the next
	 * constructor or Reset call.
	 */
	public static int ColorText = Color.CYAN;
	public static int ColorLine = Color.RED;
	public static int ColorBox = Color.WHITE;
	public static float BoxStrokeWidth = 2.0F;
	public static float LineStrokeWidth = 2.0F;

	/**
	 * Only MODE_SPEED and MODE_ALTITUDE choose a line or labels in onDraw and DrawBox; any other
	 * mode draws just the box, time axis and dates.
	 */
	public static final int MODE_SPEED = 1;
	public static final int MODE_ALTITUDE = 2;
	public static final int MODE_RPM = 3;
	public static final int MODE_TEMPERATURE = 4;

	public static int ColorTextAlt = Color.GREEN;
	public static int ColorLineAlt = Color.GREEN;

	/**
	 * Statistics from the last analysis, stored in the display unit chosen by AppShared.SpeedMode
	 * after conversion; each fresh pass overwrites them.
	 */
	public static int StatCount = 0;
	private static long QuarterTotalMili = 0;
	public static long TotalTimeMili = 0;
	public static long TotalTimeSec = 0;
	public static long TotalTimeMin = 0;
	public static long TotalTimeHour = 0;
	public static long TotalTimeSecForDisplay = 0;
	public static long TotalTimeMinForDisplay = 0;
	public static long TotalTimeHourForDisplay = 0;
	public static float TotalDistance = 0F;
	public static float TotalSpeed = 0F;
	public static float MaxSpeed = 0F;
	public static float AvgSpeed = 0F;

	/**
	 * Static initializers run in textual order and Width is declared further down, so these read
	 * its default 0.
	 */
	private static int BoxWidth = MyGpsStatView2.Width;
	private static int BoxHeight = MyGpsStatView2.Height;
	private static int BoxWidthMargin = 0;
	private static int BoxHeightMargin = 0;
	private static int SpeedPlotMargin = 0;
	private static float PixelPerSecond = 0;
	private static float PixelPerSpeed = 0;
	private static float PixelPerMeter = 0;

	private static int TotalAlt = 0;
	private static int MaxAlt = 0;
	private static int MinAlt  = 0;
	private static float RatioAlt = 0;
	private static float MarginAlt = 0;
	
	public static int Width = 0;
	public static int Height = 0;
	private static final float TOUCH_TOLERANCE = 1;

	private Canvas CanvasStat;
	private float mX, mY;
	
	private Display  display;

	private AppGps GpsStat = null;
	private boolean StatAnalized = false;
	private Gps startGps = null;
	private Gps endGps = null;
	private Gps prevGps = null;
	private Gps curGps = null;
	private static Paint PaintBox = null;
	private static Paint PaintStat = null;
	private static  Path PathStat = null;
	private static Paint PaintAlt = null;
	private static Path PathAlt = null;
	private static Paint txtPaint = null;
	private static Paint txtPaintAlt = null;
	private static int textsize = 16;

	private Rect BoxRect = null;
	/**
	 * Instance initializers copy whatever the statics hold at construction time;
	 * AnalizeGpsStatForDraw recomputes all four origin values before anything is drawn.
	 */
	private float xOrigin = BoxWidthMargin;
	private float yOrigin = BoxHeight + BoxHeightMargin;
	/**
	 * Fixed top of the speed axis in display units, so the vertical scale does not depend on the
	 * data: with BoxHeight 600 it gives 600 / 240 = 2.5 px per unit.
	 */
	public float BoxMaxSpeed = 240;
	private float xOrigin2 = BoxWidth;
	private float yOrigin2 = BoxHeight + BoxHeightMargin;
	private int mMode = MODE_SPEED;
	private float sX = -1;
	private float sY = -1;
	private float lX = -1;
	private float lY = -1;

	public void SetClearMode()
	{
	}

	public void SetAddMode()
	{
	}
	
	public void ShowColorPicker()
	{
	}

    public void SetBrushMode(Paint.Style style)
    {
    }
	
    public void SetBrushSize(int size)
    {
    }
    
    public void SetBlurSize(int size)
    {
    }
        
    public void SetAlpha(int alpha)
    {
    }
	
	/**
	 * setWillNotDraw(false) lets the framework call onDraw for this View. The constructor takes
	 * the shared recording but runs no analysis, so nothing is plotted until SetGpsStat, Reset or
	 * SetMode runs.
	 */
	public MyGpsStatView2(Context context)
	{
		super(context);
		this.setWillNotDraw(false);
		mContext = context.getApplicationContext();
		Init();
		
		GpsStat = AppShared.RecordGps;
	}


	public MyGpsStatView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setWillNotDraw(false);
		mContext = context.getApplicationContext();
		Init();

		GpsStat = AppShared.RecordGps;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	    // Width and Height are static, so every instance sees the latest size. Clearing the flag
	    // stops onDraw until an analysis is run again for the new size.
	    Width = w;
	    Height = h;
	    StatAnalized = false;
	}
	
	/**
	 * Static and shared by every instance. Any exception is printed and swallowed, which leaves
	 * the fields set before the failure in place.
	 */
	private static void Init()
	{
	    try
	    {
            PaintBox = new Paint();
            PaintBox.setAntiAlias(true);
            PaintBox.setDither(true);
            PaintBox.setColor(ColorBox);
            PaintBox.setStyle(Paint.Style.STROKE);
            PaintBox.setStrokeWidth(BoxStrokeWidth);		/* Stroke 두께 설정 */

            PaintStat = new Paint();
            PaintStat.setAntiAlias(true);
            PaintStat.setDither(true);
            PaintStat.setColor(ColorLine);
            PaintStat.setStyle(Paint.Style.STROKE);
            PaintStat.setStrokeWidth(LineStrokeWidth);		/* Stroke 두께 설정 */
            PathStat = new Path();

            PaintAlt = new Paint();
            PaintAlt.setAntiAlias(true);
            PaintAlt.setDither(true);
            PaintAlt.setColor(ColorLineAlt);
            PaintAlt.setStyle(Paint.Style.STROKE);
            PaintAlt.setStrokeWidth(LineStrokeWidth);		/* Stroke 두께 설정 */
            PathAlt = new Path();

	    	// Height comes from the last onSizeChanged, and it is 0 before any layout, so a view
	    	// set up before its first layout gets 12.
	    	textsize = 16;
	    	if(Height < 480)
	    		textsize = 12;

            txtPaint = new Paint();
            txtPaint.setColor(ColorText);
            // 안티알리아스
            txtPaint.setAntiAlias(true);
            txtPaint.setDither(true);

            // 텍스트의 크기 설정
            txtPaint.setTextSize(textsize);

            // 텍스트의 기재 방향 설정
            txtPaint.setTextAlign(Paint.Align.RIGHT);

            // Fill(안쪽을 채움), Stroke(선), FILL&STROKE(안쪽을 채우고 선을 표시)
            txtPaint.setStyle(Paint.Style.FILL);

            txtPaintAlt = new Paint();
            txtPaintAlt.setColor(ColorTextAlt);
            txtPaintAlt.setAntiAlias(true);
            txtPaintAlt.setDither(true);
            txtPaintAlt.setTextSize(textsize);
            txtPaintAlt.setTextAlign(Paint.Align.RIGHT);
            txtPaintAlt.setStyle(Paint.Style.FILL);


	    	// The totals are built by adding onto these statics in GetStatInformation, so they
	    	// must be zeroed before a fresh pass.
	    	StatCount = 0;
	    	QuarterTotalMili = 0;
	    	TotalTimeMili = 0;
	    	TotalTimeSec = 0;
	    	TotalTimeMin = 0;
	    	TotalTimeHour = 0;
	    	TotalTimeSecForDisplay = 0;
	    	TotalTimeMinForDisplay = 0;
	    	TotalTimeHourForDisplay = 0;
	    	TotalDistance = 0F;
	    	TotalSpeed = 0F;
	    	MaxSpeed = 0F;
	    	AvgSpeed = 0F;
	    	
	    	// Width and Height may still be 0 here; AnalizeGpsStatForDraw recomputes the box from
	    	// them.
	    	BoxWidth = Width;
	    	BoxHeight = Height;
	    	BoxWidthMargin = 0;
	    	BoxHeightMargin = 0;
	    	SpeedPlotMargin = 0;
	    	PixelPerSecond = 0F;
	    	PixelPerSpeed = 0F;

	    	MaxAlt = 0;
	    	MinAlt  = 0;
	    	PixelPerMeter = 0F;
	    }
	    catch(Exception ex)
	    {
			ex.printStackTrace();
	    }
	}
	
	/**
	 * Clearing the flag forces the analysis to rerun on the new track; no redraw is requested
	 * here.
	 */
	public void SetGpsStat(AppGps GpsStat)
	{
		this.GpsStat = GpsStat;
		StatAnalized = false;
		AnalizeGpsStatForDraw();
	}
	
	/**
	 * Init must come before the analysis: it zeroes the accumulated statics and rebuilds the two
	 * paths empty, so GenerateStatPath fills them again.
	 */
	public void Reset()
	{
		Util.LoadPreferenceSetting(mContext);
		StatAnalized = false;
		Init();
		GpsStat = AppShared.RecordGps;
		AnalizeGpsStatForDraw();
	}
	
	@Override
	public void invalidate()
	{
		super.invalidate();
	}
	
	/**
	 * Reset reruns the analysis, which the mode switch needs before the other path and its labels
	 * can be drawn.
	 */
	public void SetMode(int mode)
	{
	    mMode = mode;
	    Reset();
	}
	
    public void AnalizeGpsStatForDraw()
    {
		try
		{
	    	// The flag makes repeat calls cheap. Any caller that changes data or size must clear
	    	// it first.
	    	if(StatAnalized) return;
	    	TotalDistance = 0F;
	    	TotalSpeed = 0F;
	    	// GenerateStatPath fills only an empty path, so the reset is what makes a new analysis
	    	// show up on screen.
	    	if(PathStat != null) PathStat.reset();
	    	if(PathAlt != null) PathAlt.reset();
	    	GetStatInformation();

	    	// The box takes five sixths of the height, so a margin of one twelfth sits above and
	    	// below it: with Height 720 the box is 600 and the margin 60. At gDegrees 0 with Width
	    	// 1280 the box is 1280 - 180 = 1100 wide with a 90 px side margin; otherwise it is 960
	    	// wide with a 160 px margin.
	    	BoxHeight = Height - Height / 6;
	    	if(AppShared.gDegrees == 0)
	    		BoxWidth = Width - Height / 4;
	    	else
	        	BoxWidth = Width - Width / 4;
	    	BoxWidthMargin = (Width - BoxWidth) / 2;
	    	BoxHeightMargin = (Height - BoxHeight) / 2;

	    	BoxRect = new Rect(BoxWidthMargin, BoxHeightMargin, BoxWidth + BoxWidthMargin, BoxHeight + BoxHeightMargin);
	    	xOrigin = BoxWidthMargin;
	    	yOrigin = BoxHeight + BoxHeightMargin;
	    	xOrigin2 = BoxWidth + BoxWidthMargin;
	    	yOrigin2 = BoxHeight + BoxHeightMargin;
	    	
	    	// A track shorter than one second leaves PixelPerSecond as it was (0 after Init).
	    	// Example: 1100 px over 600 s gives about 1.83 px per second.
	    	if(TotalTimeSec > 0)
	    	{
		    	PixelPerSecond = (float)BoxWidth / TotalTimeSec;
	    	}

	    	if(MaxSpeed >= 0)
	    	{
	    		SpeedPlotMargin = 0;
	    		PixelPerSpeed = BoxHeight / BoxMaxSpeed; 
	    	}

	    	MarginAlt = (MaxAlt - MinAlt) / 4;	      //pad the altitude range by a quarter above and below
	    	// Integer division makes the margin whole metres. Example: Max 130 and Min 50 give
	    	// (80) / 4 = 20, so the range becomes 30..150 and TotalAlt 120.
	    	MaxAlt = (int)(MaxAlt + MarginAlt);
	    	MinAlt = (int)(MinAlt - MarginAlt);
	    	TotalAlt = MaxAlt - MinAlt;
	    	// Both branches come to BoxHeight / TotalAlt pixels per metre. TotalAlt 1200 in a 600
	    	// px box gives RatioAlt 2 and PixelPerMeter 1, so 0.5 px/m; TotalAlt 120 gives
	    	// RatioAlt 1 and PixelPerMeter 5. A flat track (TotalAlt 0) gets a scale of 0, which
	    	// pins the line to the bottom edge.
	    	if(TotalAlt > BoxHeight)
	    	{
	    		RatioAlt = (float)TotalAlt / BoxHeight;
	    		PixelPerMeter = 1;  //RatioAlt로 나눈 만큼 값이 작아지므로 1을 곱함..
	    	}
	    	else
	    	{
	    		RatioAlt = 1;   //RatioAlt를 곱한 PixelPerMeter에서 이미 BoxHeight 만큼 반영되었으므로 1을 곱함..
	    		PixelPerMeter = (TotalAlt > 0) ? (float)BoxHeight / TotalAlt : 0F;
	    	}

	        // The flag is set only after every step succeeds; an exception leaves it false, so
	        // onDraw keeps returning early.
	        StatAnalized = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * One pass over the entries in list order. The first entry seeds the start point and the
     * extremes; each later entry adds the straight-line distance from the one before it.
     */
    private void GetStatInformation()
    {
    	try
    	{
	    	if(GpsStat == null) return;
	    	StatCount = GpsStat.GpsEntries.size();
	    	if(StatCount == 0) return;
	    	prevGps = null;
	    	curGps = null;

	    	for (Gps inStat : GpsStat.GpsEntries)
	    	{
	    		if(prevGps == null)
	    		{
	    			startGps = inStat;
	    			prevGps = inStat;
	    			// Totals are added onto the static fields, so they are zeroed before each
	    			// fresh pass.
	    			TotalSpeed += inStat.speed;
	    			MaxSpeed = inStat.speed;
	    			MaxAlt = inStat.altitude.intValue();
	    			MinAlt = MaxAlt;
	    			continue;
	    		}
	    		
	    		curGps = inStat;
	    		TotalDistance += GetDistanceBetween(prevGps, curGps);
                TotalSpeed += curGps.speed;
                // MaxSpeed and TotalSpeed stay in raw kph here and are converted only once, after
                // the loop.
                MaxSpeed = (curGps.speed > MaxSpeed) ? curGps.speed : MaxSpeed;
                int alt = curGps.altitude.intValue();
                MaxAlt = (alt > MaxAlt) ? alt : MaxAlt;
                MinAlt = (alt < MinAlt) ? alt : MinAlt;
                prevGps = inStat;
	    	}
	    	
	    	endGps = prevGps;
	    	
	    	// Duration is the last entry's time minus the first's, in milliseconds. Example:
	    	// 3,725,000 ms gives 3725 s, 62 min and 1 h, so 5 s and 2 min for display.
	    	TotalTimeMili = endGps.time - startGps.time;
	    	QuarterTotalMili = TotalTimeMili / 4;
	    	TotalTimeSec = TotalTimeMili / 1000;
	    	TotalTimeMin = TotalTimeMili / (1000 * 60);
	    	TotalTimeHour = TotalTimeMili / (1000 * 60 * 60);
	    	TotalTimeSecForDisplay = TotalTimeSec % 60;
	    	TotalTimeMinForDisplay = TotalTimeMin % 60;
	    	if(TotalTimeHour > 0 )
	    	{
	    		// Taking the displayed minutes and seconds away leaves whole hours: 3,725,000 -
	    		// 125,000 = 3,600,000, which is 1 h, so the display reads 01:02:05. When the hour
	    		// count is 0 this field is left as it was.
	    		long SecMin = TotalTimeMinForDisplay * 60 * 1000 + TotalTimeSecForDisplay * 1000; 
	    		if(SecMin < TotalTimeMili)
	    			TotalTimeHourForDisplay = (TotalTimeMili - SecMin) / 3600000;
	    		if(TotalTimeHourForDisplay <= 0)
	    			TotalTimeHourForDisplay = 0;
	    	}
	    	
	    	// The conversion is linear, so converting the sum matches summing converted samples.
	    	TotalSpeed = GetPreferenceSpeed(TotalSpeed);
	    	MaxSpeed = GetPreferenceSpeed(MaxSpeed);
	    	
	    	AvgSpeed = TotalSpeed / StatCount; //INFO average is divided by the sample count, not by the total time
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    }
    
    /**
     * The input is taken as km/h; a SpeedMode that matches no branch returns it unchanged.
     */
    private float GetPreferenceSpeed(float kph)
    {
    	float retValue = kph; 
    	
    	try
    	{
		    	if(AppShared.SpeedMode == AppShared.SM_FPS)
		    	{
		    		retValue = (float)(kph * 0.912);  //FPS
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_KPH)
		    	{
		    		retValue = kph;  //KPH
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_KNT)
		    	{
		    		retValue = (float)(kph * 0.539);  //Knots - Nautical Mile 1.852km
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_MPH)
		    	{
		    		retValue = (float)(kph * 0.621371);  //MPH
		    	}
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    	
    	return retValue;
    }
    
    /**
     * The input is taken as metres; KNT and MPH convert to nautical miles and miles, FPS to feet,
     * and an unmatched mode leaves metres.
     */
    private float GetPreferenceDistance(float meter)
    {
    	float retValue = meter; 
    	
    	try
    	{
	    		if(AppShared.SpeedMode == AppShared.SM_FPS)
		    	{
		    		retValue = (float)(meter * 3.28);  //Feet
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_KPH)
		    	{
		    		retValue = meter;  //Meter
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_KNT)
		    	{
		    		retValue = (float)(meter * 0.000539);  //Nautical Mile 1Meter = 0.00054 N.mile
		    	}
		    	else if(AppShared.SpeedMode == AppShared.SM_MPH)
		    	{
		    		retValue = (float)(meter * 0.000621);  //Mile 1Meter = 0.00062137 Mile
		    	}
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    	
    	return retValue;
    }
    
    private float GetDistanceBetween(Gps from, Gps to)
    {
    	float retValue = 0F;
    	
    	try
    	{
    		float[] result = new float[3];
			// Location.distanceBetween puts the distance in metres in result[0] and the bearings
			// after it; any exception gives 0, which adds nothing to TotalDistance.
			Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
			if(result != null && result.length > 0)
				retValue = result[0];
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    	
    	return retValue;
    }
    
    private long GetTotalTime(long from, long to)
    {
    	long retValue = 0;
		// A negative span, from later than to, is clamped to 0.
		retValue =  to - from;
    	if(retValue < 0) retValue = 0;
    	    	
    	return retValue;
    }
    
	@Override
    protected void onDraw(Canvas canvas)
    {
		// isInEditMode is true inside a layout editor, where the shared recording is not set up.
		if(this.isInEditMode()) return;
		
	    try
	    {
			canvas.drawColor(Color.TRANSPARENT);
    		if(GpsStat == null) return;
	    	// Entries may have changed since the analysis, so the count is taken again before
	    	// anything is drawn.
	    	StatCount = GpsStat.GpsEntries.size();
	    	if(StatCount == 0) return;
	    	if(!StatAnalized) return;
	        
	    	// The paths are filled only while they are empty, so they are built once per analysis
	    	// and reused on later draws.
	    	GenerateStatPath();
	    	if(mMode == MODE_SPEED)
	    		canvas.drawPath(PathStat, PaintStat);
	    	else if(mMode == MODE_ALTITUDE)
	    		canvas.drawPath(PathAlt, PaintAlt);
 	        DrawBox(canvas);
	    }
        catch(Exception ex)
        {
			ex.printStackTrace();
        }
    }
    
    /**
     * Draws the frame, the scale labels for the current mode, the time axis, the dates and the
     * summary text, with the statics from the last analysis.
     */
    private void DrawBox(Canvas canvas)
    {
    	try
    	{
	        canvas.save(Canvas.MATRIX_SAVE_FLAG);
    		canvas.drawRect(BoxRect, PaintBox);
    		Rect bnd =  new Rect();
    		Rect bndAlt =  new Rect();

    		String str = "";
    		Integer xStrSize, yStrSize, halfStrSize;

    		// With right alignment x is where the text ends, so xOrigin - width puts the label's
    		// right end one label width left of the box edge.
    		if(mMode == MODE_SPEED)
    		{
    			//zero speed label
    			txtPaint.setColor(ColorLine);
	    	    txtPaint.setTextAlign(Paint.Align.RIGHT);
    		    str = "0";
    		    txtPaint.getTextBounds(str, 0, str.length(), bnd);
    		    xStrSize = bnd.width();
    		    yStrSize = bnd.height();
    		    
    		    Integer strXStart = (int)(xOrigin - xStrSize);
    		    Integer strYStart = (int)yOrigin;
    		    canvas.drawText(str, strXStart, strYStart, txtPaint);

    		    //speed scale labels every 20
    		    txtPaint.setColor(ColorLine);
    		    // Twelve labels, 20 to 240, match BoxMaxSpeed. At 2.5 px per unit they sit 50 px
    		    // apart, and 240 lands 600 px up, on the box top.
    		    for(int i =1; i < 13; i++)
    		    {
    				halfStrSize = i * 20;
    				str = String.valueOf(halfStrSize);
	    		    txtPaint.getTextBounds(str, 0, str.length(), bnd);
	    		    xStrSize = bnd.width();
	    		    yStrSize = bnd.height();
	    		    strYStart = (int)yOrigin - (int)(20 * i * PixelPerSpeed);
	    		    canvas.drawText(str, strXStart, strYStart, txtPaint);
    		    }
    		}
    		if(mMode == MODE_ALTITUDE)
    		{
	    	    // MinAlt here is the padded minimum, so the bottom label shows the chart floor,
	    	    // not the lowest sample.
	    	    str = String.valueOf(MinAlt) + ".0";
	    	    txtPaintAlt.setTextAlign(Paint.Align.LEFT);
	    	    txtPaintAlt.getTextBounds(str, 0, str.length(), bndAlt);
	    	    xStrSize = bndAlt.width();
	    	    yStrSize = bndAlt.hashCode();
	    	    
	    	    Integer strXStart = (int)(xOrigin2 + 8);
	    	    Integer strYStart = (int)yOrigin2;
	    	    canvas.drawText(str, strXStart, strYStart, txtPaintAlt);
	    	    
	    	    // Ten steps each of a tenth of the box height and a tenth of the padded range.
	    	    // Example: 30..150 in a 600 px box puts 42.0, 54.0 … 150.0 every 60 px.
	    	    halfStrSize = BoxHeight / 10;
	    	    float halfAlt10 = ((float)MaxAlt - MinAlt) / 10;
	    	    float halfStrSizeF;
	    	    for(int i =1; i < 11; i++)
	    	    {
	    	    	halfStrSizeF = MinAlt + (halfAlt10 * i);
	    	    	str = String.format("%4.1f", halfStrSizeF);
	    	    	txtPaintAlt.getTextBounds(str, 0, str.length(), bndAlt);
	    	    	xStrSize = bndAlt.width();
	    	    	yStrSize = bndAlt.height();
	    	    	strYStart = (int)yOrigin2 - (i * halfStrSize);
	    	    	canvas.drawText(str, strXStart, strYStart, txtPaintAlt);
	    	    }
	    	    
    		}

    		
    		halfStrSize = BoxWidth / 4;  //total time quarter
			
    		//time axis start label
		    txtPaint.setColor(ColorBox);
		    txtPaint.setTextAlign(Paint.Align.RIGHT);
    		str = String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":" + String.format("%02d", 0);
		    txtPaint.getTextBounds(str, 0, str.length(), bnd);
		    xStrSize = bnd.width();
		    yStrSize = bnd.height();
		    
		    // Right alignment at xOrigin plus half the width centres the label on the box's left
		    // edge; it sits two text heights below the box bottom.
		    Integer strXStart = (int)(xOrigin + xStrSize/2);  //텍스트는 SetAlign 기준으로 그려 짐...
		    Integer strYStart = (int)(yOrigin + yStrSize * 2);
		    canvas.drawText(str, strXStart, strYStart, txtPaint);

		    //quarter time labels
    		for(int i = 1; i < 5; i++)
    		{
    			// Labels at one to four quarters of the box width. The fourth shows the full
    			// duration, less the up to 3 ms lost when QuarterTotalMili was divided by 4.
    			long[] totalTime = CalculateQuarterTime(i);
    			str = String.format("%02d", totalTime[0]) + ":" + String.format("%02d", totalTime[1]) + ":" + String.format("%02d", totalTime[2]);

    			txtPaint.getTextBounds(str, 0, str.length(), bnd);
    			xStrSize = bnd.width();
    			yStrSize = bnd.height();
    			
    			strXStart = (int)(xOrigin + halfStrSize * i + xStrSize/2);  //텍스트는 SetAlign 기준으로 그려 짐...
    			strYStart = (int)(yOrigin + yStrSize * 2);
    	    	canvas.drawText(str, strXStart, strYStart, txtPaint);
    		}

    		//total time
        	String strTotalTime = "Total Time: " + str;
        	// From here str holds only the unit name.
        	str = "";
        	String strAlt = "METER";
    		String strDist = "Total Distance: ";
			String strMax = "Max: ";
			String strAvg = "Avg: ";

			//start and end date
        	String strDate = "";
            // startGps and endGps are set by GetStatInformation; onDraw reaches here only when
            // entries exist and analysis is done.
            Date date = new Date(startGps.time);
            strDate += AppShared.formatDate.format(date);
            date = new Date(endGps.time);
            strDate += "  to  " + AppShared.formatDate.format(date);

        	//total distance
        	float prefDistance = GetPreferenceDistance(TotalDistance);
		    // Values over 1000 are shown in thousands, with " K" added to the unit further down:
		    // 2500 m in KPH mode reads "2.50 K Meter".
		    if(prefDistance > 1000)
		    	strDist += String.format("%4.2f", prefDistance / 1000);
		    else
		    	strDist += String.format("%4.2f", prefDistance);
    		
    		if(AvgSpeed > 1000)
    			strAvg += String.format("%4.2f", AvgSpeed / 1000);
    		else
    			strAvg += String.format("%4.2f", AvgSpeed);
    		
    		if(MaxSpeed > 1000)
    			strMax += String.format("%4.2f", MaxSpeed / 1000);
    		else
    			strMax += String.format("%4.2f", MaxSpeed);
    		
    		if(AppShared.SpeedMode == AppShared.SM_FPS)
    		{
    			str += "FPS";
    			strAvg += " FPS";
    			strMax += " FPS";
    			if(prefDistance > 1000)
    				strDist += " K Feet";
    			else
    				strDist += " Feet";
    		}
	    	else if(AppShared.SpeedMode == AppShared.SM_KPH)
	    	{
	    		str += "KPH";
	    		strAvg += " KPH";
	    		strMax += " KPH";
	    		if(prefDistance > 1000)
	    			strDist += " K Meter";
	    		else
	    			strDist += " Meter";
	    	}
	    	else if(AppShared.SpeedMode == AppShared.SM_KNT)
	    	{
	    		str += "KNOTS";
	    		strAvg += " KNOTS";
	    		strMax += " KNOTS";
	    		if(prefDistance > 1000)
	    			strDist += " K Nautical Mile";  //1852 meter
	    		else
	    			strDist += " Nautical Mile";  //1852 meter
	    	}
	    	else if(AppShared.SpeedMode == AppShared.SM_MPH)
	    	{
	    		str += "MPH";
	    		strAvg += " MPH";
	    		strMax += " MPH";
	    		if(prefDistance > 1000)
	    			strDist += " K Mile";
	    		else
	    			strDist += " Mile";
	    	}
	    	
    		if(AvgSpeed > 1000)
    			strAvg += " (K)";
    		
    		if(MaxSpeed > 1000)
    			strMax += " (K)";
    		
    	    txtPaint.setTextSize(textsize * 2);
    	    txtPaint.setTextAlign(Paint.Align.RIGHT);
    	    txtPaint.setColor(ColorLine);
    		txtPaint.getTextBounds(str, 0, str.length(), bnd);
    		xStrSize = bnd.width();
    		yStrSize = bnd.height();
    		Integer x1 = (BoxWidth + BoxWidthMargin) - 10;
    		Integer y1 = BoxHeightMargin + 8 + yStrSize;
    		
    	    txtPaint.setTextSize(textsize * 2);
    	    txtPaint.setTextAlign(Paint.Align.RIGHT);
    	    txtPaint.setColor(ColorTextAlt);
    		txtPaint.getTextBounds(strAlt, 0, strAlt.length(), bnd);
    		xStrSize = bnd.width();
    		yStrSize = bnd.height();
    		x1 = (BoxWidth + BoxWidthMargin) - 10;
    		y1 = (BoxHeight + BoxHeightMargin) - 10;
    		
    	    // txtPaint is static and its size was doubled above, so it is set back here, or later
    	    // labels and the next draw would use the doubled size.
    	    txtPaint.setTextSize(textsize);
    	    txtPaint.setTextAlign(Paint.Align.LEFT);
    	    txtPaint.setColor(ColorBox);
    		txtPaint.getTextBounds(strDate, 0, strDate.length(), bnd);
    		xStrSize = bnd.width();
    		yStrSize = bnd.height();
    		// Centres the date line over the box, 14 px above its top edge.
    		x1 = BoxWidthMargin + (BoxWidth / 2) - (xStrSize / 2);
    		y1 = BoxHeightMargin - 14;
    		canvas.drawText(strDate, x1, y1, txtPaint);
    		
    		x1 = BoxWidthMargin + 10;
    		y1 = BoxHeightMargin + 10;
    		txtPaint.getTextBounds(strTotalTime, 0, strTotalTime.length(), bnd);
    		txtPaint.getTextBounds(strDist, 0, strDist.length(), bnd);
			txtPaint.setColor(ColorLine);
    	    if(mMode == MODE_SPEED)
    	    {
	    		txtPaint.getTextBounds(strMax, 0, strMax.length(), bnd);
	    		// yStrSize still holds the date line's height, since the measurements in between
	    		// do not update it, so that height spaces the Max and Avg lines.
	    		y1 = y1 + yStrSize;
	    		canvas.drawText(strMax, x1, y1, txtPaint);

	    		txtPaint.getTextBounds(strAvg, 0, strAvg.length(), bnd);
	    		y1 = y1 + (yStrSize + yStrSize);
	    		canvas.drawText(strAvg, x1, y1, txtPaint);
    	    }
    	    if(mMode == MODE_ALTITUDE)
    	    {
    	    	txtPaintAlt.setTextSize(textsize);
    	    	txtPaintAlt.setTextAlign(Paint.Align.LEFT);
    			txtPaintAlt.setColor(ColorTextAlt);
	    	    // Taking the margin back off reports the true data extremes: a padded 150 with
	    	    // margin 20 reads "Max: 130.0 m".
	    	    String strAltMax = "Max: " + String.valueOf(MaxAlt - MarginAlt) + " m";
	    	    String strAltMin = "Min: " + String.valueOf(MinAlt + MarginAlt) + " m";
	    		x1 = BoxWidthMargin + 10;
	    		txtPaintAlt.getTextBounds(strAltMax, 0, strAltMax.length(), bnd);
	    		y1 = y1 + yStrSize;
	    		canvas.drawText(strAltMax, x1, y1, txtPaintAlt);
	    		
	    		txtPaintAlt.getTextBounds(strAltMin, 0, strAltMin.length(), bnd);
	    		y1 = y1 + (yStrSize + yStrSize);
	    		canvas.drawText(strAltMin, x1, y1, txtPaintAlt);
    	    }
    		
	        // Pairs with the save at the top of the method so the canvas state is restored for the
	        // caller.
	        canvas.restore();
    	}
        catch(Exception ex)
        {
			ex.printStackTrace();
        }
    }
    
    /**
     * Same hour, minute and second breakdown as GetStatInformation, for mul quarters of the track;
     * returns {h, m, s}, and zeros if anything throws. Example: quarter 931,250 ms times 2 is
     * 1,862,500 ms, shown as 00:31:02.
     */
    private long[] CalculateQuarterTime(int mul)
    {
    	long[] retValue = new long[3];
    	try
    	{
			long totalTimeMili = (long) (QuarterTotalMili * mul);
			long totalTimeSec = totalTimeMili / 1000;
			long totalTimeMin = totalTimeMili / (1000 * 60);
			long totalTimeHour = totalTimeMili / (1000 * 60 * 60);
			long totalTimeSecForDisplay = totalTimeSec % 60;
			long totalTimeMinForDisplay = totalTimeMin % 60;
			long totalTimeHourForDisplay = 0;
			if(totalTimeHour > 0 )
	    	{
	    		long SecMin = totalTimeMinForDisplay * 60 * 1000 + totalTimeSecForDisplay * 1000; 
	    		if(SecMin < totalTimeMili)
	    			totalTimeHourForDisplay = (totalTimeMili - SecMin) / 3600000;
	    		if(totalTimeHourForDisplay <= 0)
	    			totalTimeHourForDisplay = 0;
	    	}
			
			retValue[0] = totalTimeHourForDisplay;
			retValue[1] = totalTimeMinForDisplay;
			retValue[2] = totalTimeSecForDisplay;
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
		
    	return retValue;
    }
    
    private void GenerateStatPath()
    {
        try
        {
	        // A null path is only created here and stays empty until the next draw fills it.
	        if(PathStat == null)
    			PathStat = new Path();
	        else if(PathStat.isEmpty())
	        {
	        	if(GpsStat == null) return;
    			// Each path starts at the bottom-left origin, so the first segment runs from there
    			// to the first sample.
    			PathStat.moveTo(this.xOrigin, this.yOrigin);
    	    	float preX = this.xOrigin;
    	    	float preY = this.yOrigin;
    	    	float calX = 0, calY = 0;
    	    	for (Gps inStat : GpsStat.GpsEntries)
    	    	{
    	    		// Example: 100 km/h in KPH mode at 2.5 px per unit sits 250 px above the
    	    		// origin; a sample at 300 s with 1.83 px/s lands about 550 px right of it.
    	    		calY = yOrigin - GetPreferenceSpeed(inStat.speed) * PixelPerSpeed;
    	    		calX = xOrigin + GetTimeSecondFromStart(inStat.time) * PixelPerSecond;
    	    		PathStat.lineTo(calX, calY);
    	    	}
	        }
	        
	        if(PathAlt == null)
    			PathAlt = new Path();
	        else if(PathAlt.isEmpty())
	        {
	        	if(GpsStat == null) return;
	        	PathAlt.moveTo(this.xOrigin, this.yOrigin);
    	    	float preX = this.xOrigin;
    	    	float preY = this.yOrigin;
    	    	float calX = 0, calY = 0;
    	    	for (Gps inStat : GpsStat.GpsEntries)
    	    	{
    	    		// Height above the padded floor times BoxHeight / TotalAlt: altitude 90 over
    	    		// floor 30 at 5 px/m is 300 px up.
    	    		calY = yOrigin - (float)((inStat.altitude - MinAlt) / RatioAlt * PixelPerMeter);
    	    		calX = xOrigin + GetTimeSecondFromStart(inStat.time) * PixelPerSecond;
    	    		PathAlt.lineTo(calX, calY);
    	    	}
	        }
        }
        catch(Exception ex)
        {
			ex.printStackTrace();
        }
    }
    
    /**
     * Long division gives whole seconds, so samples within the same second share an x position;
     * with no start point it returns 0.
     */
    private long GetTimeSecondFromStart(long from)
    {
    	long retValue = 0;
    	
    	try
    	{
	    	if(startGps == null) return retValue;
	    	
	    	retValue = (from - startGps.time) / 1000;
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    	
    	return retValue;
    }
    
    private void touch_start(float x, float y)
    {
    	mX = x;
        mY = y;
    }
    
    /**
     * mX and mY are updated only after a move of at least TOUCH_TOLERANCE pixels on either axis.
     */
    private void touch_move(float x, float y) 
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            mX = x;
            mY = y;
        }
    }
    
    private void touch_up(float x, float y)
    {
    }
    
    public void ClearPaint()
    {
    	invalidate();
    }
    
    public void FillColor()
    {
        invalidate();
    }
    
    public void ClearPath()
    {
    	invalidate();
    	// -1 marks these coordinates as unset.
    	sX = -1;
		sY = -1;
		lX = -1;
		lY = -1;
    }

    public void FillPath()
    {
    	invalidate();
    }

}
