/*
 * Covers what depends on the device: location, maps, following houses offline, dialling, returning
 * from other apps and the back key. Locations come from a Robolectric last-known GPS fix plus
 * HostGeocoder places. Maps are checked through the MapView's first overlay and, where drawing
 * matters, by painting the map into a bitmap. Several tests use settleOffline so the service stops
 * once the map's request has run.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.welvefen.houses.HostGeocoder;
import com.welvefen.houses.info.HouseInfo;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

public class DeviceTest extends AppTestCase {

	private static Address place(String line, double latitude, double longitude) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("江苏省");
		address.setLocality("南京市");
		address.setSubLocality("鼓楼区");
		address.setAddressLine(0, line);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	private void deviceAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// The geocoder ignores coordinates, so a reverse lookup returns this one place wherever
		// the fix is.
		HostGeocoder.setPlaces(List.of(place("南京市鼓楼区", latitude, longitude)));
	}

	private ItemizedOverlay<?> markers() {
		return (ItemizedOverlay<?>) ((MapView) view(R.id.mapView)).getOverlays().get(0);
	}

	/** Draws the map as the screen would, which places its bubbles. */
	private static Bitmap drawn(MapView map) {
		// 320 × 480 matches the pixel buffer the first test reads back.
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void openDetail(String name) {
		type(R.id.editTextSelected, name);
		click(R.id.buttonSearch);
		choose(android.R.id.list, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void locatingStoresTheCityAndMapsTheNearbyHousesWithTitles() {
		// The fix is set before start so the new MainMenuActivity's prompt can locate; the
		// positive button agrees to it.
		deviceAt(32.05, 118.78);
		start();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settleOffline();

		// Stored as the place's admin area, locality and sub-locality joined by dashes.
		assertEquals("江苏省-南京市-鼓楼区", main.getSharedPreferences("City", 0).getString("currentCity", null));
		assertTrue(screen() instanceof HouseMapActivity);
		// Seven markers come from the service's houses near the fix.
		assertEquals(7, markers().size());
		MapView map = (MapView) view(R.id.mapView);
		int[] pixels = new int[320 * 480];
		drawn(map).getPixels(pixels, 0, 320, 0, 0, 320, 480);
		// Drawing sets the bounds of the screen's mark. The marker drawable's pixel at (16, 16)
		// must then appear in the painted map.
		assertFalse(((HouseMapActivity) screen()).mark.getBounds().isEmpty());
		int marker = BitmapFactory.decodeResource(main.getResources(), R.drawable.fangqu).getPixel(16, 16);
		assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == marker));
		// One title view per marker is added to the map, the first for the first house.
		assertEquals(7, map.getChildCount());
		assertEquals("新街口中心", ((TextView) map.getChildAt(0)).getText().toString());
	}

	@Test
	public void locatingFromMoreMapsTheHousesNearOrShowsGetfail() {
		// At this fix, locating ends in the 获取数据失败 toast; the same row succeeds once the fix is
		// moved.
		deviceAt(45.0, 90.0);
		main.findViewById(R.id.ButtonMore).performClick();
		choose(R.id.ListViewMore, 2);
		assertEquals("获取数据失败", toast());

		deviceAt(32.05, 118.78);
		((AdapterView<?>) view(R.id.ListViewMore)).performItemClick(null, 2, 2);
		settleOffline();
		assertTrue(screen() instanceof HouseMapActivity);
		assertEquals(7, markers().size());
	}

	@Test
	public void locatingWithoutAFixShowsSiteFail() {
		// No last-known fix was set, so locating fails.
		main.findViewById(R.id.ButtonMore).performClick();
		choose(R.id.ListViewMore, 2);
		assertEquals("定位失败", toast());
	}

	@Test
	public void tappingAMarkerOpensThatHousesDetail() {
		deviceAt(32.05, 118.78);
		main.findViewById(R.id.ButtonMore).performClick();
		choose(R.id.ListViewMore, 2);

		ItemizedOverlay<?> markers = markers();
		// The map is drawn first, as the screen would be, before the tap is tested.
		drawn((MapView) view(R.id.mapView));
		GeoPoint second = markers.getItem(1).getPoint();
		// The tap is 5000 E6 units north of the second marker's point and still counts as on that
		// marker. The detail then opens for the house named in its title.
		GeoPoint onItsMarker = new GeoPoint(second.getLatitudeE6() + 5000, second.getLongitudeE6());
		markers.onTap(onItsMarker, (MapView) view(R.id.mapView));
		settle();

		assertTrue(screen() instanceof HouseDetailActivity);
		assertEquals(markers.getItem(1).getTitle(), text(R.id.TextViewHouseAddress));
	}

	@Test
	public void detailMapMarksTheHouseAndBackReturnsToTheDetail() {
		openDetail("玄武湖畔");
		click(R.id.map_Button);
		assertTrue(screen() instanceof HouseMapActivity);
		GeoPoint point = markers().getItem(0).getPoint();
		// E6 units, with a tolerance of 10.
		assertEquals(32075000, point.getLatitudeE6(), 10);
		assertEquals(118795000, point.getLongitudeE6(), 10);
		MapView map = (MapView) view(R.id.mapView);
		drawn(map);
		// Drawn twice, yet there is one title view, so redrawing does not add another.
		drawn(map);
		assertEquals(1, map.getChildCount());
		assertEquals(markers().getItem(0).getTitle(), ((TextView) map.getChildAt(0)).getText().toString());

		click(R.id.title_left_btn);
		assertTrue(screen() instanceof HouseDetailActivity);
		assertEquals("玄武湖畔", text(R.id.TextViewHouseAddress));
	}

	@Test
	public void detailMapGeocodesAnAddressWithoutCoordinates() {
		HostGeocoder.setPlaces(List.of(place("南京市鼓楼区湖南路18号", 32.065, 118.78)));
		// Set by hand because the map is started directly rather than from a detail screen.
		MainMenuActivity.isDetailMap = true;
		HouseInfo house = new HouseInfo();
		house.setHouseAddress("南京市鼓楼区湖南路18号");
		main.getLocalActivityManager().startActivity("map",
				new Intent(main, HouseMapActivity.class).putExtra("houseInfo", house));
		// The house has no coordinates, so its address is geocoded: 32.065 becomes 32065000 in E6.
		assertEquals(32065000, markers().getItem(0).getPoint().getLatitudeE6(), 10);

		// The same house object, now with an address that no place matches.
		house.setHouseAddress("无名路");
		main.getLocalActivityManager().startActivity("map2",
				new Intent(main, HouseMapActivity.class).putExtra("houseInfo", house));
		assertEquals("找不到该楼盘的位置", toast());
	}

	@Test
	public void followKeepsTheHouseForOfflineBrowsingUntilDeleted() {
		openDetail("玄武湖畔");
		main.findViewById(R.id.ButtonConcern).performClick();
		assertEquals("关注成功", toast());
		main.findViewById(R.id.ButtonConcern).performClick();
		// Following the same house twice is refused.
		assertEquals("该房产已被关注", toast());

		// With Wi-Fi off, the followed house still opens from the favourites list, with its three
		// comments and its price.
		wifi(false);
		main.findViewById(R.id.ButtonCollection).performClick();
		settle();
		assertEquals("我的关注", text(R.id.tv_title));
		choose(android.R.id.list, 0);
		assertTrue(screen() instanceof HouseDetailActivity);
		assertEquals("玄武湖畔", text(R.id.TextViewHouseAddress));
		assertEquals(3, ((ListView) view(android.R.id.list)).getAdapter().getCount());
		assertEquals("官方报价:￥36000元/平米", text(R.id.TextViewOfficialPrice));

		main.findViewById(R.id.ButtonCollection).performClick();
		settle();
		BuildingInfoActivity favourites = (BuildingInfoActivity) screen();
		// Menu.FIRST with menu info for position 0 removes the first row. The list is empty now
		// and stays empty when reopened.
		favourites.onContextItemSelected(new RoboMenuItem(Menu.FIRST) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(0, ((ListView) view(android.R.id.list)).getAdapter().getCount());
		main.findViewById(R.id.ButtonCollection).performClick();
		settle();
		assertEquals(0, ((ListView) view(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void phoneDialsTheHouseAndComingBackShowsTheDetail() {
		openDetail("玄武湖畔");
		click(R.id.phone_Button);

		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:025-80001002", dial.getDataString());
		AlertDialog before = dialog();
		// Leaving for the dialler and coming back runs the full lifecycle. The detail stays, and
		// the latest dialog is the same object, so none was created.
		controller.pause().stop().restart().start().resume();
		settle();
		assertTrue(screen() instanceof HouseDetailActivity);
		assertEquals("玄武湖畔", text(R.id.TextViewHouseAddress));
		assertTrue(dialog() == before);
	}

	@Test
	public void comingBackFromTheHomeScreenKeepsTheScreenAndAsksNothing() {
		main.findViewById(R.id.ButtonMore).performClick();
		settle();
		AlertDialog before = dialog();
		controller.pause().stop().restart().start().resume();
		settle();
		assertTrue(screen() instanceof MoreActivity);
		assertTrue(dialog() == before);
	}

	@Test
	public void helpOpensFromMoreAndGoesBack() {
		main.findViewById(R.id.ButtonMore).performClick();
		choose(R.id.ListViewMore, 3);
		assertTrue(screen() instanceof HelpActivity);
		assertEquals("帮助&关于", text(R.id.tv_title));
		click(R.id.title_left_btn);
		assertTrue(screen() instanceof MoreActivity);
	}

	@Test
	public void backKeyAsksAndQuits() {
		// Keys other than back are not handled by MainMenuActivity.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back is sent to the embedded screen, which asks before quitting.
		screen().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出程序吗？", dialogMessage());
		assertFalse(main.isFinishing());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void locatingWithoutWifiOffersTheSettingsAndDoesNotAskAgainOnReturn() {
		wifi(false);
		start();
		// Agreeing to locate while Wi-Fi is down asks to open the Wi-Fi settings instead.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("定位需要网络，是否对WIFI进行设置?", dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

		AlertDialog settings = dialog();
		// Returning from the settings screen creates no new prompt.
		controller.pause().stop().restart().start().resume();
		settle();
		assertTrue(dialog() == settings);
	}
}
