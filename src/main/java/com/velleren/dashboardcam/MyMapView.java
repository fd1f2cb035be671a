package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map's container in layout_map. Its map is laid out over the container's diagonal, centred,
 * so that no corner is left bare while UpdateRotation turns it against the heading; the container
 * clips it to its own bounds.
 */
public class MyMapView extends ViewGroup {
	private boolean mRotate = false;
	private float mAzimuth = 0;

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With bRotate the map turns by -azimuth, so the heading points up; otherwise north is up. */
	public void UpdateRotation(boolean bRotate, float azimuth) {
		mRotate = bRotate;
		mAzimuth = azimuth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int side = MeasureSpec.makeMeasureSpec((int) Math.ceil(Math.hypot(width, height)), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = ((r - l) - child.getMeasuredWidth()) / 2;
			int top = ((b - t) - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		if (mRotate)
			canvas.rotate(-mAzimuth, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
