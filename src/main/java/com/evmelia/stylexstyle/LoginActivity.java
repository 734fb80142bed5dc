/*
 * Signs a user in with email and password, or through loginToFacebook from the base class, then
 * fetches the user's profile and finishes. login() checks the fields and queues a
 * LoginViaEmailRequest, and a true response calls loginCompleted, which calls getUserInfo.
 * getUserInfo records the stored user id and device id on the Parse installation and queues a
 * GetUserInfoRequest. The profile response is stored in StyleXStyleApplication.currentUser, and
 * the activity finishes with RESULT_OK, passing on any pending_follow_user id. A successful
 * sign-up, returned under request code 520, also goes through getUserInfo. One error listener
 * serves both requests.
 */
package com.evmelia.stylexstyle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.helpers.AlertDialogHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.GetUserInfoRequest;
import com.evmelia.stylexstyle.request.LoginViaEmailRequest;
import com.evmelia.stylexstyle.utils.Utils;
import com.parse.ParseInstallation;

public class LoginActivity extends BaseFacebookActivity {

	EditText etUsername;
	EditText etPassword;
	Button btLogIn;
	RelativeLayout btFacebook;

	TextView tvTitle;

	AlertDialogHelper alertDialog;
	private static String TERMS_OF_USE = "http://www.fashionsite.example/site-help/terms-of-use.html";
	private static String PRIVACY_POLICY = "http://www.fashionsite.example/site-help/privacy-policy.html";

	private View.OnClickListener onLogInClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			login();
		}

	};

	private View.OnClickListener onFacebookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loginToFacebook();
		}
	};

	/**
	 * A false result means the server answered but refused the login, so it gets the same message
	 * as a credential error.
	 */
	Response.Listener<Boolean> mResponseListener = new Response.Listener<Boolean>() {

		@Override
		public void onResponse(Boolean result) {
			pd.dismiss();
			if (result) {
				loginCompleted();
			} else {
				showErrorDialog(getResources().getString(R.string.login_fail));
			}
		}

	};

	/**
	 * Used by both the login and the user-info request, so credential errors and profile-fetch
	 * errors go through the same paths.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			int errorCode = Utils.getErrorCodeFromErrorResponse(error.networkResponse);
			// 1101 / 1102: the server rejected the credentials
			if (errorCode == 1101
					|| errorCode == 1102)
				showErrorDialog(getResources().getString(R.string.login_fail));
			else
				VolleyErrorHelper.handleError(error, getFragmentManager());
		}

	};

	Response.Listener<User> mUserInfoResponseListener = new Response.Listener<User>() {

		@Override
		public void onResponse(User user) {
			pd.dismiss();
			StyleXStyleApplication.currentUser = user;
			Intent data = new Intent();
			// -1 means the starting Intent had no pending follow. Otherwise that id is copied
			// unchanged into the result.
			int pendingFollowUserId = getIntent().getIntExtra(
					"pending_follow_user", -1);
			if (pendingFollowUserId == -1)
				setResult(RESULT_OK);
			else {
				data.putExtra("pending_follow_user",
						pendingFollowUserId);
				setResult(RESULT_OK, data);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUIComponents();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initUIComponents() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("Login");
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btLogIn = (Button) findViewById(R.id.btLogIn);
		btFacebook = (RelativeLayout) findViewById(R.id.btFacebook);
		btLogIn.setOnClickListener(onLogInClickListener);
		btFacebook.setOnClickListener(onFacebookClickListener);
		// Go on the password keyboard acts the same as tapping the Log In button.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
					return true;
				} else {
					return false;
				}
			}
		});
		findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signUpIntent = new Intent(LoginActivity.this,
						SignUpActivity.class);
				// 520 is the request code that onActivityResult matches to detect a finished
				// sign-up.
				startActivityForResult(signUpIntent,
						520);
			}
		});
		initDisclaimerTextView();
	}

	/**
	 * Builds the disclaimer from four SpannableStrings appended in order. The text must keep its
	 * trailing spaces so the pieces stay separated.
	 */
	private void initDisclaimerTextView() {
		TextView tvDisclamer = (TextView) findViewById(R.id.tvDisclamer);
		SpannableString signingUp = new SpannableString(
				"By signing up, you agree to our\n");

		SpannableString terms = new SpannableString("Terms and Conditions ");
		ClickableSpan termsClicked = new ClickableSpan() {
			public void onClick(View widget) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_USE));
				startActivity(browserIntent);
			}

			// Turns off the default link underline; the pink colour comes from the
			// ForegroundColorSpan set below.
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		terms.setSpan(termsClicked, 0, terms.length(), 0);
		terms.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sugar_pink)), 0, terms.length(),
				0);

		SpannableString and = new SpannableString("and ");

		SpannableString policy = new SpannableString("Privacy Policy");
		ClickableSpan policyClicked = new ClickableSpan() {
			public void onClick(View widget) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY));
				startActivity(browserIntent);
			}

			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		policy.setSpan(policyClicked, 0, policy.length(), 0);
		policy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sugar_pink)), 0, policy.length(),
				0);

		// LinkMovementMethod is required for the ClickableSpans to receive taps; without it, the
		// links only draw.
		tvDisclamer.setMovementMethod(LinkMovementMethod.getInstance());
		tvDisclamer.setText(signingUp);
		tvDisclamer.append(terms);
		tvDisclamer.append(and);
		tvDisclamer.append(policy);
	}

	private void login() {
		String username = etUsername.getText().toString();
		String password = etPassword.getText().toString();
		// Both fields must pass isValidString before any request is sent; otherwise only an error
		// dialog appears.
		if (Utils.isValidString(username) && Utils.isValidString(password)) {
			pd.show();
			LoginViaEmailRequest request = new LoginViaEmailRequest(this,
					username, password, mResponseListener, mErrorListener);
			// Sets a 60000 ms timeout and one retry. With a backoff multiplier of 1.0, Volley
			// doubles the timeout to 120000 ms for that retry.
			request.setRetryPolicy(new DefaultRetryPolicy(
					60000, 1, 1.0f));
			StyleXStyleApplication.mRequestQueue.add(request);
		} else {
			alertDialog = new AlertDialogHelper(
					this,
					getResources().getString(R.string.error),
					getResources().getString(
							R.string.input_username_password), "OK");
			alertDialog.show();
		}
	}

	private void showErrorDialog(String message) {
		alertDialog = new AlertDialogHelper(this, getResources().getString(
				R.string.error), message, "OK");
		alertDialog.show();
	}

	@Override
	protected void loginCompleted() {
		getUserInfo();
	}

	private void getUserInfo() {
		// A stored user id of 0 means there is no logged-in user, so nothing is sent and no dialog
		// appears.
		if (Utils.getUserId(this) != 0) {
			// Creates a fresh dialog helper here, so the dismiss in the user-info listeners acts
			// on this instance.
			pd = new ProgressDialogHelper(this);
			pd.show();
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("userID", Utils.getUserId(this));
			installation.put("androidID", Utils.getDeviceId(this));
			// The installation save runs asynchronously and is not awaited; the user-info request
			// is queued regardless of its outcome.
			installation.saveInBackground();
			GetUserInfoRequest request = new GetUserInfoRequest(
					mUserInfoResponseListener, mErrorListener,
					Utils.getUserId(this));
			StyleXStyleApplication.mRequestQueue.add(request);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 520:
			if (resultCode == RESULT_OK)
				getUserInfo();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
