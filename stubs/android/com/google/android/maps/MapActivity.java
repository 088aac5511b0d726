/*
 * Stand-in for the Google Maps add-on's MapActivity (com.google.android.maps), which no registry
 * serves. It is a plain Activity: the map service behind it is not rebuilt.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
