// Stand-in for MPAndroidChart: the x axis settings, written from its callers.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase
{
	public enum XAxisPosition
	{
		TOP_INSIDE
	}

	private XAxisPosition mPosition = XAxisPosition.TOP_INSIDE;
	private boolean mDrawAxisLine = true;
	private boolean mCenterAxisLabels = false;

	public void setPosition(XAxisPosition position)
	{
		mPosition = position;
	}

	public void setDrawAxisLine(boolean enabled)
	{
		mDrawAxisLine = enabled;
	}

	public void setCenterAxisLabels(boolean enabled)
	{
		mCenterAxisLabels = enabled;
	}
}
