package com.facebook.internal;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's NativeProtocol: tells an error result of a Facebook screen
 * (a result intent carrying EXTRA_ERROR) from the others.
 */
public final class NativeProtocol {
	public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

	public static boolean isErrorResult(Intent resultIntent) {
		return resultIntent != null && resultIntent.hasExtra(EXTRA_ERROR);
	}
}
