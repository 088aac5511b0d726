/*
 * Help and about screen shown inside MainMenuActivity. It sets the host's shared title text, hides
 * the concern button and makes the back button return the host's body to MoreActivity.
 */
package com.welvefen.houses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mobclick.android.MobclickAgent;

/**
 * 
 * 帮助与关于页
 * 
 */
public class HelpActivity extends Activity {


	String titleName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.help);
		titleName = "帮助&关于";
		MainMenuActivity.titleTextView.setText(titleName);
		MainMenuActivity.concernButton.setVisibility(View.INVISIBLE);
		MainMenuActivity.backButton.setVisibility(View.VISIBLE);
		// Back clears the host body and adds MoreActivity's window, started under "buildingmap"
		// with CLEAR_TOP.
		MainMenuActivity.backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				MainMenuActivity.scrollViewBody.removeAllViews();
				Intent intent = new Intent(MainMenuActivity.instance,
						MoreActivity.class);

				View view = MainMenuActivity.instance.getLocalActivityManager()
						.startActivity("buildingmap",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				MainMenuActivity.scrollViewBody.addView(view);
			
			}
		});
		
		
		
		

		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Session tracking, paired with onPause.
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
	}
	
}
