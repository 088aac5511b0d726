/*
 * Shows points on a Google map as markers, and on the first draw adds a bubble view with each
 * point's title. One constructor uses three fixed points and the other makes one item per
 * OverItemInfo. Both call populate() once locations is full, so createItem and size read from it.
 * The isdrawed flag means the bubbles are added only once per overlay.
 */
package com.welvefen.houses.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.welvefen.houses.activity.R;
import com.welvefen.houses.info.OverItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PointItemizedOverlay extends ItemizedOverlay {

	private Context mContext;
	private List<OverlayItem> locations = new ArrayList<OverlayItem>();
	private Drawable marker;
	List<OverItemInfo> mlist;
	boolean isdrawed = false;

	public PointItemizedOverlay(Drawable marker, Context context) {
		// boundCenterBottom puts the marker's bottom centre on its point; the list constructor
		// passes the marker without bounds.
		super(boundCenterBottom(marker));
		mContext = context;
		this.marker = marker;

		// GeoPoint takes microdegrees, so 32009172 is 32.009172 degrees latitude.
		GeoPoint olympicStation = new GeoPoint(32009172, 118718289);
		GeoPoint olympicCenter = new GeoPoint(32009169, 118718180);
		GeoPoint ourCompany = new GeoPoint(31994123, 118739290);

		locations.add(new OverlayItem(olympicStation, "Olympic station",
				"Olympic station, Nanjing, China"));
		locations.add(new OverlayItem(olympicCenter, "Olympic center",
				"Olympic center, Nanjing, China"));
		locations.add(new OverlayItem(ourCompany, "Example Co.",
				"Example Co., Nanjing, China"));

		// populate() must come after the items are added, since it calls size() and createItem().
		populate();
	}
	
	public PointItemizedOverlay(Drawable marker, Context context, List<OverItemInfo> list) {
		super(marker);
		mContext = context;
		this.mlist = list;
		this.marker = marker;
		
		for(int i = 0; i<list.size(); i++){
			locations.add(new OverlayItem(list.get(i).MgeoPoint,
					list.get(i).Title, list.get(i).Content));
		}
		

		populate();
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow argument is ignored, so markers are drawn without shadows on every pass.
		super.draw(canvas, mapView, false);
		// Bubbles are added once, as the first draw places them on the MapView.
		for (int index = 0; !isdrawed && index < locations.size(); index++) {
			
			
			
			View v = LayoutInflater.from(mContext).inflate(R.layout.overlay_pop,
					null);

			TextView titleTxt = (TextView) v
					.findViewById(R.id.map_bubbleTitle);
			titleTxt.setText(locations.get(index).getTitle());
			Log.e("draw", "draw");
			mapView.addView(v);
			MapView.LayoutParams geoLP = (MapView.LayoutParams) v
					.getLayoutParams();
			GeoPoint mGeoPoint =  locations.get(index).getPoint();
			// place the bubble slightly north of the item's point
			geoLP.point = new GeoPoint(
					mGeoPoint.getLatitudeE6()+2900, mGeoPoint.getLongitudeE6());
			v.setVisibility(View.VISIBLE);

		}
		// This is set even when locations is empty, so later draws never add views.
		isdrawed = true;

	}
	

	@Override
	protected boolean onTap(int i) {
		// Every tap is reported as handled and nothing else happens.
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return locations.get(i);
	}

	@Override
	public int size() {
		return locations.size();
	}

}
