/*
 * Signs users in through Facebook and then the app's server. loginToFacebook reuses a current
 * Facebook access token if one exists, otherwise clicks a LoginButton created in code whose
 * callback receives the result; either way the token goes to LoginViaFBRequest. A successful
 * server response dismisses the progress dialog and calls the subclass's loginCompleted, while
 * failures are shown through VolleyErrorHelper.
 */
package com.evmelia.stylexstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.FBProfile;
import com.evmelia.stylexstyle.request.LoginViaFBRequest;

public abstract class BaseFacebookActivity extends FragmentActivity {
	/**
	 * Created in code and clicked programmatically by loginToFacebook to start the SDK login flow
	 * with public profile and email read permissions.
	 */
	private LoginButton btRealFacebookLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new ProgressDialogHelper(this);
		initFacebook();
	}

	private CallbackManager callbackManager;

	private void initFacebook() {
		callbackManager = CallbackManager.Factory.create();

		// Refresh access token if possible.
		AccessToken.refreshCurrentAccessTokenAsync();

		btRealFacebookLogin = new LoginButton(this);
		btRealFacebookLogin.setReadPermissions(
				"public_profile", "email");
		// Callback registration
		btRealFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("LoginLog",
						"Login facebook success");
				loginByFacebook(loginResult.getAccessToken().getToken());
			}

			// Cancel and error show the same toast and send no server request.
			@Override
			public void onCancel() {
				Toast.makeText(BaseFacebookActivity.this,
						R.string.login_facebook_unsuccess,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException e) {
				Toast.makeText(BaseFacebookActivity.this,
						R.string.login_facebook_unsuccess,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void loginToFacebook() {
		if (AccessToken.getCurrentAccessToken() != null) {
			String token = AccessToken.getCurrentAccessToken().getToken();
			loginByFacebook(token);
			Log.d("LoginLog", "Login facebook success");
		} else {
			btRealFacebookLogin.performClick();
		}
	}

	ProgressDialogHelper pd;

	/**
	 * A new progress dialog replaces pd on each call, so the listeners dismiss the one for the
	 * latest request.
	 */
	private void loginByFacebook(String token) {
		pd = new ProgressDialogHelper(this);
		pd.show();
		LoginViaFBRequest loginRequest = new LoginViaFBRequest(this,
				token,
				mResponseListener, mErrorListener);
		StyleXStyleApplication.mRequestQueue.add(loginRequest);
	}

	Response.Listener<FBProfile> mResponseListener = new Response.Listener<FBProfile>() {

		@Override
		public void onResponse(FBProfile profile) {
			pd.dismiss();
			loginCompleted();
		}

	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			VolleyErrorHelper.handleError(error, getFragmentManager());
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login result arrives here, so forwarding it to callbackManager is what fires the
		// registered onSuccess, onCancel or onError.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void loginCompleted();
}
