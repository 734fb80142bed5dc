/*
 * Holds the API address and the keys the app reads. BASE_URL is fixed when the class loads, so
 * sxs.api.port must be set before the first use of Constants.
 */
package com.evmelia.stylexstyle.utils;

public class Constants {

	/**
	 * The app's API server. The port is the setting sxs.api.port (8765 when unset); the request
	 * classes append their paths, e.g. "users/info?...".
	 */
	public static final String BASE_URL = "http://localhost:" + System.getProperty("sxs.api.port", "8765") + "/";

	public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
	public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

	public static final String CRITTERCISM_KEY = "YOUR_CRITTERCISM_APP_ID";
}
