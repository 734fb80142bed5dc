/*
 * Shows a list of users: either the likers of one post or the results of a user search, chosen by
 * the type set in getInstance. onViewCreated sends one Volley request through the application's
 * shared queue while a progress dialog shows. Both request kinds share one response listener,
 * which fills the list or shows a no-results text, and one error listener. Tapping a row opens
 * that user's profile.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.UserAdapter;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.GetPostLikersRequest;
import com.evmelia.stylexstyle.request.UserSearchRequest;

import java.util.ArrayList;

public class UserListFragment extends Fragment {

	ListView lvLikes;
	BaseActivity parent;
	int postId;
	ProgressDialogHelper pd;
	UserAdapter adapter;
	TextView tvNoResult;
	String searchUser;

	// 200 lists the likers of a post, 201 the results of a user search
	int type;

	/**
	 * Values are set directly on the new fragment and read later by onViewCreated and setup.
	 */
	public static UserListFragment getInstance(int type, int postId, String searchUser) {
		UserListFragment instance = new UserListFragment();
		instance.postId = postId;
		instance.type = type;
		instance.searchUser = searchUser;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseActivity) getActivity();
		return inflater.inflate(R.layout.fragment_userlist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lvLikes = (ListView) view.findViewById(R.id.lvUsers);
		tvNoResult = (TextView) view.findViewById(R.id.tvNoResults);
		lvLikes.setOnItemClickListener(mListClickListener);
		// Type 200 fetches the likers of postId; 201 searches only when searchUser is non-null.
		// Any other type sends no request and leaves the list empty.
		if (type == 200) {
			getLikers();
		} else if (type == 201 && (searchUser != null)) {
			getUsers();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		}
	}

	private void setup() {

		if (type == 200) {
			parent.setActionBarTitle("LOVES");
		} else {
			// Any type other than 200, not only 201, uses the search text as the title.
			parent.setActionBarTitle(searchUser);
		}
		parent.disableSlidingMenu();

	}

	private void getLikers() {
		// Each request makes a new dialog; pd holds the latest one, which the listeners and
		// onDestroy dismiss.
		pd = new ProgressDialogHelper(parent);
		pd.show();
		GetPostLikersRequest request = new GetPostLikersRequest(postId, mErrorListener, mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	private void getUsers() {
		pd = new ProgressDialogHelper(parent);
		pd.show();
		UserSearchRequest request = new UserSearchRequest(searchUser, mErrorListener, mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	Response.Listener<ArrayList<User>> mResponseListener = new Response.Listener<ArrayList<User>>() {

		@Override
		public void onResponse(ArrayList<User> users) {
			// The adapter is set even for an empty result; for example, zero users hides the list
			// and shows tvNoResult.
			adapter = new UserAdapter(parent, users);
			lvLikes.setAdapter(adapter);
			if (users == null || users.size() == 0) {
				lvLikes.setVisibility(View.GONE);
				tvNoResult.setVisibility(View.VISIBLE);
			} else {
				lvLikes.setVisibility(View.VISIBLE);
				tvNoResult.setVisibility(View.GONE);
			}
			pd.dismiss();

		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// The helper receives the activity's fragment manager to report the error.
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());

		}
	};

	private AdapterView.OnItemClickListener mListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The row's tag is a UserViewHolder, and its user_id chooses the profile to open.
			UserAdapter.UserViewHolder holder = (UserAdapter.UserViewHolder) view.getTag();
			parent.loadFragment(UserProfileFragment.getInstance(holder.user_id, false));
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing if the fragment is destroyed before a response.
		if (pd != null)
			pd.dismiss();
	}
}
