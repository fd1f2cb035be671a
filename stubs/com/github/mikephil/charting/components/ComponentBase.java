// Stand-in for MPAndroidChart: settings shared by the legend, description and axes, written from their callers.
package com.github.mikephil.charting.components;

public abstract class ComponentBase
{
	protected boolean mEnabled = true;
	protected int mTextColor = 0xFF000000;
	protected float mTextSize = 10f;
	protected float mYOffset = 5f;

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setTextColor(int color)
	{
		mTextColor = color;
	}

	public void setTextSize(float size)
	{
		mTextSize = size;
	}

	public void setYOffset(float offset)
	{
		mYOffset = offset;
	}
}
