/*
 * Gathers the dialog's texts in the constructor and an optional positive listener in a setter,
 * then builds and shows a fresh AlertDialog on each show call. The dialog itself is not kept.
 * dismissDialog is a null-tolerant close for dialogs the caller holds elsewhere.
 */
package com.evmelia.stylexstyle.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a title, a message and one or two buttons. Nothing shows until show(); a button
 * with no listener just closes the dialog.
 */
public class AlertDialogHelper {

	private Context context;
	private String title;
	private String message;
	private String positive;
	private String negative;
	/**
	 * Only the positive button can have a listener. The negative button is always given null, so
	 * it just closes the dialog.
	 */
	private DialogInterface.OnClickListener positiveClickListener;

	public AlertDialogHelper(Context context, String title, String message, String positive) {
		this(context, title, message, positive, null);
	}

	/**
	 * @param negative the second button's text, or null for no second button
	 */
	public AlertDialogHelper(Context context, String title, String message, String positive, String negative) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.positive = positive;
		this.negative = negative;
	}

	/**
	 * The listener is read only inside show, so it must be set before that call to take effect.
	 */
	public void setPostiveClickListener(DialogInterface.OnClickListener listener) {
		positiveClickListener = listener;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveClickListener);
		if (negative != null) {
			builder.setNegativeButton(negative, null);
		}
		// The built dialog is not returned or stored, so this helper cannot close it later.
		builder.show();
	}

	/** Closes the dialog if it is showing. */
	public static void dismissDialog(Dialog dialog) {
		// Both a null dialog and one already closed are skipped, so calling this twice does no
		// harm.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
