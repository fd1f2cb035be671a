// Stand-in for the Google Maps v1 add-on: moves and zooms its MapView, as the zoom buttons and the GPS overlay code ask.
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	// One level closer; false when already at the closest level.
	public boolean zoomIn() {
		return setZoomLevel(mMapView.mZoom + 1);
	}

	// One level farther; false when already at the farthest level.
	public boolean zoomOut() {
		return setZoomLevel(mMapView.mZoom - 1);
	}

	// Centres the map on point at once, so a snapshot taken right after shows the new centre.
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	private boolean setZoomLevel(int zoom) {
		zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		if (zoom == mMapView.mZoom)
			return false;
		mMapView.mZoom = zoom;
		mMapView.invalidate();
		return true;
	}
}
