/*
 * Public fields with no accessors; GoogleMapTool.drawPositionByGeoPoint sets all three before
 * handing a list of these to the overlay.
 */
package com.welvefen.houses.info;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * One marker for PointItemizedOverlay: its point, title and text.
 */
public class OverItemInfo implements Serializable {
	public GeoPoint MgeoPoint;
	public String Title;
	public String Content;
}
