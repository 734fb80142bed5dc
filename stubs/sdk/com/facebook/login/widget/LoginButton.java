package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's LoginButton: a click logs in with the current Facebook token of
 * the device (AccessToken.setCurrentAccessToken). With none there is no Facebook app to log in
 * with, and the registered callback hears an error. The outcome comes back later on the main
 * thread, through the CallbackManager, as a login screen's result would.
 */
public class LoginButton extends Button {
	public static final int REQUEST_CODE = 515;
	private static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";

	private CallbackManager callbackManager;

	public LoginButton(Context context) {
		super(context);
	}

	/** The device's token is taken whatever it grants. */
	public void setReadPermissions(String... permissions) {
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (NativeProtocol.isErrorResult(data)) {
					callback.onError(new FacebookException(data.getStringExtra(NativeProtocol.EXTRA_ERROR)));
				} else if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	@Override
	public boolean performClick() {
		super.performClick();
		Intent result = new Intent();
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) {
			result.putExtra(EXTRA_TOKEN, current.getToken());
		} else {
			result.putExtra(NativeProtocol.EXTRA_ERROR, "Facebook is not installed on this device");
		}
		if (callbackManager != null) {
			callbackManager.postResult(REQUEST_CODE, result);
		}
		return true;
	}
}
