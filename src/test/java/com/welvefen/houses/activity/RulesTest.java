/*
 * Checks the XML handlers against sample replies held in the app's own fields, and what the
 * screens do when the service cannot be reached.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.tools.CommentHandler;
import com.welvefen.houses.tools.HouseHandler;
import com.welvefen.houses.tools.SoapTool;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestCase {

	@Test
	public void handlersReadTheSampleReplies() throws Exception {
		// The sample reply is a field of the launched MainMenuActivity; HouseHandler parses it
		// into two houses.
		ArrayList<HouseInfo> houses = SoapTool.getXmlParseList(new HouseHandler(), main.responseXmlceshi);
		assertEquals(2, houses.size());
		HouseInfo first = houses.get(0);
		assertEquals(1, first.getHouseId());
		assertEquals("纳丹堡", first.getHouseAddress());
		assertEquals("24000", first.getPrice());
		assertEquals("远洋地产有限公司", first.getDeveloperInfo());
		assertEquals("3", first.getIconstar());
		assertEquals("ssssss", first.getHouseType());

		ArrayList<CommentInfo> comments = SoapTool.getXmlParseList(new CommentHandler(),
				new MyCommentActivity().commentReponsecheshi);
		assertEquals(6, comments.size());
		assertEquals("testuser2", comments.get(1).getUser().getUserName());
		assertEquals("12078", comments.get(1).getUser().getUserId());
		assertEquals("房子有点旧", comments.get(1).getContent());
	}

	@Test
	public void anUnreachableServiceShowsGetfail() {
		type(R.id.editTextSelected, "玄武湖畔");
		click(R.id.buttonSearch);
		// The service is stopped after the results arrive, so only opening the row fails and the
		// screen stays on the building list.
		server.stop();
		choose(android.R.id.list, 0);
		assertEquals("获取数据失败", toast());
		assertTrue(screen() instanceof BuildingInfoActivity);

		// Cleared so the next check cannot see the earlier toast.
		ShadowToast.reset();
		click(R.id.title_left_btn);
		type(R.id.editTextSelected, "玄武湖畔");
		click(R.id.buttonSearch);
		assertEquals("获取数据失败", toast());
		// The search itself now fails, so the search screen stays.
		assertTrue(screen() instanceof SearchMainActivity);
	}
}
