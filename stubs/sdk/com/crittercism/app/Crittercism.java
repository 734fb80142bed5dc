package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism SDK (crash reports): reports nothing, so starting it does nothing.
 */
public final class Crittercism {

	public static void initialize(Context context, String id) {
	}
}
