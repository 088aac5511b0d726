package com.welvefen.houses.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.tools.LoadBitmapThread;

import java.util.HashMap;

/**
 * 楼盘信息: every field of one house, opened by the detail screen's info button.
 */
public class HouseInfoActivity extends Activity {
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
		MainMenuActivity.titleTextView.setText("楼盘信息");
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
		Bitmap bitmap = MainMenuActivity.imageMap.containsKey(url) ? MainMenuActivity.imageMap
				.get(url) : MainMenuActivity.imageCollectionMap.get(url);
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		} else {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingProgressInfo);
			progressBar.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			new LoadBitmapThread().execute(url, icon, progressBar);
		}
	}

	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
