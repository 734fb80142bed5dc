/*
 * Shows either one post or a paged list of posts for a tag in a ListView, loaded through the
 * shared Volley request queue. The factory methods fix the mode before the view exists: 100 for
 * one post, 101 or 102 for a tag. onViewCreated builds the adapter over mPosts and sends the first
 * request, and the response listeners append to mPosts and refresh the adapter. In tag modes,
 * scrolling to the end asks for the next page while a footer shows, and loadMore blocks repeat
 * requests. In single-post mode with isMyPost set, the action bar gets a Delete action that
 * confirms, sends a delete request and leaves the screen on success.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.CommentActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.PostsAdapter;
import com.evmelia.stylexstyle.helpers.AlertDialogHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Comment;
import com.evmelia.stylexstyle.models.GeneralResponse;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.Tags;
import com.evmelia.stylexstyle.request.DeleteMyPostRequest;
import com.evmelia.stylexstyle.request.GetPostRequest;
import com.evmelia.stylexstyle.request.PostSearchRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostAndTagPostsFragment extends Fragment {

	ListView lvSearchResult;
	ProgressDialogHelper pd;
	ArrayList<Post> mPosts;
	PostsAdapter adapter;
	// shown when there are no results
	TextView tvNoResult;
	BaseCustomActionbarActivity parent;
	View mFooterView;

	// view type: 100 = single post, 101 / 102 = tag search
	int type;
	boolean enableSlidingMenu = false;
	boolean isMyPost = false;

	/**
	 * tag to search posts for
	 */
	Tags tag;

	/**
	 * id of the single post to show
	 */
	int postId;
	/**
	 * Page number sent with each tag search; it starts at 1, is raised before each next-page
	 * request and is lowered again when that request fails.
	 */
	int mCurrentPage = 1;
	/**
	 * Gate for paging: cleared while a next page is in flight or after an empty page, so the
	 * scroll listener sends at most one page request at a time and stops at the end of the
	 * results.
	 */
	boolean loadMore = true;

	private AbsListView.OnScrollListener mPostScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// not able to load more
			if (!loadMore) {
				return;
			}

			// check if at last item
			boolean lastItem = firstVisibleItem + visibleItemCount == totalItemCount;
			boolean lastItemVisible = (lvSearchResult
					.getChildAt(visibleItemCount - 1) != null && lvSearchResult
					.getChildAt(visibleItemCount - 1).getBottom() <= lvSearchResult
					.getHeight());
			if (lastItem && lastItemVisible) {
				getMoreResults();
			}
		}

	};

	Response.Listener<Post> mPostListener = new Response.Listener<Post>() {
		@Override
		public void onResponse(Post response) {
			// The single post is wrapped in a one-item list so it goes through the same append
			// path as the searches.
			List<Post> posts = Arrays.asList(response);
			updatePosts(posts);
			pd.dismiss();
		}
	};

	Response.Listener<ArrayList<Post>> mPostSearchListener = new Response.Listener<ArrayList<Post>>() {
		@Override
		public void onResponse(ArrayList<Post> response) {
			// First-page results replace whatever the list held before.
			mPosts.clear();
			updatePosts(response);
			pd.dismiss();
		}
	};

	Response.Listener<ArrayList<Post>> mMoreResultListener = new Response.Listener<ArrayList<Post>>() {
		@Override
		public void onResponse(ArrayList<Post> response) {
			// The footer was added by getMoreResults to show loading; a null or empty page means
			// there are no more results, so paging stays off.
			lvSearchResult.removeFooterView(mFooterView);
			if (response == null || response.isEmpty()) {
				loadMore = false;
			} else {
				loadMore = true;
				updatePosts(response);
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// The footer is there only while a next page loads: that page is asked for again at
			// the next scroll to the end.
			if (lvSearchResult.removeFooterView(mFooterView)) {
				mCurrentPage--;
				loadMore = true;
			}
			VolleyErrorHelper.handleError(error,
					parent.getFragmentManager());
		}
	};

	/**
	 * Same as the three-argument factory, but also chooses whether setup enables or disables the
	 * parent's sliding menu.
	 */
	public static PostAndTagPostsFragment getInstance(int type, int id,
			Tags tag, boolean enableMenu) {
		PostAndTagPostsFragment result = getInstance(type, id, tag);
		result.enableSlidingMenu = enableMenu;
		return result;
	}

	/**
	 * single post view; isMyPost enables the delete action
	 */
	public static PostAndTagPostsFragment getInstance(int postId, boolean isMyPost) {
		PostAndTagPostsFragment result = getInstance(
				100, postId, null);
		result.isMyPost = isMyPost;
		return result;
	}

	public static PostAndTagPostsFragment getInstance(int type, int id,
			Tags tag) {
		// Only one of postId or tag is kept, depending on type; any other type stores neither, and
		// getResults then sends no request.
		PostAndTagPostsFragment result = new PostAndTagPostsFragment();
		result.type = type;
		if (result.type == 100) {
			result.postId = id;
		} else if (result.type == 101
					|| result.type == 102
			) {
			result.tag = tag;
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = (BaseCustomActionbarActivity) getActivity();
		mFooterView = inflater.inflate(R.layout.footer, null, false);
		return inflater
				.inflate(R.layout.fragment_post_tagposts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
		tvNoResult = (TextView) view.findViewById(R.id.tvNoResults);
		mPosts = new ArrayList<Post>();

		adapter = new PostsAdapter(parent, this, mPosts);
		if (type != 100) {
			// Adding the footer before setAdapter lets the list wrap the adapter so the footer can
			// be added and removed later; removing it right after keeps it hidden until a next
			// page is requested. Single-post mode never pages, so it skips this.
			lvSearchResult.addFooterView(mFooterView, null, false);
		}
		lvSearchResult.setAdapter(adapter);
		lvSearchResult.removeFooterView(mFooterView);
		lvSearchResult.setOnScrollListener(mPostScrollListener);
		getResults();
	}

	private void getResults() {
		// A new progress dialog is made for each load; the delete flow later reuses this same
		// instance.
		pd = new ProgressDialogHelper(parent);
		pd.show();
		if (type == 101 || type == 102) {
			PostSearchRequest request = new PostSearchRequest(tag.getName(),
					mCurrentPage, mErrorListener, mPostSearchListener);
			StyleXStyleApplication.mRequestQueue.add(request);
		} else if (type == 100) {
			GetPostRequest request = new GetPostRequest(postId,
					mErrorListener, mPostListener);
			StyleXStyleApplication.mRequestQueue.add(request);
		}
	}

	private void getMoreResults() {
		if (type == 101 || type == 102) {
			// The footer shows loading below the rows. loadMore is cleared before the request so
			// further scroll events send nothing until mMoreResultListener or mErrorListener sets
			// it again.
			lvSearchResult.addFooterView(mFooterView, null, false);
			loadMore = false;
			mCurrentPage++;
			PostSearchRequest request = new PostSearchRequest(tag.getName(),
					mCurrentPage, mErrorListener, mMoreResultListener);
			StyleXStyleApplication.mRequestQueue.add(request);
		}
	}

	private void updatePosts(List<Post> posts) {
		if(posts != null) {
			mPosts.addAll(posts);
			adapter.notifyDataSetChanged();
		}
		// update no result error
		lvSearchResult.setEmptyView(tvNoResult);

	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Runs on resume and whenever the fragment is shown again, because the activity's action bar
	 * and sliding menu are shared with other screens; types 101 and 102 both title the bar with
	 * the tag name.
	 */
	private void setup() {
		if (type == 100) {
			parent.setActionBarTitle("Photo");
		} else if (type == 101) {
			parent.setActionBarTitle(tag.getName());
		} else if (type == 102) {
			parent.setActionBarTitle(tag.getName());
		}
		if (enableSlidingMenu) {
			parent.enableSlidingMenu();
		} else {
			parent.disableSlidingMenu();
		}

		if(isMyPost) {
			parent.showRightActionText("Delete", mDeletePostListener);
		}
	}

	private void showErrorDialog(String error) {
		AlertDialogHelper alertDialog = new AlertDialogHelper(getActivity(),
				getResources().getString(R.string.error), error, "OK");
		alertDialog.show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		}
	}

	private View.OnClickListener mDeletePostListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialogHelper dialog = new AlertDialogHelper(getActivity(),
					"Confirm delete", "Are you sure you want to delete this post ?",
					"Yes", "No");
			dialog.setPostiveClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.show();
					DeleteMyPostRequest request = new DeleteMyPostRequest(postId, mDeleteSuccessListener, mDeleteFailedListener);
					// 60 second timeout, one retry, and backoff multiplier 1, so the retry gets
					// the same timeout.
					request.setRetryPolicy(new DefaultRetryPolicy(
							60000, 1, 1f));
					StyleXStyleApplication.mRequestQueue.add(request);
				}
			});
			dialog.show();
		}
	};

	private Response.Listener<GeneralResponse> mDeleteSuccessListener = new Response.Listener<GeneralResponse>() {
		@Override
		public void onResponse(GeneralResponse result) {
			pd.dismiss();
			// Success is judged by the message text, compared ignoring case; onBackPressed then
			// leaves this screen. Error codes other than 303 and 304 show no dialog, so only the
			// progress dialog is closed.
			if(result.getMessage().equalsIgnoreCase("deleted the post successfully")) {
				getActivity().onBackPressed();
			} else  {
				switch (result.getErrorCode()) {
					case 303:
						// post not found
						showErrorDialog(getResources().getString(R.string.error_delete_post_not_found));
						break;
					case 304:
						// deleting not allowed
						showErrorDialog(getResources().getString(R.string.error_delete_post_not_allow));
						break;
				}
			}

		}
	};

	private Response.ErrorListener mDeleteFailedListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (pd != null) {
				pd.dismiss();
			}
			VolleyErrorHelper.handleError(error,
					getFragmentManager());
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with request code 203 carry a post id and new comments in CommentActivity's
		// extras, which are passed to the adapter so it can merge them into the matching row;
		// other codes go to the default handling.
		if(requestCode == 203) {
			// The post id falls back to 0 if the extra is missing.
			if(resultCode == Activity.RESULT_OK) {
				int postId = data.getIntExtra(CommentActivity.EXTRA_POST_ID, 0);
				ArrayList<Comment> newComments = data.getParcelableArrayListExtra(CommentActivity.EXTRA_NEW_COMMENTS);
				if(adapter != null) {
					adapter.updateComments(postId, newComments);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
