/*
 * Asks the questionnaire question with the answers taken from a string array resource. Only
 * picking an answer both sends it to tracking and turns the questionnaire off.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.helpers.GaTrackingHelper;
import com.evmelia.stylexstyle.utils.Utils;

/**
 * One question with a list of answers. The chosen answer is tracked and the questionnaire is not
 * shown again; closing it without an answer leaves it on for the next time.
 */
public class QuestionnaireDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Final so the click listener can turn the picked position back into its answer text.
		final String[] answers = getResources().getStringArray(R.array.questionnaire_answers);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.questionnaire_question)
				.setItems(answers, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position in the same array shown in the list,
						// so picking the second row sends answers[1].
						GaTrackingHelper.trackQuestionnaireAnswer(getActivity(), answers[which]);
						Utils.setShowQuestionnaireDialog(getActivity(), false);
					}
				})
				.create();
	}
}
