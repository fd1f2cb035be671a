// Stand-in for MPAndroidChart: the colour helper, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate
{
	/** The Android holo light blue, #33B5E5. */
	public static int getHoloBlue()
	{
		return Color.rgb(51, 181, 229);
	}
}
