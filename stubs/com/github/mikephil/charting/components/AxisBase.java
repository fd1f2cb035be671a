// Stand-in for MPAndroidChart: settings shared by the x and y axes, written from their callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase
{
	protected boolean mDrawGridLines = true;
	protected IAxisValueFormatter mValueFormatter;

	public void setDrawGridLines(boolean enabled)
	{
		mDrawGridLines = enabled;
	}

	public void setValueFormatter(IAxisValueFormatter formatter)
	{
		mValueFormatter = formatter;
	}
}
