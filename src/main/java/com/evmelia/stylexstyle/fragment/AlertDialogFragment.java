/*
 * Shows a plain message dialog. The text is passed through the fragment's arguments rather than a
 * field, so it is still there when the system recreates the dialog.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message with an OK button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * The key under which getInstance stores the message and onCreateDialog reads it back.
	 */
	private static final String ARG_MESSAGE = "message";

	public static AlertDialogFragment getInstance(String message) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null listener on the positive button means tapping OK only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
