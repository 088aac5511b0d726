/*
 * A test that starts the app in Robolectric for a person to look at. All device and server state
 * is set up first, because MainMenuActivity reads it while it is being created. The activity then
 * runs through setup, and its views, plus any dialog still showing, are printed as an indented
 * tree and drawn to PNG files. It asserts nothing.
 */
package com.welvefen.houses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvefen.houses.activity.MainMenuActivity;
import com.welvefen.houses.server.ListingsServer;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app for a person, with Robolectric as its host: starts the listings service
 * replacement and points the app at it, turns Wi-Fi on, gives the device a location in Nanjing and
 * a geocoder answer for it, launches MainMenuActivity as the manifest does, prints what the first
 * screen shows and saves pictures of it to target/.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// server.url() feeds the houses.url property, which SoapTool.getResponseXml reads on every
		// request, so the app talks to this server instead of Const.BASE_URL.
		ListingsServer server = ListingsServer.start(0);
		System.setProperty("houses.url", server.url());
		Context context = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network makes SoapTool.isWiFiActive return true.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// A GPS fix, so GoogleMapTool.getCoordinates finds it without falling back to the network
		// provider.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(32.05);
		location.setLongitude(118.78);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// All three levels are set, so getAddressStringbyGeoPoint, given this answer, yields
		// 江苏省-南京市-鼓楼区 with no 0 in it.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("江苏省");
		address.setLocality("南京市");
		address.setSubLocality("鼓楼区");
		HostGeocoder.setPlaces(List.of(address));
		// setup runs create, start, resume and makes the window visible, so the views are laid out
		// before they are printed and drawn.
		Activity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		View decor = main.getWindow().getDecorView();
		print(decor, "");
		save(decor, "target/main-screen.png");
		// Only a dialog that is still showing is printed and saved.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			print(window, "dialog ");
			save(window, "target/main-dialog.png");
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		// Returning here skips the whole subtree, so children of a hidden view are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with no id have a negative id, and looking up a resource name for it would throw.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(View view, String file) throws Exception {
		// Width and height are at least 1 because createBitmap rejects a zero size, which a view
		// that has not been laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
