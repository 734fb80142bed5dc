package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse SDK's Parse (push backend): keeps the keys it is started with and the
 * log level.
 */
public final class Parse {
	public static final int LOG_LEVEL_VERBOSE = 2;

	private static Context applicationContext;
	private static String applicationId;
	private static String clientKey;
	private static int logLevel;

	public static void initialize(Context context, String appId, String key) {
		applicationContext = context.getApplicationContext();
		applicationId = appId;
		clientKey = key;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static String getClientKey() {
		return clientKey;
	}

	public static int getLogLevel() {
		return logLevel;
	}
}
