/*
 * Builds the pre-share dialog from an inflated layout holding a "don't show again" check box. The
 * image path is kept in the arguments and is read only when the open button is pressed. The stored
 * preference changes only on that button and only when the box is ticked.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.utils.Utils;

/**
 * Tells that the caption is on the clipboard, then opens Instagram with the posted photo. The
 * check box turns this dialog off for later posts.
 */
public class InstagramShareDialogFragment extends DialogFragment {

	private static final String ARG_IMAGE_PATH = "image_path";

	public static InstagramShareDialogFragment newInstance(String imagePath) {
		InstagramShareDialogFragment dialog = new InstagramShareDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_IMAGE_PATH, imagePath);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_instagram_share, null);
		// Final so the click listener can read the box's state at the moment of the click, not
		// when the dialog was built.
		final CheckBox cbDontShowAgain = (CheckBox) view.findViewById(R.id.cbDontShowAgain);
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.instagram_open, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing the dialog any other way, or leaving the box unticked, keeps the
						// dialog on for the next share.
						if (cbDontShowAgain.isChecked()) {
							Utils.setShowInstagramDialog(getActivity(), false);
						}
						// Instagram opens whether or not the box was ticked.
						Utils.launchInstagram(getActivity(), getArguments().getString(ARG_IMAGE_PATH));
					}
				})
				.create();
	}
}
