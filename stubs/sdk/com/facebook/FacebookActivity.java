package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's login screen, which the login button starts for a result. It
 * shows nothing and finishes at once: RESULT_OK with the token of the Facebook account signed in on
 * this device (EXTRA_TOKEN), or RESULT_CANCELED when none is. No account is signed in until a
 * test's or a run's own call sets one (setSignedInAccountToken).
 */
public class FacebookActivity extends Activity {
	public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";

	private static String signedInAccountToken;

	/** The token of the Facebook account signed in on this device; null signs it out. */
	public static void setSignedInAccountToken(String token) {
		signedInAccountToken = token;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (signedInAccountToken != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, signedInAccountToken));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
