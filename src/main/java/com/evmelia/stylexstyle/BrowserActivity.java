/*
 * Lets the user browse pages in a WebView and pick one page's address to send back to the caller.
 * onCreate loads the URL from EXTRA_URL, or focuses the address field and shows the keyboard when
 * that value is blank. The WebViewClient callbacks keep the address field, the refresh button, the
 * progress dialog and the back/forward buttons in step with each page load. useUrl checks the
 * address field against Patterns.WEB_URL and may offer a guessed correction. When the address
 * passes, the activity finishes with RESULT_OK and the trimmed URL under EXTRA_URL.
 */
package com.evmelia.stylexstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.regex.Pattern;

public class BrowserActivity extends Activity implements View.OnClickListener {
	/**
	 * The same key reads the incoming URL in onCreate and carries the chosen URL in the result
	 * Intent built by useUrl.
	 */
	public static final String EXTRA_URL = "com.sxs.browser.extra.URL";
	private EditText mAddressTv;
	private WebView mWebView;
	private View mPrevBtn, mNextBtn, mRefreshBtn;
	/**
	 * Shown from onPageStarted and dismissed in onPageFinished, so it covers every page load,
	 * including redirects and reloads.
	 */
	ProgressDialogHelper pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdmsTrackingHelper.track(AdmsConstants.PostALook.USE_URL);
		setContentView(R.layout.activity_browser);
		pd = new ProgressDialogHelper(this);
		initUIComponents();
		// With no extras at all, neither branch runs: no page is loaded and the keyboard is not
		// forced open.
		if (getIntent().getExtras() != null) {
			String url = getIntent().getExtras().getString(EXTRA_URL, null);
			if (Utils.isValidString(url)) {
				mWebView.loadUrl(url.trim());
			} else {
				// no URL given: focus the address field and show the keyboard
				mAddressTv.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		}
	}

	private void initUIComponents() {
		mAddressTv = (EditText) findViewById(R.id.tv_address);
		mWebView = (WebView) findViewById(R.id.wv);
		mPrevBtn = findViewById(R.id.btn_previous);
		mNextBtn = findViewById(R.id.btn_next);
		mRefreshBtn = findViewById(R.id.btn_refresh);

		// Both start disabled because there is no history yet; checkNavigationStatus re-enables
		// them from WebView history after each finished load.
		mPrevBtn.setEnabled(false);
		mNextBtn.setEnabled(false);
		mPrevBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);

		findViewById(R.id.btn_use_url).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);

		mAddressTv.setOnEditorActionListener(mAddressEditedListener);

		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webviewSetting = mWebView.getSettings();
		webviewSetting.setLoadWithOverviewMode(true);
		webviewSetting.setUseWideViewPort(true);
		webviewSetting.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load link targets itself instead of handing
				// them to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The address field follows link clicks and redirects, so useUrl returns the page
				// actually being shown, not only what was typed.
				setCurrentUrl(url);
				// Refresh stays disabled while a load is in progress and is re-enabled in
				// onPageFinished.
				mRefreshBtn.setEnabled(false);
				pd.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				checkNavigationStatus();
				mRefreshBtn.setEnabled(true);
				pd.dismiss();
			}

		});
	}

	private void setCurrentUrl(String url) {
		mAddressTv.setText(url);
	}

	private void checkNavigationStatus() {
		mPrevBtn.setEnabled(mWebView.canGoBack());
		mNextBtn.setEnabled(mWebView.canGoForward());
	}

	/**
	 * Returns whether a history step was taken; onBackPressed relies on false to leave the
	 * activity.
	 */
	private boolean goBack() {
		boolean result = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		}
		return result;
	}

	private boolean goForward() {
		boolean result = false;
		if (mWebView.canGoForward()) {
			mWebView.goForward();
			result = true;
		}
		return result;
	}

	private void refresh() {
		mWebView.reload();
	}

	private void clearAddress() {
		mAddressTv.setText("");
	}

	private TextView.OnEditorActionListener mAddressEditedListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			boolean result = false;
			if (actionId == EditorInfo.IME_ACTION_GO
					&& Utils.isValidString(mAddressTv.getText().toString())) {
				mWebView.loadUrl(URLUtil.guessUrl(mAddressTv.getText().toString().trim()));
				Utils.hideSoftKeyboard(BrowserActivity.this);
				result = true;
			}
			// Returning false for other actions leaves them to the default editor handling.
			return result;
		}
	};

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and leaves the activity only when there is no
		// earlier page.
		if (!goBack())
			super.onBackPressed();
	}

	private void useUrl() {
		String url = mAddressTv.getText().toString();
		// The builder starts with the generic invalid-URL message and one OK button. The guess
		// branch overwrites the message and both buttons, so it must run before create().
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Invalid URL");
		dialogBuilder.setMessage("Please specify a valid URL");
		dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (!Utils.isValidString(url)) {
			dialogBuilder.create().show();
		} else if (!Pattern.matches(Patterns.WEB_URL.pattern(), url)) {
			final String guessUrl = URLUtil.guessUrl(url);
			// If the guessed URL fails the pattern too, the dialog still shows the generic "Please
			// specify a valid URL" message.
			if (Pattern.matches(Patterns.WEB_URL.pattern(), guessUrl)) {
				dialogBuilder.setMessage(String.format("Do you mean \"%s\" ?", guessUrl));
				dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mAddressTv.setText(guessUrl);
						// Puts the guess into the field and runs useUrl again. The guess matched
						// the pattern, so this second pass reaches the else branch and finishes.
						useUrl();
					}
				});
			}
			dialogBuilder.create().show();
		} else {
			Utils.hideSoftKeyboard(this);
			Intent data = new Intent();
			data.putExtra(EXTRA_URL, url.trim());
			setResult(RESULT_OK, data);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous:
			goBack();
			break;
		case R.id.btn_next:
			goForward();
			break;
		case R.id.btn_refresh:
			refresh();
			break;
		case R.id.btn_clear:
			clearAddress();
			break;
		case R.id.btn_use_url:
			useUrl();
			break;
		default:
			break;
		}
	}
}
