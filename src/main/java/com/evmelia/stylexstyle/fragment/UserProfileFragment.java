/*
 * Shows a user's profile and the grid of their posts, fetched from the server with a progress
 * dialog up meanwhile. setup runs whenever the fragment becomes visible, through onResume or
 * onHiddenChanged. It sets the shared action bar title and the sliding menu state, then starts a
 * fresh GetUserInfoRequest. The response fills the header and a new grid adapter. A single
 * ProgressDialogHelper field is shared by both listeners and by onDestroy.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.PictureOfPostAdapter;
import com.evmelia.stylexstyle.custom_views.RoundedImageView;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.GetUserInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's photo, name, followers and posts. The user is loaded again each time the fragment
 * comes back into view, so a post deleted meanwhile is gone from the grid.
 */
public class UserProfileFragment extends Fragment {

	/**
	 * Set in onCreateView, so setup and the listeners may only run after the view has been
	 * created.
	 */
	BaseCustomActionbarActivity parent;
	RoundedImageView ivProfilePhoto;
	TextView tvName, tvFollowers;
	GridView gvPosts;
	ProgressDialogHelper pd;

	/**
	 * Both values are set only through getInstance as plain fields, not fragment arguments. An
	 * instance made any other way has id 0 and the menu off.
	 */
	int userId;
	boolean enableSlidingMenu = false;

	/**
	 * enableMenu is true when the profile is a top-level screen of the sliding menu.
	 */
	public static UserProfileFragment getInstance(int userId, boolean enableMenu) {
		UserProfileFragment result = new UserProfileFragment();
		result.userId = userId;
		result.enableSlidingMenu = enableMenu;
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseCustomActionbarActivity) getActivity();
		return inflater.inflate(R.layout.fragment_user_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ivProfilePhoto = (RoundedImageView) view.findViewById(R.id.ivProfilePhoto);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvFollowers = (TextView) view.findViewById(R.id.tvFollowers);
		gvPosts = (GridView) view.findViewById(R.id.gridView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is resumed too; it sets up the shared action bar only once shown.
		if (!isHidden()) {
			setup();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		}
	}

	private void setup() {
		parent.setActionBarTitle(parent.getString(R.string.profile_title));
		if (enableSlidingMenu) {
			parent.enableSlidingMenu();
		} else {
			parent.disableSlidingMenu();
		}
		getUserInfo();
	}

	/**
	 * The dialog of an earlier load is dismissed before being replaced. setup can run again while
	 * a request is pending, and both listeners dismiss whatever dialog the field holds at that
	 * time.
	 */
	private void getUserInfo() {
		if (pd != null) {
			pd.dismiss();
		}
		pd = new ProgressDialogHelper(parent);
		pd.show();
		GetUserInfoRequest request = new GetUserInfoRequest(mResponseListener, mErrorListener, userId);
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	Response.Listener<User> mResponseListener = new Response.Listener<User>() {

		@Override
		public void onResponse(User user) {
			// A null user leaves the screen showing what it held before, but the dialog still
			// closes.
			pd.dismiss();
			if (user != null) {
				showUser(user);
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog is closed before the error is shown, so the two never stack.
			pd.dismiss();
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
		}
	};

	private void showUser(User user) {
		tvName.setText(user.getName());
		// The count and the localized word are joined with a space; 12 followers with the word
		// "followers" reads "12 followers".
		tvFollowers.setText(String.valueOf(user.getTotalFollowers()) + " " + parent.getString(R.string.followers));
		ivProfilePhoto.setImageUrl(user.getProfilePhotoUrl(), StyleXStyleApplication.mImageLoader);
		List<Post> posts = user.getPosts();
		// A user the server sent without posts gets an empty grid rather than a null list in the
		// adapter.
		if (posts == null) {
			posts = new ArrayList<Post>();
		}
		// One's own posts open with the Delete action.
		boolean isMyProfile = StyleXStyleApplication.currentUser != null
				&& StyleXStyleApplication.currentUser.getId() == userId;
		// A new adapter is set on each load instead of refreshing the old one, so posts missing
		// from the reply drop out of the grid.
		gvPosts.setAdapter(new PictureOfPostAdapter(parent, posts, isMyProfile));
	}

	@Override
	public void onDestroy() {
		// Closes a dialog still up when the fragment is destroyed so it does not outlive its
		// screen. A response that arrives later only dismisses an already closed dialog.
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
	}
}
