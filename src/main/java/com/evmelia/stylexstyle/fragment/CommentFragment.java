/*
 * Shows the comments of one post and lets the user add a new one. getInstance stores type, post id
 * and caption in the arguments, and onCreate reads them back. onViewCreated binds an empty list to
 * the adapter and sends GetPostCommentsRequest; its listener replaces both the list and the
 * adapter. Send posts the text with PostCommentRequest, and on success appends it locally to the
 * shown list and to mNewComments, which getLatestComments exposes. A single progress dialog field,
 * pd, serves both requests, and every listener dismisses it.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.CommentsAdapter;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Comment;
import com.evmelia.stylexstyle.request.GetPostCommentsRequest;
import com.evmelia.stylexstyle.request.PostCommentRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @file CommentFragment.java
 * 
 *       Fragment to show the list of comments a particular look has. User is
 *       allowed to post a new comment too.
 */
public class CommentFragment extends Fragment {

	BaseCustomActionbarActivity parent;
	CommentsAdapter adapter;
	ListView lvComments;
	EditText etComment;
	Button btnSend;
	ProgressDialogHelper pd;
	int type;
	/**
	 * Used as the post key for both the load request and the post request.
	 */
	int postId;
	/**
	 * Replaced entirely when the load response arrives; a sent comment is added to whichever list
	 * is current.
	 */
	List<Comment> mCommentsList;
	/**
	 * Holds only the comments this instance has posted successfully; it starts with capacity 1 and
	 * grows as needed.
	 */
	ArrayList<Comment> mNewComments = new ArrayList<Comment>(1);
	/**
	 * Passed to tracking each time a comment is posted successfully.
	 */
	private String caption;

	private static final String ARG_TYPE = "type";
	private static final String ARG_POST_ID = "post_id";
	private static final String ARG_CAPTION = "caption";

	/**
	 * The values go in the arguments bundle, so a fragment that the system creates again (after
	 * a rotation, say) has them too.
	 */
	public static CommentFragment getInstance(int type, int postId,
			String caption) {
		CommentFragment instance = new CommentFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putInt(ARG_POST_ID, postId);
		args.putString(ARG_CAPTION, caption);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is non-null only for fragments built through getInstance.
		type = getArguments().getInt(ARG_TYPE);
		postId = getArguments().getInt(ARG_POST_ID);
		caption = getArguments().getString(ARG_CAPTION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = (BaseCustomActionbarActivity) getActivity();
		return inflater.inflate(R.layout.fragment_comments, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lvComments = (ListView) view.findViewById(R.id.lvComments);
		etComment = (EditText) view.findViewById(R.id.etComment);
		btnSend = (Button) view.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(mSendClickListener);

		mCommentsList = new ArrayList<Comment>();
		// The list has an adapter before any answer, so a comment posted after a failed load shows.
		adapter = new CommentsAdapter(parent, mCommentsList);
		lvComments.setAdapter(adapter);
		getComments();
	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Unlike the other screens, setup runs only when the fragment becomes visible.
		if (!hidden) {
			setup();
		}
	}

	private void setup() {
		parent.setActionBarTitle("Comments");
		parent.disableSlidingMenu();
	}

	/**
	 * Calls getPostCommentsRequest to get the comments for a particular look.
	 */
	private void getComments() {
		// Each request creates a new dialog and stores it in pd, and the listener that answers
		// dismisses the one held there.
		pd = new ProgressDialogHelper(parent);
		pd.show();
		GetPostCommentsRequest request = new GetPostCommentsRequest(postId,
				mErrorListener, mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}
	
	/**
	 * Returns the field itself, not a copy, so the caller also sees comments added later.
	 */
	public ArrayList<Comment> getLatestComments() {
		return mNewComments;
	}

	private View.OnClickListener mSendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String comment = etComment.getText().toString();
			// Text that fails Utils.isValidString sends nothing and shows no dialog.
			if (Utils.isValidString(comment)) {
				pd = new ProgressDialogHelper(parent);
				pd.show();
				// The success listener comes before the error listener here, the reverse of the
				// order used for GetPostCommentsRequest.
				PostCommentRequest request = new PostCommentRequest(postId,
						comment, mPostCommentListener, mErrorListener);
				StyleXStyleApplication.mRequestQueue.add(request);
			}
		}
	};

	/**
	 * When <code>isSuccess</code> is true, the comment is added to the comments
	 * list and displayed accordingly.
	 */
	Response.Listener<Boolean> mPostCommentListener = new Response.Listener<Boolean>() {

		@Override
		public void onResponse(Boolean isSuccess) {
			// A false answer leaves the typed text in the box and adds nothing, but still
			// dismisses the dialog below.
			if (isSuccess) {
				AdmsTrackingHelper.track(AdmsConstants.Photo
						.comment(caption), true);
				// The comment text is read from the box when the answer arrives, not kept from the
				// moment it was sent.
				Comment latestComment = new Comment(etComment.getText()
						.toString());
				mCommentsList.add(latestComment);
				adapter.notifyDataSetChanged();
				mNewComments.add(latestComment);
				// The box is cleared only after the comment has been added to both lists.
				etComment.setText(null);
				Utils.hideSoftKeyboard(parent);
			}
			pd.dismiss();
		}
	};

	Response.Listener<ArrayList<Comment>> mResponseListener = new Response.Listener<ArrayList<Comment>>() {

		@Override
		public void onResponse(ArrayList<Comment> response) {
			// The server list replaces the local one and gets a new adapter; the selection then
			// jumps to the last row, so with 5 comments position 4 is selected.
			mCommentsList = response;
			adapter = new CommentsAdapter(parent, mCommentsList);
			lvComments.setAdapter(adapter);
			lvComments.setSelection(adapter.getCount() - 1);
			pd.dismiss();
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by the load and the post request, so either failure dismisses the current
			// dialog and reports the error.
			pd.dismiss();
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			// Dismisses whichever dialog pd holds if the fragment is destroyed before an answer
			// arrives.
			pd.dismiss();
		}
	}
}
