// Stand-in for MPAndroidChart: a highlighted point (x, y and the index of its data set), written from its callers.
package com.github.mikephil.charting.highlight;

public class Highlight
{
	private final float mX;
	private final float mY;
	private final int mDataSetIndex;

	public Highlight(float x, float y, int dataSetIndex)
	{
		mX = x;
		mY = y;
		mDataSetIndex = dataSetIndex;
	}

	public float getX()
	{
		return mX;
	}

	public int getDataSetIndex()
	{
		return mDataSetIndex;
	}
}
