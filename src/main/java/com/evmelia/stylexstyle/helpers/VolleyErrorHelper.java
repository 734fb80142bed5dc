package com.evmelia.stylexstyle.helpers;

import android.app.FragmentManager;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evmelia.stylexstyle.fragment.AlertDialogFragment;

public class VolleyErrorHelper {

	/** Handles the error, show a default dialog for it. 
	 * @param error
	 * @param fm
	 * @return true and show dialog to user if can handle. Otherwise false.
	 */
	public static boolean handleError(VolleyError error, FragmentManager fm) {
		boolean handled = true;
		// Only the first matching branch runs, so each error shows at most one dialog.
		if (error instanceof TimeoutError) {
			showAlertDialog(fm, "Request timed out. Please try again later.");
		} else if (isNetworkProblem(error)) {
			showAlertDialog(fm, 
					"Please make sure you are connected to Internet and try again.");
			
		} else if (error instanceof ServerError) {
			// the response body will be in error.networkResponse.data
			// we dun need to do anything for this scenario, just show dialog to user
			String msg = new String(error.networkResponse.data);
			// Only the fixed text is ever shown to the user.
			showAlertDialog(fm,
					"Could not perform your request at this time. Please try again later."); // dun show error message from server
		} else {
			// Any other error type shows nothing, and the caller must handle it.
			handled = false;
		}

		return handled;
	}

	private static boolean isNetworkProblem(VolleyError error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}
	

	public static void showAlertDialog(FragmentManager fm, String msg) {
		AlertDialogFragment alertFragment = AlertDialogFragment.getInstance(msg);
		// With a null tag the dialog cannot be found later by tag.
		alertFragment.show(fm, null);
	}
	
	
}
