// Stand-in for the Google Maps v1 add-on: a layer that MapView draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public Overlay() {
	}

	// Called by MapView on each redraw; shadow is false for the pass that draws the layer itself.
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	// Called by MapView for a tap at point p, topmost overlay first; true stops the search.
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
