// Stand-in for MPAndroidChart: the axis label formatter, written from its callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter
{
	String getFormattedValue(float value, AxisBase axis);
}
