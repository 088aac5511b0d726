/*
 * Drives the features that need a login through the embedded screens: commenting, giving a price,
 * logging in, registering and sending an opinion. Each test starts on the search screen prepared
 * by AppTestCase and reaches the feature. It first meets the login prompt or a validation toast,
 * then logs in or registers, and checks what the service or the screen shows afterwards.
 */
package com.welvefen.houses.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvefen.houses.info.CommentInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {
	/**
	 * 201 characters, one more than the 200 the toasts name, so it trips the length check.
	 */
	private static final String LONG_TEXT = "好".repeat(201);

	/**
	 * Searches for the name and opens the first row of the result list.
	 */
	private void openDetail(String name) {
		type(R.id.editTextSelected, name);
		click(R.id.buttonSearch);
		choose(android.R.id.list, 0);
	}

	/**
	 * ButtonMore lives on MainMenuActivity, so it is clicked there and settled before the More
	 * list can be chosen. The rows used here are 0 for login and 4 for opinions.
	 */
	private void openMore(int row) {
		main.findViewById(R.id.ButtonMore).performClick();
		settle();
		choose(R.id.ListViewMore, row);
	}

	private void login(String name, String password) {
		type(R.id.EditTextUserName, name);
		type(R.id.EditTextUserPwd, password);
		click(R.id.ButtonLogin);
	}

	private void register(String name, String password, String again) {
		type(R.id.EditTextUserNameREG, name);
		type(R.id.EditTextUserPwdREG, password);
		type(R.id.EditTextRePwdREG, again);
		click(R.id.ButtonSubmit);
	}

	@Test
	public void commentNeedsALoginTextWithin200CharactersAndReloadsTheList() {
		openDetail("玄武湖畔");
		click(R.id.collection_Button);
		assertTrue(screen() instanceof MyCommentActivity);
		// The comment screen starts with five comments from the service.
		assertEquals(5, ((ListView) view(android.R.id.list)).getAdapter().getCount());

		type(R.id.EditTextComment, "交通很方便");
		click(R.id.ImageViewCommentSubmit);
		// Agreeing to the login prompt opens LoginActivity; registering there returns to the
		// comment screen with the typed text kept.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen() instanceof LoginActivity);
		click(R.id.ButtonRegister);
		register("reader", "pw", "pw");
		assertTrue(screen() instanceof MyCommentActivity);
		assertEquals("交通很方便", text(R.id.EditTextComment));

		// Empty text and then over-long text are each refused with their own toast.
		type(R.id.EditTextComment, "");
		click(R.id.ImageViewCommentSubmit);
		assertEquals("请输入内容", toast());
		type(R.id.EditTextComment, LONG_TEXT);
		click(R.id.ImageViewCommentSubmit);
		assertEquals("内容不能超过200字", toast());
		type(R.id.EditTextComment, "交通很方便");
		// Clicked without settle, so runAll can run the submit on its own before the main looper
		// handles the reply.
		view(R.id.ImageViewCommentSubmit).performClick();
		background.runAll();
		// The list lays out again before the reply reaches the screen.
		ListView list = (ListView) view(android.R.id.list);
		list.layout(0, 0, 300, 301);
		settle();

		assertEquals("提交成功", toast());
		// One more than the five at the start, with the new comment first.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("交通很方便", ((CommentInfo) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void givenPriceNeedsALoginAndShowsTheNewAverage() throws Exception {
		// Registered through the service directly, so only the login step goes through the
		// screens.
		registered("buyer");
		openDetail("玄武湖畔");
		click(R.id.givePrice_Button);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		login("buyer", "pw");
		assertTrue(screen() instanceof HouseDetailActivity);

		click(R.id.givePrice_Button);
		AlertDialog priceDialog = dialog();
		((SeekBar) priceDialog.findViewById(R.id.SeekBar01)).setProgress(35);
		assertEquals("36000", ((TextView) priceDialog.findViewById(R.id.price_TextView)).getText());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The service is stopped once the request has run, so the average shown comes from that
		// reply alone.
		settleOffline();

		assertEquals("网友估价:￥36000元/平米", text(R.id.TextViewMentalPrice));
	}

	@Test
	public void loginAndRegisterRefuseWithTheirMessages() {
		openMore(0);
		login("", "");
		// Both toasts appear, so an empty name does not stop the password check.
		assertTrue(ShadowToast.showedToast("用户名不能为空"));
		assertTrue(ShadowToast.showedToast("密码不能为空"));
		login("nobody", "pw");
		assertEquals("登录失败，请重试..", toast());

		click(R.id.ButtonRegister);
		register("someone", "pw", "PW");
		assertEquals("您两次输入的密码不一致", toast());
		register("someone", "pw", "pw");
		assertEquals("注册成功", toast());
		// The form here sets no sex, and the service records male.
		assertEquals("male", server.sexOf("someone"));
		assertTrue(screen() instanceof MoreActivity);

		choose(R.id.ListViewMore, 0);
		click(R.id.ButtonRegister);
		// Registering a name that already exists fails.
		register("someone", "pw", "pw");
		assertEquals("注册失败，请重试..", toast());
		click(R.id.title_left_btn);
		login("someone", "wrong");
		assertEquals("登录失败，请重试..", toast());
		login("someone", "pw");
		assertEquals("登录成功", toast());
		assertTrue(screen() instanceof MoreActivity);
	}

	@Test
	public void opinionNeedsALoginAndTextWithin200Characters() throws Exception {
		openMore(4);
		type(R.id.opiniton_EditText, "希望增加二手房");
		click(R.id.opinion_Button);
		assertEquals("你没有登陆无法提交意见，确定是否登陆", dialogMessage());
		dialogButton(AlertDialog.BUTTON_NEGATIVE);

		// Only the stored user name is written; no login request goes to the service.
		loggedIn("critic");
		type(R.id.opiniton_EditText, "");
		click(R.id.opinion_Button);
		assertEquals("意见不能为空！", toast());
		type(R.id.opiniton_EditText, LONG_TEXT);
		click(R.id.opinion_Button);
		assertEquals("内容不能超过200字", toast());
		type(R.id.opiniton_EditText, "希望增加二手房");
		click(R.id.opinion_Button);

		assertEquals("提交成功", toast());
		assertEquals(List.of("critic: 希望增加二手房"), server.opinions());
	}
}
