// Stand-in for MPAndroidChart: one labelled line of entries with its drawing settings, written from its callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet
{
	private final List<Entry> mEntries;
	private final String mLabel;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private int mColor = 0xFF8CEAFF;
	private int mValueTextColor = 0xFF000000;
	private float mLineWidth = 1f;
	private boolean mDrawCircles = true;
	private boolean mDrawCircleHole = true;
	private boolean mDrawValues = true;
	private int mFillAlpha = 85;
	private int mFillColor = 0xFF8CEAFF;
	private int mHighLightColor = 0xFFBB7373;
	private float mHighlightLineWidth = 0.5f;

	public LineDataSet(List<Entry> entries, String label)
	{
		mEntries = entries != null ? entries : new ArrayList<Entry>();
		mLabel = label;
	}

	public List<Entry> getEntries()
	{
		return mEntries;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency)
	{
		mAxisDependency = dependency;
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setValueTextColor(int color)
	{
		mValueTextColor = color;
	}

	/** The width in dp. */
	public void setLineWidth(float width)
	{
		mLineWidth = width;
	}

	public float getLineWidth()
	{
		return mLineWidth;
	}

	/**
	 * Stored only: the stub chart draws lines but no circles or value labels, which MPAndroidChart
	 * draws while these are on.
	 */
	public void setDrawCircles(boolean enabled)
	{
		mDrawCircles = enabled;
	}

	public void setDrawCircleHole(boolean enabled)
	{
		mDrawCircleHole = enabled;
	}

	public void setDrawValues(boolean enabled)
	{
		mDrawValues = enabled;
	}

	public void setFillAlpha(int alpha)
	{
		mFillAlpha = alpha;
	}

	public void setFillColor(int color)
	{
		mFillColor = color;
	}

	public void setHighLightColor(int color)
	{
		mHighLightColor = color;
	}

	public int getHighLightColor()
	{
		return mHighLightColor;
	}

	/** The width in dp. */
	public void setHighlightLineWidth(float width)
	{
		mHighlightLineWidth = width;
	}

	public float getHighlightLineWidth()
	{
		return mHighlightLineWidth;
	}
}
