package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginManager: logging out forgets the current token.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		// The SDK's logOut also clears the Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
