// Stand-in for the Google Maps v1 add-on: the map view of layout_map, drawing its overlays on a plain background (no map tiles).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	// Street level, so a GPS accuracy circle of some tens of metres is visible.
	private static final int START_ZOOM = 15;

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = START_ZOOM;
	private boolean mSatellite = false;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final GestureDetector mTapDetector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return dispatchTap((int) e.getX(), (int) e.getY());
			}
		});
	}

	public MapController getController() {
		return mController;
	}

	// The live list: what is added or removed here is what the map draws.
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	// Without imagery, satellite mode only darkens the background.
	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	// There are no traffic data to show without map tiles, so this changes nothing on screen.
	public void setTraffic(boolean on) {
	}

	public Projection getProjection() {
		return new Projection(mCenter, mZoom, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? 0xff303830 : 0xffe8e4dc);
		// A copy, so an overlay that changes the list while drawing does not break the loop.
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean tapped = isEnabled() && mTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event) || tapped;
	}

	// Offers the tap to the overlays, topmost (last added) first, until one takes it.
	private boolean dispatchTap(int x, int y) {
		GeoPoint point = getProjection().fromPixels(x, y);
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this))
				return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}
	}
}
