/*
 * Launches MainMenuActivity on its own, without AppTestCase's service, Wi-Fi or dialog handling.
 * It checks the first screen: the title, the five tab labels, the embedded search screen's
 * province grid and the location prompt left open.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launchShowsTitleTabsSearchScreenAndLocationPrompt() {
		MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		assertEquals("搜索", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		int[] tabs = { R.id.ButtonSearch, R.id.ButtonNewest, R.id.ButtonHot, R.id.ButtonCollection,
				R.id.ButtonMore };
		String[] words = { "搜索", "最新", "热销", "关注", "更多" };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(words[i], ((Button) main.findViewById(tabs[i])).getText().toString());
		}
		// The search screen is embedded under the id "search".
		SearchMainActivity search = (SearchMainActivity) main.getLocalActivityManager()
				.getActivity("search");
		GridView grid = (GridView) search.findViewById(R.id.gridViewArea);
		String[] provinces = main.getResources().getStringArray(R.array.area);
		// The grid shows R.array.area in order, one cell per entry.
		assertEquals(provinces.length, grid.getAdapter().getCount());
		assertEquals(provinces[0], grid.getAdapter().getItem(0));

		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing answers the prompt here, so it is still showing.
		assertTrue(prompt.isShowing());
		assertEquals("是否定位？", ((ShadowAlertDialog) org.robolectric.Shadows.shadowOf(prompt))
				.getMessage().toString());
	}
}
