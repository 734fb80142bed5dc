package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: a token string, and the current token of the
 * Facebook user on this device (none until one is set or a login succeeds).
 */
public class AccessToken {
	/**
	 * This is kept in memory only, while the SDK stores it across app launches.
	 */
	private static AccessToken currentAccessToken;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	/**
	 * There is no Facebook server to renew the token from, so the current token stays as it is.
	 */
	public static void refreshCurrentAccessTokenAsync() {
	}
}
