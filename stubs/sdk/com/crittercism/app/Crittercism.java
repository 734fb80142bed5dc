package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism SDK (crash reports): keeps the app id it is started with.
 */
public final class Crittercism {
	private static Context applicationContext;
	private static String appId;

	public static void initialize(Context context, String id) {
		applicationContext = context.getApplicationContext();
		appId = id;
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}

	public static String getAppId() {
		return appId;
	}
}
