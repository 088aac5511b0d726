/*
 * Drives the house search screen through AppTestCase's helpers and checks which houses the result
 * screen lists. Each test builds a query in a different way: picks from the area, developer, type
 * and price grids; a typed keyword; or no city at all. It then asserts the selection text, toasts,
 * dialogs or the listed names. listedNames reads the names straight from the list's adapter, so
 * the assertions compare house names rather than row views.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welvefen.houses.info.HouseInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTestCase {

	/**
	 * Reads rows 0 to getCount() minus the footer count, so it assumes footers come last and no
	 * header rows come first. A row that is not a HouseInfo would fail the cast.
	 */
	private List<String> listedNames() {
		ListView list = (ListView) view(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((HouseInfo) list.getAdapter().getItem(i)).getHouseName());
		}
		return names;
	}

	@Test
	public void conditionSearchFindsTheHousesOfTheChosenDistrictDeveloperTypeAndPrice() {
		choose(R.id.gridViewArea, 4);
		click(R.id.flushButton);
		assertEquals("南京市,苏州市", main.getSharedPreferences("AllCity", Context.MODE_PRIVATE)
				.getString("江苏省", null));
		// The three picks in gridViewArea (4, then 0, then 0) step down province, city and
		// district, which the expected text below reads back as 江苏-南京市-鼓楼区.
		choose(R.id.gridViewArea, 0);
		click(R.id.flushButton);
		choose(R.id.gridViewArea, 0);
		click(R.id.ImageViewDevelopers);
		choose(R.id.gridViewDevelopers, 1);
		click(R.id.ImageViewType);
		choose(R.id.gridViewType, 1);
		click(R.id.ImageViewPrice);
		((SeekBar) view(R.id.SeekBarMinPrice)).setProgress(20);
		((SeekBar) view(R.id.SeekBarMaxPrice)).setProgress(51);
		click(R.id.commitPriceButton);
		assertEquals("您已选择：江苏-南京市-鼓楼区 万科地产 20000-50000以上 普通住宅",
				text(R.id.editTextSelected));

		click(R.id.buttonSearch);

		assertTrue(screen() instanceof BuildingInfoActivity);
		assertEquals(List.of("金陵府"), listedNames());
	}

	@Test
	public void footerLoadsTheNextPageThenSaysThereIsNoMore() {
		searchNanjing();
		assertEquals(10, listedNames().size());
		ListView list = (ListView) view(android.R.id.list);

		// The adapter's last row is the footer, so getView on getCount() - 1 returns that footer
		// view, and clicking it fires the footer's own listener.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		assertEquals(13, listedNames().size());
		// A second footer click after the 13th house adds no rows and shows the no-more-data toast
		// instead.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		assertEquals(13, listedNames().size());
		assertEquals("没有更多数据了", toast());
	}

	@Test
	public void keywordSearchFindsNamesAndAddressesWithTheText() {
		type(R.id.editTextSelected, "湖");
		click(R.id.buttonSearch);

		// 秦淮雅苑 and 西溪湿地苑 have no 湖 in their names, so they are expected here for their addresses.
		assertEquals(List.of("秦淮雅苑", "玄武湖畔", "百家湖花园", "九龙湖公馆", "西溪湿地苑"),
				listedNames());
		// Keyword results carry no paging footer, unlike the Nanjing search above.
		assertEquals(0, ((ListView) view(android.R.id.list)).getFooterViewsCount());
	}

	@Test
	public void searchGuardsAskForInputAndCityFirst() {
		click(R.id.buttonSearch);
		assertEquals("请选择和输入搜索条件", toast());
		// Text with the selection prefix but no chosen city passes the first guard and stops at
		// the second.
		type(R.id.editTextSelected, "您已选择：万科地产");
		click(R.id.buttonSearch);
		assertEquals("请选择城市", toast());
		for (int tab : new int[] { R.id.ImageViewDevelopers, R.id.ImageViewType, R.id.ImageViewPrice }) {
			click(tab);
			assertEquals("请先选择城市区域", dialogMessage());
			// Each dialog is dismissed before the next tab is clicked.
			dialogButton(AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void priceRangeMustRiseAndNoLimitClearsIt() {
		choose(R.id.gridViewArea, 4);
		choose(R.id.gridViewArea, 0);
		click(R.id.ImageViewPrice);
		((SeekBar) view(R.id.SeekBarMinPrice)).setProgress(30);
		((SeekBar) view(R.id.SeekBarMaxPrice)).setProgress(30);
		click(R.id.commitPriceButton);
		assertEquals("最低价格不能高于最高价格", toast());
		// Only the first 8 characters are compared: "您已选择：" plus "江苏" plus a space. The refused
		// price leaves that prefix as it was.
		assertEquals("您已选择：江苏 ", text(R.id.editTextSelected).substring(0, 8));

		click(R.id.nolimitedButton);
		assertEquals("价格：不限", text(R.id.selectPrice_TextView));
	}
}
