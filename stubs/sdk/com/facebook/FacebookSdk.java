package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up, so starting it does
 * nothing.
 */
public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
