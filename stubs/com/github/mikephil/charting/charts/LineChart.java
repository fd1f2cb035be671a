// Stand-in for MPAndroidChart: a View that draws its LineData's sets as lines, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View
{
	// bitmap size used by getChartBitmap while the view has not been laid out
	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 160;

	private final Description mDescription = new Description();
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private LineData mData;
	private Highlight mHighlight;
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mDrawGridBackground = false;
	private boolean mHighlightPerDragEnabled = true;
	private float mDragDecelerationFrictionCoef = 0.9f;
	private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;

	public LineChart(Context context)
	{
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Description getDescription()
	{
		return mDescription;
	}

	public Legend getLegend()
	{
		return mLegend;
	}

	public XAxis getXAxis()
	{
		return mXAxis;
	}

	public YAxis getAxisLeft()
	{
		return mAxisLeft;
	}

	public YAxis getAxisRight()
	{
		return mAxisRight;
	}

	public void setTouchEnabled(boolean enabled)
	{
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled)
	{
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled)
	{
		mScaleEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled)
	{
		mDrawGridBackground = enabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled)
	{
		mHighlightPerDragEnabled = enabled;
	}

	public void setDragDecelerationFrictionCoef(float coef)
	{
		mDragDecelerationFrictionCoef = coef;
	}

	/** Sets the gaps, in pixels, between the view's edges and the plotted area. */
	public void setViewPortOffsets(float left, float top, float right, float bottom)
	{
		mOffsetLeft = left;
		mOffsetTop = top;
		mOffsetRight = right;
		mOffsetBottom = bottom;
		postInvalidate();
	}

	/** Replaces the data and redraws. Callers set it from background threads, hence postInvalidate. */
	public void setData(LineData data)
	{
		mData = data;
		mHighlight = null;
		postInvalidate();
	}

	public LineData getData()
	{
		return mData;
	}

	/** Marks the point with a vertical line in its data set's highlight colour and width. */
	public void highlightValue(Highlight highlight)
	{
		mHighlight = highlight;
		postInvalidate();
	}

	/** Returns the chart as drawn, at the view's size or, before layout, at a small default size. */
	public Bitmap getChartBitmap()
	{
		boolean laidOut = getWidth() > 0 && getHeight() > 0;
		int width = laidOut ? getWidth() : DEFAULT_WIDTH;
		int height = laidOut ? getHeight() : DEFAULT_HEIGHT;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (laidOut)
		{
			draw(canvas);
		}

		else
		{
			Drawable background = getBackground();
			if (background != null)
			{
				background.setBounds(0, 0, width, height);
				background.draw(canvas);
			}
			drawChart(canvas, width, height);
		}

		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawChart(canvas, getWidth(), getHeight());
	}

	private void drawChart(Canvas canvas, int width, int height)
	{
		if (mData == null || mData.getDataSetCount() == 0)
		{
			return;
		}

		float left = mOffsetLeft;
		float top = mOffsetTop;
		float right = width - mOffsetRight;
		float bottom = height - mOffsetBottom;
		if (right <= left || bottom <= top)
		{
			return;
		}

		// The x range and the y range both come from the data; the left axis's fixed ends win
		// over the data's for y.
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
		float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (LineDataSet set : mData.getDataSets())
		{
			for (Entry e : set.getEntries())
			{
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
		if (xMin > xMax)
		{
			return;
		}
		if (!Float.isNaN(mAxisLeft.getAxisMinimum()))
		{
			yMin = mAxisLeft.getAxisMinimum();
		}
		if (!Float.isNaN(mAxisLeft.getAxisMaximum()))
		{
			yMax = mAxisLeft.getAxisMaximum();
		}
		// A flat range is widened so its line sits across the middle instead of dividing by zero.
		if (xMax <= xMin)
		{
			xMin -= 1f;
			xMax += 1f;
		}
		if (yMax <= yMin)
		{
			yMin -= 1f;
			yMax += 1f;
		}

		float scaleX = (right - left) / (xMax - xMin);
		float scaleY = (bottom - top) / (yMax - yMin);
		float density = getResources().getDisplayMetrics().density;

		mPaint.setStyle(Paint.Style.STROKE);
		for (LineDataSet set : mData.getDataSets())
		{
			List<Entry> entries = set.getEntries();
			if (entries.size() < 2)
			{
				continue;
			}

			Path path = new Path();
			for (int i = 0; i < entries.size(); i++)
			{
				Entry e = entries.get(i);
				float px = left + (e.getX() - xMin) * scaleX;
				float py = bottom - (e.getY() - yMin) * scaleY;
				if (i == 0)
				{
					path.moveTo(px, py);
				}

				else
				{
					path.lineTo(px, py);
				}
			}

			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth() * density);
			canvas.drawPath(path, mPaint);
		}

		if (mHighlight != null && mHighlight.getDataSetIndex() >= 0 && mHighlight.getDataSetIndex() < mData.getDataSetCount())
		{
			LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
			float px = left + (mHighlight.getX() - xMin) * scaleX;
			mPaint.setColor(set.getHighLightColor());
			mPaint.setStrokeWidth(set.getHighlightLineWidth() * density);
			canvas.drawLine(px, top, px, bottom, mPaint);
		}
	}
}
