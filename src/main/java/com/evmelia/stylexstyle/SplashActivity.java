/*
 * Initializes Crittercism, asks Utils to update push info using the stored access token, then
 * opens BaseActivity and finishes so the splash is not left on the back stack.
 */
package com.evmelia.stylexstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.crittercism.app.Crittercism;
import com.evmelia.stylexstyle.utils.Constants;
import com.evmelia.stylexstyle.utils.Utils;

public class SplashActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crittercism.initialize(getApplicationContext(), Constants.CRITTERCISM_KEY);
		updatePushInfo();
		launchBaseActivity();
	}

	private void updatePushInfo() {
		// The token was loaded in StyleXStyleApplication.onCreate, which runs before any activity.
		Utils.requestUpdatePushInfo(this, StyleXStyleApplication.accessToken);
	}

	private void launchBaseActivity() {
		Intent intent = new Intent(this, BaseActivity.class);
		startActivity(intent);
		finish();
	}

}
