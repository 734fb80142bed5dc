/*
 * Shows a search box above a list of popular tags loaded by GetTagsRequest. Focusing the box hides
 * the heading and the tag list and shows the cancel icon. The cancel icon undoes this, clears the
 * text and moves focus back to tvPopular. Both a search from the keyboard and a tap on a tag open
 * PostAndTagPostsFragment, with 102 as the first argument for typed text, 101 for a tapped tag and
 * -1 as the second argument in both cases. setup runs on resume and on every visibility change; it
 * sets the title, enables the sliding menu, hides the keyboard and moves focus off the search box.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.FindALookAdapter;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Tags;
import com.evmelia.stylexstyle.request.GetTagsRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;

/**
 * 
 * @file FindALookFragment.java
 * 
 *       Contains EditText search box and listview to display popular tags.
 */
public class FindALookFragment extends Fragment {

	/**
	 * Set in onCreateView; used for the dialog, tracking-free navigation and keyboard calls.
	 */
	BaseActivity parent;
	EditText etSearch;
	ListView lvTags;
	TextView tvPopular;
	FindALookAdapter adapter;
	/**
	 * Created in getTags, dismissed by either listener and again in onDestroy.
	 */
	ProgressDialogHelper pd;
	ImageView ivSearchCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AdmsTrackingHelper.track(AdmsConstants.FindALook.HOME);
		parent = (BaseActivity) getActivity();
		return inflater.inflate(R.layout.fragment_findalook, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvPopular = (TextView) view.findViewById(R.id.tvPopular);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(mEditorActionListener);
		etSearch.setOnFocusChangeListener(mEditTextFocusListener);
		ivSearchCancel = (ImageView) view.findViewById(R.id.ivSearchCancel);
		ivSearchCancel.setOnClickListener(mSearchCancel);
		lvTags = (ListView) view.findViewById(R.id.lvTags);
		lvTags.setOnItemClickListener(mTagClickListener);
		// The tags are requested again each time the view is created.
		getTags();
	}

	/**
	 * Initiates a task to get the popular tags.
	 */
	private void getTags() {
		pd = new ProgressDialogHelper(parent);
		pd.show();
		GetTagsRequest request = new GetTagsRequest(mErrorListener,
				mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	/**
	 * Hides the popular tags and shows the search close icon when the EditText
	 * is focused.
	 */
	private View.OnFocusChangeListener mEditTextFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Only gaining focus changes the views; losing focus restores nothing, and only the
			// cancel icon brings the tags back.
			if (hasFocus) {
				tvPopular.setVisibility(View.GONE);
				lvTags.setVisibility(View.GONE);
				ivSearchCancel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Handles the click of search close icon.
	 */
	private View.OnClickListener mSearchCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tvPopular.setVisibility(View.VISIBLE);
			lvTags.setVisibility(View.VISIBLE);
			ivSearchCancel.setVisibility(View.GONE);
			etSearch.setText(null);
			Utils.hideSoftKeyboard(parent);
			// Focus leaves the search box, so focusing it again runs the focus listener and hides
			// the tags once more.
			tvPopular.requestFocus();
		}
	};

	/**
	 * Handles search functionality for entered text.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both the search action and valid text are needed; otherwise false is returned and
			// the editor handles the action itself.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					&& Utils.isValidString(etSearch.getText().toString())) {
				// The typed text becomes a new Tags object, which is used for both tracking and
				// the search.
				Tags searchTag = new Tags(etSearch.getText().toString());
				AdmsTrackingHelper.track(AdmsConstants.FindALook.search(searchTag.getName()), true);
				parent.loadFragment(PostAndTagPostsFragment.getInstance(
						102, -1, searchTag));
				Utils.hideSoftKeyboard(parent);
				return true;
			}
			return false;
		}
	};

	/**
	 * Handles the tag click and navigates to PostAndTagPostsFragment.
	 */
	private AdapterView.OnItemClickListener mTagClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag comes from the row view's tag, so FindALookAdapter must tag every row with
			// its Tags.
			Tags selectedTag = (Tags) view.getTag();
			// FindALookFragment.this is needed because the listener's own parameter named parent
			// hides the field.
			FindALookFragment.this.parent.loadFragment(PostAndTagPostsFragment
					.getInstance(101, -1, selectedTag));
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// setup runs for both values of hidden, unlike CommentFragment, which runs it only when
		// the fragment becomes visible.
		setup();
	}

	/**
	 * Sets the title, enables the sliding menu and hides the keyboard.
	 */
	private void setup() {
		parent.setActionBarTitle("Find A Look");
		parent.enableSlidingMenu();
		Utils.hideSoftKeyboard(parent);
		// Taking focus here keeps the search box unfocused, so the tags stay visible when the
		// screen returns.
		tvPopular.requestFocus();
	}

	/**
	 * OnResponse, tags list save in adapter to populate the listview
	 */
	Response.Listener<ArrayList<Tags>> mResponseListener = new Response.Listener<ArrayList<Tags>>() {

		@Override
		public void onResponse(ArrayList<Tags> tagsList) {
			// A new adapter is built for each response, holding the returned tags.
			adapter = new FindALookAdapter(parent, tagsList);
			lvTags.setAdapter(adapter);
			pd.dismiss();
		}
	};

	/**
	 * OnError, display the error message and dismiss the progressbar
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The error is reported through the activity's fragment manager, then the dialog is
			// dismissed.
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
			pd.dismiss();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// pd is null if getTags never ran; dismissing it here keeps the dialog from outliving the
		// fragment while the request is pending.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
