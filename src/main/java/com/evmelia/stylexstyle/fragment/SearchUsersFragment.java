/*
 * Shows a search box above a list of suggested users fetched from the server. Focusing the box
 * hides the suggestions and shows a cancel icon, and cancelling restores them. Submitting a valid
 * query with the keyboard's search action opens UserListFragment for that query. Each time the
 * fragment resumes or is shown again, setup resets the title, menu, keyboard and focus, and then
 * requests the suggestions again. Volley listeners fill the list and dismiss the progress dialog.
 * The listeners and setup rely on parent and the view fields, which are filled in onCreateView and
 * onViewCreated before onResume runs.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.SuggestedUsersAdapter;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.GetSuggestedUsersRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;

public class SearchUsersFragment extends Fragment {

	EditText etSearch;
	ImageView ivSearchCancel;
	TextView tvSuggested;
	ListView lvSuggestedUsers;
	SuggestedUsersAdapter adapter;

	BaseActivity parent;
	ProgressDialogHelper pd;

	/**
	 * Only gaining focus acts here; losing focus changes nothing, so only the cancel icon brings
	 * the suggestions back.
	 */
	private View.OnFocusChangeListener mEditTextFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus) {
				tvSuggested.setVisibility(View.GONE);
				lvSuggestedUsers.setVisibility(View.GONE);
				ivSearchCancel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Undoes what the focus listener changed and clears the query. Moving focus to tvSuggested
	 * takes it off the search box, so the next tap on the box is a new focus change that hides the
	 * list again.
	 */
	private View.OnClickListener mSearchCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			tvSuggested.setVisibility(View.VISIBLE);
			lvSuggestedUsers.setVisibility(View.VISIBLE);
			ivSearchCancel.setVisibility(View.GONE);
			etSearch.setText(null);
			Utils.hideSoftKeyboard(parent);
			tvSuggested.requestFocus();
		}
	};

	/**
	 * Returning false for any other action, or for a query Utils.isValidString rejects, leaves the
	 * event to the default editor handling; true consumes it.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			String searchString = etSearch.getText().toString();
			if (actionId == EditorInfo.IME_ACTION_SEARCH && Utils.isValidString(searchString)) {
				AdmsTrackingHelper.track(AdmsConstants.SearchUser.search(searchString), true);
				// The query goes to UserListFragment with the fixed arguments 201 and -1, and the
				// parent activity swaps that fragment in.
				parent.loadFragment(UserListFragment.getInstance(201, -1, searchString));
				Utils.hideSoftKeyboard(parent);
				handled = true;
			}
			return handled;
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AdmsTrackingHelper.track(AdmsConstants.SearchUser.HOME);
		// The parent activity is cached here because setup, the click handlers and the request
		// callbacks all use it.
		parent = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_user, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These lookups must succeed before onResume calls setup, which uses tvSuggested; the
		// listeners also read these fields.
		tvSuggested = (TextView) view.findViewById(R.id.tvSuggested);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(mEditorActionListener);
		etSearch.setOnFocusChangeListener(mEditTextFocusListener);

		ivSearchCancel = (ImageView) view.findViewById(R.id.ivSearchCancel);
		ivSearchCancel.setOnClickListener(mSearchCancel);

		lvSuggestedUsers = (ListView) view.findViewById(R.id.lvSuggestedUsers);
	}

	/**
	 * The dialog is stored in pd so that whichever Volley callback fires can dismiss it. The
	 * request runs on the application-wide queue.
	 */
	private void getSuggestedUsers() {
		pd = new ProgressDialogHelper(parent);
		pd.show();

		GetSuggestedUsersRequest request = new GetSuggestedUsersRequest(mErrorListener, mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	Response.Listener<ArrayList<User> > mResponseListener = new Response.Listener<ArrayList<User>>() {

		@Override
		public void onResponse(ArrayList<User> suggestedUsers) {
			// Each response builds a new adapter, replacing whatever the list showed before; 801
			// is passed through unchanged.
			adapter = new SuggestedUsersAdapter(parent, suggestedUsers, 801);
			lvSuggestedUsers.setAdapter(adapter);
			pd.dismiss();
		}

	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// The error is handed to the shared helper with the activity's fragment manager.
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A resume always counts as visible, so every resume reloads the suggestions.
		setup(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding passes true, so the title, menu and keyboard steps still run but the reload is
		// skipped; showing again passes false and reloads.
		setup(hidden);
	}

	private void setup(boolean isHidden) {
		parent.setActionBarTitle(getString(R.string.find_people));
		parent.enableSlidingMenu();
		Utils.hideSoftKeyboard(parent);
		tvSuggested.requestFocus();

		// Re-load suggested users list when this fragment is visible again
		if(!isHidden) {
			getSuggestedUsers();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pd is null if no request was ever made, so the check avoids dismissing nothing.
		if(pd != null) pd.dismiss();
	}
}
