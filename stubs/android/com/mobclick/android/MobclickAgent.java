/*
 * Stand-in for the MobclickAgent analytics SDK (com.mobclick.android), which no registry serves.
 * The analytics service is not rebuilt: the session calls do nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
