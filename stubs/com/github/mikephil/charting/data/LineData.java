// Stand-in for MPAndroidChart: the data sets one LineChart shows, written from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData
{
	private final List<LineDataSet> mDataSets;
	private int mValueTextColor = 0xFF000000;
	private float mValueTextSize = 10f;

	public LineData(LineDataSet... dataSets)
	{
		mDataSets = new ArrayList<LineDataSet>(Arrays.asList(dataSets));
	}

	public List<LineDataSet> getDataSets()
	{
		return mDataSets;
	}

	public int getDataSetCount()
	{
		return mDataSets.size();
	}

	/**
	 * Only stored; MPAndroidChart passes it on to every data set.
	 */
	public void setValueTextColor(int color)
	{
		mValueTextColor = color;
	}

	public void setValueTextSize(float size)
	{
		mValueTextSize = size;
	}
}
