// Stand-in for MPAndroidChart: the chart's legend settings, written from its callers.
package com.github.mikephil.charting.components;

/**
 * Settings are only stored, never read, so no legend is drawn, unlike in MPAndroidChart.
 */
public class Legend extends ComponentBase
{
	public enum LegendPosition
	{
		BELOW_CHART_RIGHT
	}

	public enum LegendForm
	{
		SQUARE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_RIGHT;
	private LegendForm mForm = LegendForm.SQUARE;
	private float mFormSize = 8f;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;

	public void setPosition(LegendPosition position)
	{
		mPosition = position;
	}

	public void setForm(LegendForm form)
	{
		mForm = form;
	}

	public void setFormSize(float size)
	{
		mFormSize = size;
	}

	public void setXEntrySpace(float space)
	{
		mXEntrySpace = space;
	}

	public void setYEntrySpace(float space)
	{
		mYEntrySpace = space;
	}
}
