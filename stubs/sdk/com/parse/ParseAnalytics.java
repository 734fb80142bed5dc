package com.parse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Parse SDK's ParseAnalytics: keeps each intent the app was opened with.
 */
public final class ParseAnalytics {
	private static final List<Intent> appOpenedIntents = new ArrayList<>();

	public static void trackAppOpened(Intent intent) {
		// Nothing is sent to Parse.
		appOpenedIntents.add(intent);
	}

	public static List<Intent> getAppOpenedIntents() {
		return appOpenedIntents;
	}
}
