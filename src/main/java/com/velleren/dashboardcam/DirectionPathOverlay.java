package com.velleren.dashboardcam;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * A map layer that draws the path from one GeoPoint to the next as a line.
 */
public class DirectionPathOverlay extends Overlay {
	private final GeoPoint mFrom;
	private final GeoPoint mTo;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DirectionPathOverlay(GeoPoint from, GeoPoint to) {
		mFrom = from;
		mTo = to;
		mPaint.setColor(0xAF0066FF);
		mPaint.setStrokeWidth(4f);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point from = projection.toPixels(mFrom, null);
		Point to = projection.toPixels(mTo, null);
		canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
	}
}
