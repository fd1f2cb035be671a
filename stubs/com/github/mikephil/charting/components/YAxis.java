// Stand-in for MPAndroidChart: a y axis's settings, including fixed ends for the plotted range, written from its callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase
{
	public enum YAxisLabelPosition
	{
		INSIDE_CHART
	}

	public enum AxisDependency
	{
		LEFT
	}

	private YAxisLabelPosition mPosition = YAxisLabelPosition.INSIDE_CHART;
	private float mAxisMinimum = Float.NaN;
	private float mAxisMaximum = Float.NaN;

	public void setPosition(YAxisLabelPosition position)
	{
		mPosition = position;
	}

	public void setAxisMinimum(float min)
	{
		mAxisMinimum = min;
	}

	/** The fixed bottom of the axis, or NaN when the data decides it. */
	public float getAxisMinimum()
	{
		return mAxisMinimum;
	}

	public void setAxisMaximum(float max)
	{
		mAxisMaximum = max;
	}

	/** The fixed top of the axis, or NaN when the data decides it. */
	public float getAxisMaximum()
	{
		return mAxisMaximum;
	}
}
