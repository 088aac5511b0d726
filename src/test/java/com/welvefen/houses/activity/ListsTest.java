/*
 * Checks the list screens: the newest and hot tabs for a stored city, the search result row that
 * opens a house detail, and a building list started directly with two buildings. Rows are read
 * from the adapter's HouseInfo items, and images by the resource id their drawable came from.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvefen.houses.info.BuildingInfo;
import com.welvefen.houses.info.HouseInfo;

import java.util.ArrayList;

import org.junit.Test;

public class ListsTest extends AppTestCase {

	private ListView list() {
		return (ListView) view(android.R.id.list);
	}

	private String row(int i) {
		return ((HouseInfo) list().getAdapter().getItem(i)).getHouseName();
	}

	private int drawable(int id) {
		// The resource id the image's drawable was created from, so star and state images can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newestAndHotListTheStoredCity() {
		// Newest and hot take the city from the City preferences; without it, newest asks for one,
		// as the next test shows.
		main.getSharedPreferences("City", 0).edit().putString("currentCity", "江苏-南京市-0").commit();

		main.findViewById(R.id.ButtonNewest).performClick();
		settle();
		assertEquals("最新", text(R.id.tv_title));
		assertEquals("滨江壹号", row(0));

		main.findViewById(R.id.ButtonHot).performClick();
		settle();
		assertEquals("热销", text(R.id.tv_title));
		assertEquals("玄武湖畔", row(0));
		assertEquals("金陵府", row(1));
		// The row view is built straight from the adapter to see that the first hot house shows
		// its sale-state image.
		View first = list().getAdapter().getView(0, null, list());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ImageViewSaleState).getVisibility());
	}

	@Test
	public void newestAsksForACityAndHotForWifi() {
		main.findViewById(R.id.ButtonNewest).performClick();
		settle();
		assertEquals("请到搜索界面选择城市", dialogMessage());

		// Hot checks Wi-Fi before loading and offers the settings.
		wifi(false);
		main.findViewById(R.id.ButtonHot).performClick();
		settle();
		assertEquals("是否对WIFI进行设置?", dialogMessage());
	}

	@Test
	public void rowOpensTheDetailWithCommentsPricesStarsStateAndIcon() {
		type(R.id.editTextSelected, "玄武湖畔");
		click(R.id.buttonSearch);

		choose(android.R.id.list, 0);

		assertTrue(screen() instanceof HouseDetailActivity);
		assertEquals("玄武湖畔", text(R.id.TextViewHouseAddress));
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("小赵: 值得一看", ((TextView) list().getAdapter().getView(0, null,
				list())).getText().toString());
		assertEquals("官方报价:￥36000元/平米", text(R.id.TextViewOfficialPrice));
		assertEquals("网友估价:￥暂无元/平米", text(R.id.TextViewMentalPrice));
		// The second star slot is filled and the third is empty.
		assertEquals(R.drawable.star_1, drawable(R.id.ImageViewStarTwo));
		assertEquals(R.drawable.star_0, drawable(R.id.ImageViewStarThree));
		assertEquals(R.drawable.saling, drawable(R.id.ImageViewState));
		// The house icon is cached in MainMenuActivity's static imageMap under the service URL
		// plus its path.
		assertNotNull(MainMenuActivity.imageMap.get(server.url() + "icon/3.png"));
		assertEquals(View.VISIBLE, view(R.id.ImageViewHouseIcon).getVisibility());
	}

	@Test
	public void buildingListOpensTheHousesOfTheTappedBuilding() {
		ArrayList<BuildingInfo> buildings = new ArrayList<BuildingInfo>();
		for (String[] b : new String[][] { { "1", "南京市鼓楼区中山北路" }, { "3", "南京市建邺区江东中路" } }) {
			BuildingInfo building = new BuildingInfo();
			building.setBuildingId(b[0]);
			building.setAddress(b[1]);
			building.setNumber(2);
			buildings.add(building);
		}
		Intent intent = new Intent(main, BuildingListActivity.class).putExtra("BuildingList", buildings)
				.putExtra("titleName", "搜索结果");
		main.getLocalActivityManager().startActivity("buildingList", intent);
		// The adapter also counts the footer rows, so they are subtracted to count the buildings.
		assertEquals(2, list().getAdapter().getCount() - list().getFooterViewsCount());

		// Row 1 is the building with id 3.
		choose(android.R.id.list, 1);

		assertTrue(screen() instanceof BuildingInfoActivity);
		assertEquals("河西新城", row(0));
		assertEquals(3, list().getAdapter().getCount() - list().getFooterViewsCount());
		// The last adapter row is the footer; clicking it shows that no more houses follow.
		list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list()).performClick();
		settle();
		assertEquals("没有更多数据了", toast());
	}
}
