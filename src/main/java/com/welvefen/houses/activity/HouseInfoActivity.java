/*
 * Shows one house inside MainMenuActivity's shared frame. onCreate takes the HouseInfo from the
 * intent or, on re-opening, from the top of MainMenuActivity.stack, then fills the header and
 * every text field. It shows the icon from the two bitmap caches or loads it with
 * LoadBitmapThread. The share buttons build their text with shareText and leave through share,
 * which sets isDetailInfoBack so that MainMenuActivity brings this screen back afterwards. Weibo
 * posting needs a token saved in the woboo preferences; without one the button starts sign-in, and
 * isWeibo makes the re-opened screen post at once.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.tools.LoadBitmapThread;

import java.util.HashMap;

import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;

/**
 * 楼盘信息: every field of one house, opened by the detail screen's info button, shared by SMS,
 * e-mail or Weibo.
 */
public class HouseInfoActivity extends Activity {
	/**
	 * Set once in onCreate; the click listeners read it later through shareText.
	 */
	HouseInfo houseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_info);
		houseInfo = (HouseInfo) getIntent().getSerializableExtra("houseInfo");
		// Re-opened by MainMenuActivity.onResume: the house is in the detail map that the info
		// button pushed, which stays for the detail screen to pop on the way back.
		if (houseInfo == null) {
			houseInfo = (HouseInfo) ((HashMap<String, Object>) MainMenuActivity.stack.peek())
					.get("houseInfo");
		}
		// The header widgets are MainMenuActivity's statics, shared with whatever screen is shown
		// in its body, so this screen sets all three on entry.
		MainMenuActivity.titleTextView.setText("楼盘信息");
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The body is emptied first so that only the detail screen's view is left in it;
				// FLAG_ACTIVITY_CLEAR_TOP lets the local activity manager reuse an activity
				// already kept under the id buildingInfoDetail instead of creating another.
				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance, HouseDetailActivity.class);
				View view = MainMenuActivity.instance.getLocalActivityManager()
						.startActivity("buildingInfoDetail",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(view);
			}
		});
		show(R.id.TextViewHouseName, houseInfo.getHouseName());
		show(R.id.TextViewtradeArea, houseInfo.getShopping());
		show(R.id.TextViewWuyeType, houseInfo.getHouseType());
		show(R.id.TextViewBuildTyep, houseInfo.getBuildingType());
		show(R.id.TextViewDura, houseInfo.getPayDate());
		show(R.id.TextViewHouseCount, houseInfo.getHouseCount());
		show(R.id.TextViewPosition, houseInfo.getHouseLocation());
		show(R.id.TextViewDeveloper, houseInfo.getDeveloperInfo());
		show(R.id.TextViewTraffic, houseInfo.getCommunication());
		show(R.id.TextViewProtect, houseInfo.getSupporting());
		show(R.id.TextViewWuye, houseInfo.getPropertycompanies());
		show(R.id.TextViewInfomation, houseInfo.getHouseDetail());
		ImageView icon = (ImageView) findViewById(R.id.houseIcon_ImageView);
		String url = houseInfo.getHouseIcon();
		// imageMap is asked first, and containsKey rather than a null check decides, so
		// imageCollectionMap is read only for a URL that imageMap has never held.
		Bitmap bitmap = MainMenuActivity.imageMap.containsKey(url) ? MainMenuActivity.imageMap
				.get(url) : MainMenuActivity.imageCollectionMap.get(url);
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			// No cached bitmap: the spinner takes the icon's place until LoadBitmapThread swaps
			// them back and adds the bitmap to imageMap. Its arguments must come in the order URL,
			// ImageView, ProgressBar, the order in which its doInBackground casts them.
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingProgressInfo);
			progressBar.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			new LoadBitmapThread().execute(url, icon, progressBar);
		}
		findViewById(R.id.sms_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with a bare smsto: URI opens a messaging app with no recipient
				// filled in; sms_body prefills the text.
				share(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body",
						shareText()));
			}
		});
		findViewById(R.id.email_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SEND of text/plain lets the user pick any app that takes text, e-mail
				// among them; the house name becomes the subject.
				share(new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, houseInfo.getHouseName())
						.putExtra(Intent.EXTRA_TEXT, shareText()));
			}
		});
		findViewById(R.id.weibo_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A stored token means sign-in was done before, so the status is posted with no
				// browser round trip.
				if (getSharedPreferences("woboo", MODE_PRIVATE).getString("token", null) != null) {
					postToWeibo();
					return;
				}
				// Sign in first: the browser comes back through MainMenuActivity.onNewIntent,
				// which keeps the token and sets isWeibo for the re-opened screen.
				try {
					// The Weibo object and the request token go into MainMenuActivity's statics,
					// not this activity, because the browser's callback arrives there.
					MainMenuActivity.weibo = new Weibo();
					MainMenuActivity.requestToken = MainMenuActivity.weibo
							.getOAuthRequestToken(MainMenuActivity.instance.CALLBACK_URL);
					share(new Intent(Intent.ACTION_VIEW, Uri.parse(MainMenuActivity.requestToken
							.getAuthorizationURL())));
				} catch (WeiboException e) {
					// A failure to get the request token only shows the checkFail toast; no
					// browser is opened.
					Toast.makeText(MainMenuActivity.instance, getText(R.string.checkFail),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (MainMenuActivity.isWeibo) {
			// Cleared before posting, so a later re-creation of this screen does not post the same
			// text again.
			MainMenuActivity.isWeibo = false;
			postToWeibo();
		}
	}

	/**
	 * The shareText resource, then the name and the address joined by a full-width comma: prefix
	 * P, name A and address B give PA，B. SMS, e-mail and Weibo all send this text.
	 */
	private String shareText() {
		return getText(R.string.shareText) + houseInfo.getHouseName() + "，"
				+ houseInfo.getHouseAddress();
	}

	/** Leaves for another app; MainMenuActivity.onResume re-opens this screen on the way back. */
	private void share(Intent intent) {
		// The flag must be set before the other app starts, because MainMenuActivity.onResume
		// reads it when the user returns.
		MainMenuActivity.isDetailInfoBack = true;
		MainMenuActivity.instance.startActivity(intent);
	}

	private void postToWeibo() {
		// Reads user_id, token and tokenSecret from the same woboo preferences whose token the
		// button checks; a missing value is passed on as null.
		SharedPreferences sha = getSharedPreferences("woboo", MODE_PRIVATE);
		Weibo weibo = new Weibo();
		weibo.setUserId(sha.getString("user_id", null));
		weibo.setToken(sha.getString("token", null), sha.getString("tokenSecret", null));
		try {
			// Any WeiboException ends in the failure toast; nothing is retried.
			weibo.updateStatus(shareText());
			Toast.makeText(MainMenuActivity.instance, "分享成功", Toast.LENGTH_SHORT).show();
		} catch (WeiboException e) {
			Toast.makeText(MainMenuActivity.instance, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Casts without checking, so each id passed must name a TextView in house_info; a null text
	 * leaves the view empty.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause; the two calls stay balanced.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
