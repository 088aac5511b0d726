/*
 * Opens a house's detail screen through a keyword search and checks sharing by SMS, email and
 * Weibo. SMS and email start another activity: leaveAndReturn takes the intent that was started,
 * runs the controller from pause back to resume as on a return trip, and checks that the same
 * house is still shown. Weibo either posts at once with a token stored in the "woboo" preferences,
 * or starts a sign-in view and finishes when a callback intent carrying an oauth_verifier arrives.
 * An empty verifier is refused. Along the way the tests check the static state in
 * MainMenuActivity: isDetailInfoBack, requestToken and isWeibo.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;

public class ShareTest extends AppTestCase {
	/**
	 * The share text both SMS and email must carry: the house name followed by its address.
	 */
	private static final String TEXT = "我在新房看到一个楼盘：玄武湖畔，南京市玄武区玄武大道66号";

	/**
	 * Relies on the keyword search putting 玄武湖畔 in row 0.
	 */
	private void openInfo() {
		type(R.id.editTextSelected, "玄武湖畔");
		click(R.id.buttonSearch);
		choose(android.R.id.list, 0);
		click(R.id.info_Button);
	}

	/** Leaves for the other app and comes back, as the user does. */
	private Intent leaveAndReturn() {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each share step
		// reads the intent it just started rather than an earlier one.
		Intent started = shadowOf(main).getNextStartedActivity();
		// Checked while the other app is still in front, before the lifecycle calls below.
		assertTrue(MainMenuActivity.isDetailInfoBack);
		// Follows Android's order for coming back to a stopped activity: restart comes before
		// start and resume.
		controller.pause().stop().restart().start().resume();
		settle();
		assertTrue(screen() instanceof HouseInfoActivity);
		assertEquals("玄武湖畔", text(R.id.TextViewHouseName));
		return started;
	}

	@Test
	public void sharesBySmsEmailAndWeiboWithAKeptToken() {
		openInfo();
		assertEquals("中海物业", text(R.id.TextViewWuye));

		click(R.id.sms_Button);
		Intent sms = leaveAndReturn();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));

		click(R.id.email_Button);
		Intent email = leaveAndReturn();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("玄武湖畔", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(TEXT, email.getStringExtra(Intent.EXTRA_TEXT));

		// With the token, secret and user already stored, the Weibo button posts straight away.
		// With none stored, as in the next test, the same button starts a sign-in view.
		main.getSharedPreferences("woboo", 0).edit().putString("token", "t")
				.putString("tokenSecret", "s").putString("user_id", "7").commit();
		click(R.id.weibo_Button);
		assertEquals("分享成功", toast());
	}

	@Test
	public void weiboCallbackKeepsTheTokenAndPostsOrRefuses() {
		openInfo();
		click(R.id.weibo_Button);
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, signIn.getAction());
		assertNotNull(MainMenuActivity.requestToken);

		controller.pause().stop();
		// Delivered between stop and restart, as a redirect to the callback URL would reach the
		// app. A non-empty verifier lets the token be saved.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(main.CALLBACK_URL + "?oauth_verifier=5678")));
		controller.restart().start().resume();
		settle();

		SharedPreferences woboo = main.getSharedPreferences("woboo", 0);
		assertNotNull(woboo.getString("token", null));
		assertNotNull(woboo.getString("tokenSecret", null));
		assertTrue(screen() instanceof HouseInfoActivity);
		assertEquals("分享成功", toast());
		assertFalse(MainMenuActivity.isWeibo);

		// An empty verifier is enough for the failure toast; no lifecycle pass is run first.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(main.CALLBACK_URL + "?oauth_verifier=")));
		assertEquals("微博授权失败", toast());
	}
}
