/*
 * Replaces Geocoder in tests with one static place list that every instance shares. setPlaces
 * swaps its contents, reverse lookups return the head of the list, and name lookups filter it by
 * first address line.
 */
package com.welvefen.houses;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder. Robolectric's own shadow keeps its answer per Geocoder, and the app makes a
 * new Geocoder for each question; this one answers every Geocoder from the places a run sets.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * This list is static, so it outlives a test; AppTestCase.launch empties it before each run.
	 */
	private static final List<Address> places = new ArrayList<Address>();

	public static void setPlaces(List<Address> known) {
		places.clear();
		places.addAll(known);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Coordinates are ignored. With maxResults 2 and three places, the first two are returned
		// as a new list the caller may change.
		return new ArrayList<Address>(places.subList(0, Math.min(maxResults, places.size())));
	}

	/** The places whose first address line is the name. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			if (locationName.equals(place.getAddressLine(0)) && found.size() < maxResults) {
				found.add(place);
			}
		}
		return found;
	}
}
