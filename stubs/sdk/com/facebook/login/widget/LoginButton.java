package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's LoginButton: a click starts the stand-in login screen
 * (FacebookActivity) for a result from the button's activity. That activity hands the result to
 * its CallbackManager, which gives it to the registered callback: a token makes it the current one
 * and is a success, anything else is a cancel.
 */
public class LoginButton extends Button {
	public static final int REQUEST_CODE = 515;

	public LoginButton(Context context) {
		super(context);
	}

	/** The signed-in account's token is taken whatever it grants. */
	public void setReadPermissions(String... permissions) {
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	@Override
	public boolean performClick() {
		super.performClick();
		((Activity) getContext()).startActivityForResult(new Intent(getContext(), FacebookActivity.class), REQUEST_CODE);
		return true;
	}
}
