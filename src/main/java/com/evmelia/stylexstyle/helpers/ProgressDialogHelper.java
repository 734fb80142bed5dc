/*
 * Wraps a single ProgressDialog. The guards in show and dismiss make repeated calls harmless, so
 * callers need not track whether it is up.
 */
package com.evmelia.stylexstyle.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning "Loading..." dialog shown while a request runs. It can be shown again after it
 * was dismissed.
 */
public class ProgressDialogHelper {

	private ProgressDialog progressDialog;

	public ProgressDialogHelper(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		// Only touches outside the dialog are blocked here; the back key is left to
		// ProgressDialog's own default.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismiss() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
