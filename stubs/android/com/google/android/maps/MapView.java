/*
 * Stand-in for the Google Maps add-on's MapView. The map renderer and its tiles are not rebuilt:
 * this view shows a plain background, places its child views at their GeoPoints and draws its
 * overlays on top, with a flat projection around the centre at the current zoom.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setStreetView(boolean on) {
	}

	/**
	 * Ignored here; the add-on shows its on-screen zoom controls when this is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Screen position of a point: 256 pixels span the world at zoom 0, doubling each level. */
	Point toPixels(GeoPoint p) {
		// At zoom 1 this gives 512 pixels for 360 degrees (about 1.42 per degree). The add-on
		// makes the equator 256 pixels long at zoom 1 and spaces latitudes by a Mercator
		// projection, not evenly.
		double pixelsPerDegree = 256.0 * (1 << zoom) / 360.0;
		int x = getWidth() / 2
				+ (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree);
		int y = getHeight() / 2
				- (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree);
		return new Point(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = lp.point == null ? new Point(getWidth() / 2, getHeight() / 2) : toPixels(lp.point);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Only the non-shadow pass runs. The add-on's MapView first calls every overlay with
			// shadow true, then again with false.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	/** Places a child view with its bottom centre on a GeoPoint. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
