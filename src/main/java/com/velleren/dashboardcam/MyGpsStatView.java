/*
 * Draws a trip chart from recorded GPS entries: a speed-over-time line, an altitude-over-time
 * line, a frame, axis labels and a block of summary text. Each draw runs onDraw, then
 * AnalizeGpsStatForDraw, which scans the entries once and sets the box geometry and scales.
 * GenerateStatPath then builds the two paths, and DrawBox adds the labels. Paints, paths, totals
 * and scales are static, so they are shared by every instance, and Init or Reset on any of them
 * affects all. onSizeChanged and SetGpsStat clear StatAnalized, so the next draw redoes the
 * analysis and empties the paths for rebuilding.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;

public class MyGpsStatView extends View {
	/**
	 * Application context saved by the most recent constructor; Reset uses it to reload
	 * preferences.
	 */
	private static Context mContext;

	// GPS statistics
	public static int Width = 0;
	/**
	 * Width and Height hold the size last given to onSizeChanged; Init and the analysis read them
	 * from here.
	 */
	public static int Height = 0;
	/**
	 * The colors and stroke widths are copied into the paints only when Init runs, so changing
	 * them shows after the next Reset.
	 */
	public static int ColorText = Color.CYAN;
	public static int ColorLine = Color.RED;
	public static int ColorBox = Color.WHITE;
	public static float BoxStrokeWidth = 2;
	public static float LineStrokeWidth = 2;
	public static int ColorTextAlt = Color.GREEN;
	public static int ColorLineAlt = Color.GREEN;
	
	/**
	 * Frame paint; the speed line uses PaintStat/PathStat and the altitude line uses
	 * PaintAlt/PathAlt.
	 */
	private static Paint PaintBox;
	private static Paint PaintStat;
	private static Path PathStat;

	private static Paint PaintAlt;
	private static Path PathAlt;
	
	private Canvas CanvasStat;

	/**
	 * DrawBox changes the size, alignment and color of these text paints while it draws, so each
	 * label sets what it needs before drawing.
	 */
	private static Paint txtPaint;
	private static Paint txtPaintAlt;
	private static int textsize;
	
	/**
	 * Entries to chart; the constructors bind AppShared.RecordGps, and SetGpsStat can replace it.
	 */
	private AppGps GpsStat = null;

	/**
	 * Once set, the analysis is skipped on later draws until a resize, SetGpsStat or Reset clears
	 * it.
	 */
	private static boolean StatAnalized = false;
	/**
	 * Totals from GetStatInformation; the speeds are in the chosen unit, but TotalDistance stays
	 * in meters until DrawBox converts it.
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
	public static float TotalDistance = 0f;
	public static float TotalSpeed = 0f;
	public static float MaxSpeed = 0f;
	public static float AvgSpeed = 0f;
	/**
	 * These initializers run at class load, when Width and Height are still 0; the real values
	 * come from AnalizeGpsStatForDraw.
	 */
	private static int BoxWidth = Width;
	private static int BoxHeight = Height;
	private static int BoxWidthMargin = 0;
	private static int BoxHeightMargin = 0;
	private static int SpeedPlotMargin = 0;
	/**
	 * Screen pixels per second of trip time, per speed unit and per meter of altitude.
	 */
	private static float PixelPerSecond = 0;
	private static float PixelPerSpeed = 0;
	private static float PixelPerMeter = 0;
	/**
	 * Whole-meter altitude extremes; after the analysis they are widened by MarginAlt on each
	 * side.
	 */
	private static int MaxAlt = 0;;
	private static int MinAlt = 0;;
	private static int TotalAlt = 0;;
	private static float RatioAlt = 0;
	private static float MarginAlt = 0;
	
	/**
	 * First, last, previous and current entries seen in the latest scan; startGps anchors the time
	 * axis.
	 */
	private AppGps.Gps startGps = null;
	private AppGps.Gps endGps = null;
	private AppGps.Gps prevGps = null;
	private AppGps.Gps curGps = null;
	
	/**
	 * Frame rectangle; it stays null until the first analysis.
	 */
	private Rect  BoxRect = null;
	
	/**
	 * Bottom-left corner of the box, where both lines start; xOrigin2/yOrigin2 mark the
	 * bottom-right corner used for the altitude labels.
	 */
	private float xOrigin = BoxWidthMargin;
	private float yOrigin = BoxHeight + BoxHeightMargin;
	
	/**
	 * Speed shown at the top of the box, which sets the vertical speed scale.
	 */
	public float BoxMaxSpeed = 240;
	private float xOrigin2 = BoxWidth;
	private float yOrigin2 = BoxHeight + BoxHeightMargin;
	
	/**
	 * Init runs before GpsStat is bound and zeroes the shared totals for every instance.
	 */
	public MyGpsStatView(Context c) {
		super(c);
		setWillNotDraw(false);
		mContext = c.getApplicationContext();
		
        Init();
		
		GpsStat = AppShared.RecordGps;
	}
    /**
     * Inflation constructor; it does the same setup as the one-argument form.
     */
    public MyGpsStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
		mContext = context.getApplicationContext();

		Init();
		
		GpsStat = AppShared.RecordGps;
    }
	/**
	 * Records the new size and forces a new analysis, which also empties the paths so they are
	 * rebuilt to the new scale.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Width = w;
		Height = h;
		StatAnalized = false;
	}
	/**
	 * Rebuilds every paint and path and zeroes the totals; any exception is only printed.
	 */
	private static void Init() {
		try{
			PaintBox = new Paint();
			PaintBox.setAntiAlias(true);
			PaintBox.setDither(true);
			PaintBox.setColor(ColorBox);
			PaintBox.setStyle(Paint.Style.STROKE);
			PaintBox.setStrokeWidth(BoxStrokeWidth);

			PaintStat = new Paint();
			PaintStat.setAntiAlias(true);
			PaintStat.setDither(true);
			PaintStat.setColor(ColorLine);
			PaintStat.setStyle(Paint.Style.STROKE);
			PaintStat.setStrokeWidth(LineStrokeWidth);
			PathStat = new Path();
			
			PaintAlt = new Paint();
			PaintAlt.setAntiAlias(true);
			PaintAlt.setDither(true);
			PaintAlt.setColor(ColorLineAlt);
			PaintAlt.setStyle(Paint.Style.STROKE);
			PaintAlt.setStrokeWidth(LineStrokeWidth);
			PathAlt = new Path();

			// Text size follows Height at call time: on first use Height is still 0, so the size
			// is 12 unless a view already measured 480 or more.
			textsize = 16;
			if(Height < 480) textsize = 12;
			
			txtPaint = new Paint();
			txtPaint.setColor(ColorText);
			txtPaint.setAntiAlias(true);
			txtPaint.setDither(true);
			txtPaint.setTextSize(textsize);
			txtPaint.setTextAlign(Align.RIGHT);
			txtPaint.setStyle(Paint.Style.FILL);
			
			txtPaintAlt = new Paint();
			txtPaintAlt.setColor(ColorTextAlt);
			txtPaintAlt.setAntiAlias(true);
			txtPaintAlt.setDither(true);
			txtPaintAlt.setTextSize(textsize);
			txtPaintAlt.setTextAlign(Align.RIGHT);
			txtPaintAlt.setStyle(Paint.Style.FILL);
			
			StatCount = 0;
			QuarterTotalMili = 0;
			TotalTimeMili = 0;
			TotalTimeSec = 0;
			TotalTimeMin = 0;
			TotalTimeHour = 0;
			TotalTimeSecForDisplay = 0;
			TotalTimeMinForDisplay = 0;
			TotalTimeHourForDisplay = 0;
			TotalDistance = 0f;
			TotalSpeed = 0f;
			MaxSpeed = 0f;
			AvgSpeed = 0f;
			BoxWidth = Width;
			BoxHeight = Height;
			BoxWidthMargin = 0;
			BoxHeightMargin = 0;
			SpeedPlotMargin = 0;
			PixelPerSecond = 0;
			PixelPerSpeed = 0;
			
			MaxAlt = 0;;
			MinAlt = 0;;
			PixelPerMeter = 0f;
		}catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Swaps the data source; the chart is recomputed on the next draw.
	 */
	public void SetGpsStat(AppGps gpsStat) {
		GpsStat = gpsStat;
		StatAnalized = false;
	}
	/**
	 * Reloads the saved settings, then rebuilds the paints and zeroes the totals so the next draw
	 * starts over.
	 */
	public static void Reset(){
		Util.LoadPreferenceSetting(mContext);
		
		StatAnalized = false;
		Init();
	}
	@Override
	public void invalidate() {
		super.invalidate();
	}
	/**
	 * Example with a 1200x720 view and gDegrees 0: BoxHeight is 600, BoxWidth is 1080, both
	 * margins are 60, BoxRect is (60,60,1140,660), and the origins are (60,660) and (1140,660).
	 */
	public void AnalizeGpsStatForDraw() {
		try{
			if(!StatAnalized) {
				GetStatInformation();
				PathStat.reset();
				PathAlt.reset();
				
				BoxHeight = Height - Height / 6;
				if(AppShared.gDegrees == 0)
					BoxWidth = Width - Height / 6;
				else 
					BoxWidth = Width - Width / 6;
				
				BoxWidthMargin = (Width - BoxWidth) / 2;
				BoxHeightMargin = (Height - BoxHeight) / 2;
				BoxRect = new Rect(BoxWidthMargin, BoxHeightMargin, BoxWidth + BoxWidthMargin, BoxHeight + BoxHeightMargin);
				
				xOrigin = BoxWidthMargin;
				yOrigin = BoxHeight + BoxHeightMargin;
				
				xOrigin2 = BoxWidth + BoxWidthMargin;
				yOrigin2 = BoxHeight + BoxHeightMargin;
				
				// With a zero-length trip the old scale is kept, which is 0 after Init.
				if(TotalTimeSec > 0) {
					PixelPerSecond = (float)BoxWidth / (float)TotalTimeSec;
				}
				// With BoxHeight 600, PixelPerSpeed is 600/240 = 2.5 px per unit, and MaxSpeed
				// does not affect the scale.
				if(MaxSpeed >= 0) {
					SpeedPlotMargin = 0;
					PixelPerSpeed = (float)BoxHeight / BoxMaxSpeed;
				}
				
				// Integer division widens the range: with MaxAlt 130 and MinAlt 90, the margin is
				// 10, the range becomes 80..140, TotalAlt is 60, and PixelPerMeter is 600/60 = 10.
				MarginAlt = (MaxAlt - MinAlt) / 4;
				MaxAlt += MarginAlt;
				MinAlt -= MarginAlt;
				TotalAlt = MaxAlt - MinAlt;
				// For a span taller than the box, e.g. TotalAlt 1200, RatioAlt is 2 and each meter
				// takes half a pixel.
				if(TotalAlt > BoxHeight) {
					RatioAlt = (float)TotalAlt / (float)BoxHeight;
					PixelPerMeter = 1;
				}else {
					RatioAlt = 1.0f;
					// If every altitude is equal, TotalAlt is 0, and the scale is left at 0 so the
					// line lies on the origin.
					PixelPerMeter = (TotalAlt > 0) ? (float)BoxHeight / (float)TotalAlt : 0f;
				}
				StatAnalized = true;
			}
		}catch(Exception e) { e.printStackTrace(); }
	}
	/**
	 * Walks the entries once, summing distance and speed and tracking the extremes; with no
	 * entries nothing is changed and the earlier values stay.
	 */
	private void GetStatInformation() {
		try{
			if(GpsStat != null) {
				StatCount = GpsStat.GpsEntries.size();
				if(StatCount != 0) {
					prevGps = null;
					curGps = null;
					TotalDistance = 0f;
					TotalSpeed = 0f;
					for (AppGps.Gps gps : GpsStat.GpsEntries) {
						if(prevGps == null) {
							startGps = gps;
							prevGps = gps;
							
							TotalSpeed += gps.speed;
        					MaxSpeed = gps.speed;

        					// The first entry seeds the extremes, so later entries are only
        					// compared against real samples.
        					MaxAlt = gps.altitude.intValue();
        					MinAlt = MaxAlt;
						}else {
        					curGps = gps;
        					// Distance between consecutive entries, in meters.
        					TotalDistance += GetDistanceBetween(prevGps, curGps);
        					TotalSpeed += curGps.speed;
        					MaxSpeed = (curGps.speed > MaxSpeed) ? curGps.speed : MaxSpeed;

        					int alt = curGps.altitude.intValue();
        					MaxAlt = (alt > MaxAlt) ? alt : MaxAlt;
        					alt = (alt < MinAlt) ? alt : MinAlt;
        					MinAlt = alt;
        					
        					prevGps = gps;
						}
					}
					endGps = prevGps;
					// Example: 3,725,000 ms gives TotalTimeSec 3725, TotalTimeMin 62 and
					// TotalTimeHour 1; the display parts are 5 s and 2 min, SecMin is 125,000, and
					// the hour part is (3,725,000-125,000)/3,600,000 = 1, giving 01:02:05.
					TotalTimeMili = endGps.time - startGps.time;
					QuarterTotalMili = TotalTimeMili / 4;
					
					TotalTimeSec = TotalTimeMili / 1000;
					TotalTimeMin = TotalTimeMili / 60000;
					TotalTimeHour = TotalTimeMili / 3600000;
					TotalTimeSecForDisplay = TotalTimeSec % 60;
					TotalTimeMinForDisplay = TotalTimeMin % 60;
					if(TotalTimeHour > 0) {
						long SecMin = TotalTimeMinForDisplay * 60 * 1000 + TotalTimeSecForDisplay * 1000;
						if(SecMin < TotalTimeMili) {
							TotalTimeHourForDisplay = (TotalTimeMili - SecMin) / 3600000;
						}
						if(TotalTimeHourForDisplay <= 0)
							TotalTimeHourForDisplay = 0;
					}
					
					// The conversion is a plain scaling, so converting the sum gives the same
					// result as converting each speed; AvgSpeed is the mean over all entries.
					TotalSpeed = GetPreferenceSpeed(TotalSpeed);
					MaxSpeed = GetPreferenceSpeed(MaxSpeed);
					
					AvgSpeed = TotalSpeed / StatCount;
				}
			}
		}catch(Exception e) { e.printStackTrace(); }
	}
	// Speed modes: 1 = MPH, 2 = KPH, 3 = knots, 4 = FPS
	private float GetPreferenceSpeed(float speedKph) {
		// Input is treated as km/h; KPH mode and any unmatched mode return it unchanged.
		float retValue = speedKph;
		try {
			if(AppShared.SpeedMode == AppShared.SM_FPS) retValue = (float)(speedKph * 0.912);
			else if(AppShared.SpeedMode == AppShared.SM_KPH) ;
			else if(AppShared.SpeedMode == AppShared.SM_KNT) retValue = (float)(speedKph * 0.539);
			else if(AppShared.SpeedMode == AppShared.SM_MPH) retValue = (float)(speedKph * 0.621371);
		}catch(Exception e) { e.printStackTrace(); }
		return retValue;
	}
	private float GetPreferenceDistance(float distMeter) {
		// Input is in meters; KPH mode keeps meters, and the other modes scale to feet, nautical
		// miles or miles.
		float retValue = distMeter;
		try {
			if(AppShared.SpeedMode == AppShared.SM_FPS) retValue = (float)(distMeter * 3.28);
			else if(AppShared.SpeedMode == AppShared.SM_KPH) ;
			else if(AppShared.SpeedMode == AppShared.SM_KNT) retValue = (float)(distMeter * 0.000539);
			else if(AppShared.SpeedMode == AppShared.SM_MPH) retValue = (float)(distMeter * 0.000621);
		}catch(Exception e) { e.printStackTrace(); }
		return retValue;
	}
	/**
	 * Takes results[0] from Location.distanceBetween, the distance in meters; if the call throws,
	 * 0 is returned and that step adds nothing.
	 */
	private float GetDistanceBetween(AppGps.Gps a, AppGps.Gps b) {
		float retValue = 0;
		try {
			float[] distance = new float[3];
			Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, distance);
			if(distance != null && distance.length > 0) retValue = distance[0];
		}catch(Exception e) { e.printStackTrace(); }
		return retValue;
	}
	private long GetTotalTime(long start, long end) {
		// A negative span is clamped to 0.
		long retValue = end - start;
		if(retValue < 0) retValue = 0;
		
		return retValue;
	}

	/**
	 * The analysis must run before the paths are built, because the paths use its origins and
	 * scales; the box and labels are drawn last, over the lines.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			AnalizeGpsStatForDraw();

			canvas.drawColor(Color.TRANSPARENT);

			GenerateStatPath();
			canvas.drawPath(PathStat, PaintStat);
			canvas.drawPath(PathAlt, PaintAlt);
			
			DrawBox(canvas);

		}catch(Exception e) { e.printStackTrace(); }
	}
	/**
	 * Draws the frame and then every label: speed ticks, altitude ticks, time ticks, unit marks,
	 * the date range and the summary block.
	 */
	private void DrawBox(Canvas canvas) {
		try{
			canvas.save(1);
			canvas.drawRect(BoxRect, PaintBox);
			
			String defaultmessage;
			Integer messageWidth;
			Integer messageHeight;
			
			int x;
			int y;
			Rect rect = new Rect();
			Rect rect2 = new Rect();
			
			txtPaint.setColor(ColorLine);
			txtPaint.setTextAlign(Align.RIGHT);
			defaultmessage = "0";
			txtPaint.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect);
			messageWidth = rect.width();
			messageHeight = rect.height();
			// Right alignment puts the label's right edge one "0"-width left of the box; this x is
			// reused for the speed ticks.
			x = (int)(xOrigin - messageWidth) ;
			y = (int)yOrigin ;
			canvas.drawText(defaultmessage, x, y, txtPaint);
			
			txtPaint.setColor(ColorLine);
			for(int i = 1; i < 13; i++) {
				defaultmessage = String.valueOf(i * 20);
				txtPaint.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect);
				messageWidth = rect.width();
				messageHeight = rect.height();
				
				// With PixelPerSpeed 2.5, the label 20 sits 50 px above the base and 240 reaches
				// the top of a 600 px box.
				y = (int)yOrigin - (int)((i * 20) * PixelPerSpeed);
				
				canvas.drawText(defaultmessage, x, y, txtPaint);
			}
			// Altitude labels are left-aligned 8 px right of the box. With a range of 80..140,
			// unitAlt is 6, so the ticks read 86.0 up to 140.0, spaced BoxHeight/10 px apart.
			defaultmessage = String.valueOf(MinAlt) + ".0";
			txtPaintAlt.setTextAlign(Align.LEFT);
			txtPaintAlt.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect2);
			messageWidth = rect2.width();
			messageHeight = rect2.hashCode();
			x = (int)(xOrigin2 + 8);
			y = (int)yOrigin2 ;
			canvas.drawText(defaultmessage, x, y, txtPaintAlt);
			
			int unitY = BoxHeight / 10;
			float unitAlt = (float)(MaxAlt - MinAlt) / 10f;
			for(int i = 1; i < 11; i++) {
				float altval = MinAlt + i * unitAlt;
				defaultmessage = String.format("%4.1f", altval);
				
				txtPaintAlt.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect2);
				messageWidth = rect2.width();
				messageHeight = rect2.height();
				
				y = (int)yOrigin2 - i * unitY;
				
				canvas.drawText(defaultmessage, x, y, txtPaintAlt);
			}
			
			// Five time labels, at 0 and at each quarter of the box width; txtPaint is still
			// right-aligned here, so adding half the text width centers each label on its tick.
			int xSep = 0;
			int xSepPerQuarter = BoxWidth / 4;
			txtPaint.setColor(ColorBox);
			defaultmessage = String.format("%02d", 0) + ":"
							+ String.format("%02d", 0) + ":"
							+ String.format("%02d", 0);
			txtPaint.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect);
			messageWidth = rect.width();
			messageHeight = rect.height();
			x = (int)(xOrigin + messageWidth / 2);
			y = (int)(yOrigin + messageHeight * 2);
			
			canvas.drawText(defaultmessage, x, y, txtPaint);
			for(int i = 1; i < 5; i++) {
				xSep++;
				
				// Each tick shows q quarters of the trip split into hours, minutes and seconds.
				long[] time = CalculateQuarterTime(xSep);
				defaultmessage = String.format("%02d", time[0]) + ":"
								+ String.format("%02d", time[1]) + ":"
								+ String.format("%02d", time[2]);
				
				txtPaint.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect);
				messageWidth = rect.width();
				messageHeight = rect.height();
				x = (int)(xOrigin + xSepPerQuarter * xSep + messageWidth / 2);
				y = (int)(yOrigin + messageHeight * 2);
				
				canvas.drawText(defaultmessage, x, y, txtPaint);
			}
		
			// Reuses the last tick label, the fourth quarter, as the total time; rounding in
			// QuarterTotalMili can make it a few milliseconds short of the full span.
			String strTotalTime = "Total Time: " + defaultmessage; 
			
			defaultmessage = "";
			String altMeter = "METER";
			String textTotalDistance = "Total Distance: ";
			String textMaxSpeed = "Max Speed: ";
			String textAvgSpeed = "Avg Speed: ";
			
			String textTime1 = "";
			String textTime2 = "";
			if(startGps != null && endGps != null) {
				Date dt = new Date(startGps.time);
				textTime1 += AppShared.formatDate.format(dt);
				dt = new Date(endGps.time);
				textTime2 += AppShared.formatDate.format(dt);
				textTime1 += "  to  " + textTime2;
			}
			
			// Example in KPH mode: 12,345 m is shown as "12.35" followed by " K Meter".
			float totalDist = GetPreferenceDistance(this.TotalDistance);
			if(totalDist > 1000) {
				float val = totalDist / 1000f;
				textTotalDistance += String.format("%4.2f", val);
			}else {
				textTotalDistance += String.format("%4.2f", totalDist);
			}
			if(this.MaxSpeed > 1000) {
				float val = this.MaxSpeed / 1000f;
				textMaxSpeed += String.format("%4.2f", val);
			}else {
				textMaxSpeed += String.format("%4.2f", this.MaxSpeed);
			}
			if(this.AvgSpeed > 1000) {
				float val = AvgSpeed / 1000f;
				textAvgSpeed += String.format("%4.2f", val);
			}else {
				textAvgSpeed += String.format("%4.2f", this.AvgSpeed);
			}
			
			// defaultmessage now holds the speed unit label; it stays empty if the mode matches
			// none of the four.
			if(AppShared.SpeedMode == AppShared.SM_FPS) {
				defaultmessage += "FPS";
				textAvgSpeed += " FPS";
				textMaxSpeed += " FPS";
				if(totalDist > 1000) textTotalDistance += " K Feet";
				else textTotalDistance += " Feet";
			}else if(AppShared.SpeedMode == AppShared.SM_KPH) {
				defaultmessage += "KPH";
				textAvgSpeed += " KPH";
				textMaxSpeed += " KPH";
				if(totalDist > 1000) textTotalDistance += " K Meter";
				else textTotalDistance += " Meter";
			}else if(AppShared.SpeedMode == AppShared.SM_KNT) {
				defaultmessage += "KNOTS";
				textAvgSpeed += " KNOTS";
				textMaxSpeed += " KNOTS";
				if(totalDist > 1000) textTotalDistance += " K Nautical Mile";
				else textTotalDistance += " Nautical Mile";
			}else if(AppShared.SpeedMode == AppShared.SM_MPH) {
				defaultmessage += "MPH";
				textAvgSpeed += " MPH";
				textMaxSpeed += " MPH";
				if(totalDist > 1000) textTotalDistance += " K Mile";
				else textTotalDistance += " Mile";
			}
			if(this.AvgSpeed > 1000) textAvgSpeed += " (K)";
			if(this.MaxSpeed > 1000) textMaxSpeed += " (K)";
			
			// Speed Xmark
			txtPaint.setTextSize(textsize * 2);
			// The unit label is drawn at double size, right-aligned 10 px inside the box's right
			// edge, just below the top edge.
			txtPaint.setTextAlign(Align.RIGHT);
			txtPaint.setColor(ColorLine);
			txtPaint.getTextBounds(defaultmessage, 0, defaultmessage.length(), rect);
			messageWidth = rect.width();
			messageHeight = rect.height();
			x = (int)(BoxWidth + BoxWidthMargin - 10) ;
			y = (int)(BoxHeightMargin + 8 + messageHeight) ;
			canvas.drawText(defaultmessage, x, y, txtPaint);
			
			// Altitude xMark
			txtPaint.setTextSize(textsize * 2);
			// METER is drawn at double size in the altitude color, in the bottom-right corner of
			// the box.
			txtPaint.setTextAlign(Align.RIGHT);
			txtPaint.setColor(ColorTextAlt);
			txtPaint.getTextBounds(altMeter, 0, altMeter.length(), rect);
			messageWidth = rect.width();
			messageHeight = rect.height();
			x = (int)(BoxWidth + BoxWidthMargin - 10) ;
			y = (int)(BoxHeight + BoxHeightMargin - 10) ;
			canvas.drawText(altMeter, x, y, txtPaint);

			// The date range is centered 14 px above the box; its height sets the row spacing for
			// the whole summary block, because the later getTextBounds calls fill rect but never
			// update messageHeight.
			txtPaint.setTextSize(textsize);
			txtPaint.setTextAlign(Align.LEFT);
			txtPaint.setColor(ColorBox);
			txtPaint.getTextBounds(textTime1, 0, textTime1.length(), rect);
			messageWidth = rect.width();
			messageHeight = rect.height();

			x = (int)(BoxWidthMargin + BoxWidth / 2 - messageWidth / 2) ;
			y = (int)(BoxHeightMargin - 14) ;
			canvas.drawText(textTime1, x, y, txtPaint);

			x = (int)(BoxWidthMargin + 10 ) ;
			y = (int)(BoxHeightMargin + 10);
			txtPaint.getTextBounds(strTotalTime, 0, strTotalTime.length(), rect);
			y += messageHeight;
			canvas.drawText(strTotalTime, x, y, txtPaint);
			
			txtPaint.getTextBounds(textTotalDistance, 0, textTotalDistance.length(), rect);
			y += messageHeight * 2;
			canvas.drawText(textTotalDistance, x, y, txtPaint);
			
			txtPaint.setColor(ColorLine);
			txtPaint.getTextBounds(textMaxSpeed, 0, textMaxSpeed.length(), rect);
			y += messageHeight * 2;
			canvas.drawText(textMaxSpeed, x, y, txtPaint);
			
			txtPaint.getTextBounds(textAvgSpeed, 0, textAvgSpeed.length(), rect);
			y += messageHeight * 2;
			canvas.drawText(textAvgSpeed, x, y, txtPaint);

			txtPaintAlt.setTextSize(textsize);
			txtPaintAlt.setTextAlign(Align.LEFT);
			txtPaintAlt.setColor(ColorTextAlt);
			
			// Adding the margin back reports the measured extremes rather than the widened axis
			// range.
			String maxAlttext = "Max Altitude: " + String.valueOf(MaxAlt - MarginAlt) + " m";
			String minAlttext = "Min Altitude: " + String.valueOf(MinAlt + MarginAlt) + " m";
			
			x = (int)(BoxWidthMargin + 10) ;
			txtPaintAlt.getTextBounds(maxAlttext, 0, maxAlttext.length(), rect);
			y += messageHeight * 2;
			canvas.drawText(maxAlttext, x, y, txtPaintAlt);
			
			txtPaintAlt.getTextBounds(minAlttext, 0, minAlttext.length(), rect);
			y += messageHeight * 2;
			canvas.drawText(minAlttext, x, y, txtPaintAlt);
			
			// Matches the save at the start of DrawBox.
			canvas.restore();
		}catch(Exception e) { e.printStackTrace(); }
	}
    /**
     * Uses the same hour, minute and second split as GetStatInformation. Example: a quarter of
     * 931,250 ms with q 2 gives 1,862,500 ms, shown as 00:31:02. If an exception occurs, the
     * result is zeros.
     */
    private long[] CalculateQuarterTime(int q) {
    	long[] retValue = new long[3];
    	try {
        	long mili = QuarterTotalMili * q;
        	long sec = mili / 1000;
        	long min = mili / 60000;
        	long hour = mili / 3600000;
        	
        	long secD = sec % 60;
        	long minD = min % 60;
        	long hourD = 0;
        	if(hour > 0) {
        		long SecMin = minD * 60 * 1000 + secD * 1000;
        		if(SecMin < mili) {
        			hourD = (mili - SecMin) / 3600000;
        		}
        		if(hourD <= 0)
        			hourD = 0;
        	}
        	retValue[0] = hourD;
        	retValue[1] = minD;
        	retValue[2] = secD;
    	}catch(Exception e) { e.printStackTrace(); }
    	return retValue;
    }
	/**
	 * Each path is built only while it is empty and is then reused until the analysis reruns. Init replaces
	 * the paths, so a Reset causes a rebuild. A null GpsStat returns early and also skips the
	 * altitude path.
	 */
	private void GenerateStatPath() {
		try{
			if(PathStat == null){
				PathStat = new Path();
			}else if(!PathStat.isEmpty()){}
			else {
				if(GpsStat == null) return;
				// The line starts at the bottom-left origin, so the first segment runs from there
				// to the first entry.
				PathStat.moveTo(xOrigin, yOrigin);

				float x, y;
				x = xOrigin;
				y = yOrigin;
				for (AppGps.Gps gps : GpsStat.GpsEntries) {
					// Height is the converted speed times PixelPerSpeed; position along the axis
					// uses whole seconds since the first entry.
					y = yOrigin - (float)GetPreferenceSpeed(gps.speed) * PixelPerSpeed;
					x = xOrigin + GetTimeSecondFromStart(gps.time) * PixelPerSecond;
					PathStat.lineTo(x, y);
				}
			}
			if(PathAlt == null){
				PathAlt = new Path();
			}else if(!PathAlt.isEmpty()){}
			else{ if(GpsStat == null) return; 
				PathAlt.moveTo(xOrigin, yOrigin);
				
				float x, y;
				x = xOrigin;
				y = yOrigin;
				for (AppGps.Gps gps : GpsStat.GpsEntries) {
					// Height above the base is the meters above the widened MinAlt; with MinAlt 80
					// and a scale of 10, an entry at 110 m sits 300 px up.
					y = yOrigin - (float)((gps.altitude - MinAlt) / RatioAlt * PixelPerMeter);
					x = xOrigin + GetTimeSecondFromStart(gps.time) * PixelPerSecond;
					PathAlt.lineTo(x, y);
				}
			}
		}catch(Exception e) { e.printStackTrace(); }
	}
	/**
	 * Whole seconds since startGps, cut down by integer division; 0 before any scan.
	 */
	private long GetTimeSecondFromStart(long currTime) {
		long retValue = 0;
		try {
			if(startGps != null) {
				retValue = (currTime - startGps.time) / 1000;
			}
		}catch(Exception e) { e.printStackTrace(); }
		return retValue;
	}

	private static final float TOUCH_TOLERANCE = 1;
	
	private float mX, mY;
	private float sX = -1, sY = -1, lX = -1, lY = -1;

	/**
	 * Records where a touch began.
	 */
	private void touch_start(float x, float y) {
		mX = x;
		mY = y;
	}
	/**
	 * The stored position moves only when the touch shifts at least TOUCH_TOLERANCE px on either
	 * axis.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mX = x;
			mY = y;
		}
	}
	private void touch_up(float x, float y) {
	}
	
	public void SetClearMode() {}
	public void SetAddMode() {}
	
	public void ShowColorPicker() {}
	public void SetBrushMode(Paint.Style type) {}
	public void SetBrushSize(int size) {}
	public void SetBlurSize(int size) {}
	public void SetAlpha(int alpha) {}
    
	/**
	 * Only redraws the view.
	 */
	public void ClearPaint() {
		invalidate();
	}
	public void FillColor() {
			invalidate();
	}
	/**
	 * Redraws, then sets the stored start and last points back to -1.
	 */
	public void ClearPath() {
		invalidate();
		
		sX = -1; sY = -1;
		lX = -1; lY = -1;
	}
	public void FillPath() {
			invalidate();
	}
}
