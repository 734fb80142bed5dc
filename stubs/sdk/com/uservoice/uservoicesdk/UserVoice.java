package com.uservoice.uservoicesdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UserVoice SDK's UserVoice (feedback desk): shows no screen; each contact form
 * asked for is recorded with the config in force (getContactUsRequests).
 */
public final class UserVoice {
	private static Config config;
	private static final List<Config> contactUsRequests = new ArrayList<>();

	public static void init(Config newConfig, Context context) {
		config = newConfig;
	}

	public static void launchContactUs(Context context) {
		contactUsRequests.add(config);
	}

	public static List<Config> getContactUsRequests() {
		return contactUsRequests;
	}
}
