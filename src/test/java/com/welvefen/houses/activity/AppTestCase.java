/*
 * Base for the screen tests. Before each test it starts a ListingsServer, puts its URL in the
 * houses.url system property, and routes AsyncTasks to a paused executor. It then resets
 * MainMenuActivity's static flags and the shared geocoder places, turns Wi-Fi on, launches the
 * main screen and declines the location prompt. Tests drive the screens through type, click and
 * choose, which end in settle where they advance, so background requests and their results have
 * finished before the next assertion.
 */
package com.welvefen.houses.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvefen.houses.HostGeocoder;
import com.welvefen.houses.info.UserInfo;
import com.welvefen.houses.server.ListingsServer;
import com.welvefen.houses.tools.SoapTool;
import com.welvefen.houses.tools.TransformXml;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the listings service replacement, points the app at it with Wi-Fi on, launches
 * MainMenuActivity as the manifest does and answers the location prompt with 以后再说.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Started afresh for each test and stopped after it.
	 */
	ListingsServer server;
	/**
	 * Holds AsyncTask work until runAll, so the tests decide when requests run.
	 */
	PausedExecutorService background;
	ActivityController<MainMenuActivity> controller;
	MainMenuActivity main;

	@Before
	public void launch() throws Exception {
		server = ListingsServer.start(0);
		System.setProperty("houses.url", server.url());
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The return flags are static and outlive an activity; each test starts afresh.
		MainMenuActivity.isDetailBack = MainMenuActivity.isDetailInfoBack = false;
		MainMenuActivity.isCommentUi = MainMenuActivity.isWiFiSetting = false;
		MainMenuActivity.isOpinion = MainMenuActivity.isLogin = false;
		MainMenuActivity.isDetailMap = MainMenuActivity.isWeibo = false;
		MainMenuActivity.isAreaSerach = true;
		// Empty, so no address is found until a test sets places.
		HostGeocoder.setPlaces(new ArrayList<Address>());
		wifi(true);
		start();
		// The location prompt is the latest dialog; its negative button declines locating.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches MainMenuActivity, which asks whether to locate. */
	void start() {
		controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		main = controller.get();
		settle();
	}

	static void wifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the detailed state and the connected flag follow the argument, so the app sees
		// Wi-Fi as up or down.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** Runs the background tasks and the main looper until nothing is left. */
	void settle() {
		// Each pass idles the main looper and then runs the queued tasks. The loop repeats while
		// any task ran, because a finished task's result can start more work.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the screen's queued work off the UI thread, then stops the service before the screen takes the result. */
	void settleOffline() {
		// Idles first so the screen queues its task, then runs that task while the service is
		// still up. Stopping the service before settle makes any later request fail.
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		server.stop();
		settle();
	}

	/** The screen that MainMenuActivity embeds now. */
	Activity screen() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	View view(int id) {
		View v = screen().findViewById(id);
		// The tab buttons and the title live on MainMenuActivity, not on the embedded screen, so
		// they are looked up there when the screen lacks the id.
		return v != null ? v : main.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	void click(int id) {
		view(id).performClick();
		settle();
	}

	void choose(int id, int position) {
		((AdapterView<?>) view(id)).performItemClick(null, position, position);
		settle();
	}

	AlertDialog dialog() {
		// The latest dialog created, which may already be dismissed; tests compare it by identity
		// to show that no new dialog appeared.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	void dialogButton(int which) {
		dialog().getButton(which).performClick();
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers the user with the service through the app's own request. */
	void registered(String name) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setPassword("pw");
		// The reply is not read; the account shows up only through later steps.
		SoapTool.getResponseXml(new TransformXml().getRegisterXml(user));
	}

	/** Registers the user and logs in on the device. */
	void loggedIn(String name) throws Exception {
		registered(name);
		// Writes the name under userName in the userInfo preferences; no login request goes to the
		// service.
		main.getSharedPreferences("userInfo", 0).edit().putString("userName", name).commit();
	}

	/** Searches 江苏-南京市 from the search screen, fetching the cities on the way. */
	void searchNanjing() {
		// Chooses grid position 4, then, after flushButton fetches its cities, position 0 of the
		// refreshed grid.
		choose(R.id.gridViewArea, 4);
		click(R.id.flushButton);
		choose(R.id.gridViewArea, 0);
		click(R.id.buttonSearch);
	}
}
