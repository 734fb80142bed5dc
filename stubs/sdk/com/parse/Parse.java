package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse SDK's Parse (push backend): there is no backend to reach, so starting it
 * and its log level do nothing.
 */
public final class Parse {
	public static final int LOG_LEVEL_VERBOSE = 2;

	public static void initialize(Context context, String appId, String key) {
	}

	public static void setLogLevel(int level) {
	}
}
