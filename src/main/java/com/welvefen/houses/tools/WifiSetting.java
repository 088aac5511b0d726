/*
 * Both public methods show the same two-button dialog with a different message. Yes sets
 * MainMenuActivity.isWiFiSetting before opening the system Wi-Fi settings, so the flag is already
 * set when the user comes back; No only dismisses the dialog. The Context must be one that can
 * show a dialog, such as an Activity.
 */
package com.welvefen.houses.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvefen.houses.activity.MainMenuActivity;

/**
 * Asks to open the Wi-Fi settings when Wi-Fi is off. Coming back from the settings sets
 * MainMenuActivity.isWiFiSetting, so that onStart does not ask for the location again.
 */
public class WifiSetting {
	Context context;

	public WifiSetting(Context context) {
		this.context = context;
	}

	public void showDialog() {
		show("是否对WIFI进行设置?");
	}

	/** The same question, asked when locating needs the network. */
	public void showDialogForMapSite() {
		show("定位需要网络，是否对WIFI进行设置?");
	}

	private void show(String message) {
		new AlertDialog.Builder(context)
				.setTitle("当前WIFI不可用")
				.setMessage(message)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainMenuActivity.isWiFiSetting = true;
						// The action string is the one that Settings.ACTION_WIFI_SETTINGS names.
						context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
