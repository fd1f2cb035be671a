// Stand-in for the Google Maps v1 add-on: an overlay of marker items, drawn with one marker and tapped per item, as MapItemizedOverlay extends it.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private final Point mItemPoint = new Point();

	// The marker's bounds are taken relative to each item's point, see boundCenter.
	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	// Sets the marker's bounds so that it is centred on its point, and returns it.
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	// Reads the items afresh through size() and createItem(); until then, new items are not shown.
	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++)
			mItems.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Projection projection = mapView.getProjection();
		for (Item item : mItems) {
			projection.toPixels(item.getPoint(), mItemPoint);
			canvas.save();
			canvas.translate(mItemPoint.x, mItemPoint.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	// A tap inside an item's marker goes to onTap(index), the last drawn (topmost) item first.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			projection.toPixels(mItems.get(i).getPoint(), mItemPoint);
			if (bounds.contains(tap.x - mItemPoint.x, tap.y - mItemPoint.y))
				return onTap(i);
		}
		return false;
	}

	// Called when item index is tapped; true when handled.
	protected boolean onTap(int index) {
		return false;
	}
}
