/*
 * Makes the hidden sandbox check answer false for every context and intent, so
 * LocalActivityManager starts each embedded screen as an ordinary activity.
 */
package com.welvefen.houses;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager.startActivity asks this hidden class with a null system context on SDK 35
 * under Robolectric and crashes; no embedded screen is a sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Neither argument is read, so a null context is never used.
		return false;
	}
}
