/*
 * Map helpers built around microdegree GeoPoints. getCoordinates takes the last fix,
 * getGeoByLocation turns it into a GeoPoint, getAddressStringbyGeoPoint names the place, and the
 * draw methods put a marker there. The instance methods use the Context given to the constructor
 * for the Geocoder and for resources; only getCoordinates is static and takes its own.
 */
package com.welvefen.houses.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.welvefen.houses.info.OverItemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's position, the geocoder's answers and markers on a MapView.
 */
public class GoogleMapTool {
	Context context;

	public GoogleMapTool(Context context) {
		this.context = context;
	}

	/** The last known GPS location, else the network one; null when there is neither. */
	public static Location getCoordinates(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is asked first; the network provider is only a fallback, and neither call waits for
		// a new fix.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	public GeoPoint getGeoByLocation(Location location) {
		if (location == null) {
			return null;
		}
		// Degrees times a million, cut toward zero by the int cast: 32.5 and 118.5 become 32500000
		// and 118500000.
		return new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
	}

	/**
	 * The place as "province-city-district", the form that SearchMainActivity stores as
	 * currentCity, with "0" for a level the geocoder does not name; null when it finds nothing.
	 */
	public String getAddressStringbyGeoPoint(GeoPoint gp) {
		try {
			// One result at most; the E6 values are divided back into degrees.
			List<Address> addresses = new Geocoder(context).getFromLocation(
					gp.getLatitudeE6() / 1E6, gp.getLongitudeE6() / 1E6, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address a = addresses.get(0);
			// A missing level becomes "0", so the string always has three parts: 江苏省, no locality
			// and 鼓楼区 give 江苏省-0-鼓楼区.
			return orZero(a.getAdminArea()) + "-" + orZero(a.getLocality()) + "-"
					+ orZero(a.getSubLocality());
		} catch (IOException e) {
			return null;
		}
	}

	private static String orZero(String level) {
		return level == null ? "0" : level;
	}

	/** Puts the marker on the map at the point and centres the map there. */
	public void drawPositionByGeoPoint(MapView map, GeoPoint gp, int marker) throws IOException {
		OverItemInfo info = new OverItemInfo();
		info.MgeoPoint = gp;
		info.Title = "";
		info.Content = "";
		List<OverItemInfo> list = new ArrayList<OverItemInfo>();
		list.add(info);
		Drawable drawable = context.getResources().getDrawable(marker);
		// The bounds put the image's bottom centre on the point, like a pin: a 20 by 30 image
		// spans -10 to 10 across and -30 to 0 upward.
		drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(),
				drawable.getIntrinsicWidth() / 2, 0);
		// A new overlay is added on every call and none is removed, so earlier markers stay on the
		// map.
		map.getOverlays().add(new PointItemizedOverlay(drawable, context, list));
		map.getController().setCenter(gp);
		map.getController().setZoom(15);
	}

	/** Geocodes the address and marks it; IOException when the geocoder cannot place it. */
	public void drawPositionByAddress(MapView map, String address, int marker) throws IOException {
		// Only the geocoder's first match is marked.
		List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
		if (addresses == null || addresses.isEmpty()) {
			throw new IOException("no place for " + address);
		}
		drawPositionByGeoPoint(map, new GeoPoint((int) (addresses.get(0).getLatitude() * 1E6),
				(int) (addresses.get(0).getLongitude() * 1E6)), marker);
	}
}
