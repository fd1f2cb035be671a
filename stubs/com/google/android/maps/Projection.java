// Stand-in for the Google Maps v1 add-on: converts between GeoPoints and MapView pixels for the map's current centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

/**
 * A linear projection about the map centre: the whole world is 256 * 2^zoom pixels wide, as on web
 * maps, and a degree of latitude takes as many pixels as a degree of longitude.
 */
public class Projection {
	private final int mCenterLatE6;
	private final int mCenterLonE6;
	private final int mWidth;
	private final int mHeight;
	private final double mPixelsPerDegree;

	Projection(GeoPoint center, int zoom, int width, int height) {
		mCenterLatE6 = center.getLatitudeE6();
		mCenterLonE6 = center.getLongitudeE6();
		mWidth = width;
		mHeight = height;
		mPixelsPerDegree = 256.0 * Math.pow(2, zoom) / 360.0;
	}

	// Writes the pixel of in into out (a new Point when out is null) and returns it.
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double dLon = (in.getLongitudeE6() - mCenterLonE6) / 1E6;
		double dLat = (in.getLatitudeE6() - mCenterLatE6) / 1E6;
		out.x = (int) Math.round(mWidth / 2.0 + dLon * mPixelsPerDegree);
		out.y = (int) Math.round(mHeight / 2.0 - dLat * mPixelsPerDegree);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double dLon = (x - mWidth / 2.0) / mPixelsPerDegree;
		double dLat = (mHeight / 2.0 - y) / mPixelsPerDegree;
		return new GeoPoint((int) Math.round(mCenterLatE6 + dLat * 1E6), (int) Math.round(mCenterLonE6 + dLon * 1E6));
	}
}
