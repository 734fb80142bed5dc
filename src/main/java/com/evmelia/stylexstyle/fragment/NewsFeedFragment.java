/*
 * Home feed with two tabs, trending and following, paged through GetFeedsRequest on the shared
 * Volley queue. type and currentPage decide what getFeed fetches. Tab switches, pull-to-refresh
 * and activity results reset to page 1 and fetch again, while the scroll listener asks for the
 * next page once the last row is fully in view. request holds the latest request, so a new
 * first-page fetch cancels it. loadingNextPage and the footer view mark a page load in flight, and
 * the listeners clear them. First-page responses replace the adapter and may open onboarding
 * overlays or suggested users; next-page responses add to mPosts.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.CommentActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.SuggestedUsersActivity;
import com.evmelia.stylexstyle.adapter.PostsAdapter;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.AlertDialogHelper;
import com.evmelia.stylexstyle.helpers.GaTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Comment;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.request.GetFeedsRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;

public class NewsFeedFragment extends Fragment {
	

	ProgressDialogHelper pd;
	BaseActivity parent;
	PullToRefreshListView lvRefreshListView;
	ListView lvPosts;
	TextView tvNoResult;
	View footerView;
	PostsAdapter adapter;
	ArrayList<Post> mPosts;
	private GetFeedsRequest request;
	/**
	 * Only "trending" and "following" are ever assigned; the value also picks the tracking event,
	 * the empty-feed handling and the onboarding overlay.
	 */
	private String type = "trending";
	TextView tab1, tab2;
	/**
	 * One-based number of the last page requested; onScroll raises it before asking for the next
	 * page, and the error listener lowers it again if that request fails.
	 */
	int currentPage = 1;

	/**
	 * True while a next page loads; it also stays true after an empty next page, so no more pages
	 * are asked for until a tab switch or refresh resets it.
	 */
	boolean loadingNextPage = false;
	
	private void trackAdms () {
		if (type == "trending") {
			AdmsTrackingHelper.track(AdmsConstants.Home.TRENDING);
		} else if (type == "following") {
			AdmsTrackingHelper.track(AdmsConstants.Home.FOLLOWING);
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		trackAdms();
		GaTrackingHelper.trackScreen(this.getActivity(), "Home Feed");
		
		parent = (BaseActivity) getActivity();
		View fragmentView = inflater.inflate(R.layout.fragment_newsfeed, container, false);

		return fragmentView;
	}

	@Override
	public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
		super.onViewCreated(fragmentView, savedInstanceState);
		
		// getFeed runs before lvPosts is assigned, which works because request is still null on
		// this first call, so the footer removal is skipped.
		getFeed(false);
		
		tvNoResult = (TextView) fragmentView.findViewById(R.id.tvNoResults);
		tab1 = (TextView) fragmentView.findViewById(R.id.tvTab1);
		// The trending tab starts selected to match the initial value of type.
		tab1.setSelected(true);
		tab2 = (TextView) fragmentView.findViewById(R.id.tvTab2);
		tab1.setOnClickListener(mTab1ClickListener);
		tab2.setOnClickListener(mTab2ClickListener);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is added to the list only while a next page loads.
		footerView = inflater.inflate(R.layout.footer, null, false);

		// Setup refreshable list view
		lvRefreshListView = (PullToRefreshListView) fragmentView.findViewById(R.id.lvPosts);
		lvRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts at page 1 and clears the paging flag so the first page replaces the
				// list.
				currentPage = 1;
				loadingNextPage = false;
				getFeed (true);
			}
		});

		lvPosts = lvRefreshListView.getRefreshableView();
		lvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean loadMore = load(firstVisibleItem, visibleItemCount, totalItemCount);
				
				if (loadMore) {
					// The footer goes on first; its presence is how the error listener tells a
					// failed next page from a failed first page.
					lvPosts.addFooterView(footerView, null, false);
					loadingNextPage = true;
					currentPage++;
					// Stored in request, so a later getFeed also cancels a pending next page.
					request = new GetFeedsRequest(type, currentPage, mErrorListener, mMoreResponseListener);
					StyleXStyleApplication.mRequestQueue.add(request);
				}

			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setup();
	}
	
	@Override
	public void onPause() {
		// Undoes what setup did; onHiddenChanged does the same when the fragment is hidden.
		parent.hideRightRightIcon();
		parent.inNewsFeed(false);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		} else {
			parent.hideRightRightIcon();
			parent.inNewsFeed(false);
		}
	}
	
	private void setup() {
		parent.inNewsFeed(true);
		parent.enableSlidingMenu();
		// The follow icon opens suggested users or user search through handleFollowButtonOnClick.
		parent.showRightRightIcon(getResources().getDrawable(R.drawable.follow_selector),
				mNewFollowClickListener);
	}

	/**
	 * The last request, of a first or a next page, is cancelled, so a slow answer for the previous
	 * tab cannot replace or join the new one. Pull-to-refresh has its own indicator, so the dialog
	 * is skipped for it.
	 */
	private void getFeed(boolean isPulltoRefresh) {
		if (request != null) {
			request.cancel();
			// ListView.removeFooterView does nothing and returns false when the footer is not
			// attached.
			lvPosts.removeFooterView(footerView);
			
			if (pd != null)
				pd.dismiss();
		}
		
		if (!isPulltoRefresh) {
			pd = new ProgressDialogHelper(parent);
			pd.show();
		}
		
		request = new GetFeedsRequest(type, currentPage, mErrorListener, mResponseListener);
		StyleXStyleApplication.mRequestQueue.add(request);
	}
	
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		boolean lastItem = false;

		// Example: firstVisibleItem 5, visibleItemCount 4 and totalItemCount 9 give 5 + 4 == 9, so
		// the adapter's last row is on screen; child 3, the last visible one, must also end within
		// the list height.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (lvPosts.getChildAt(visibleItemCount - 1) != null) {
				if (lvPosts.getChildAt(visibleItemCount - 1).getBottom() <= lvPosts.getHeight()) {
					lastItem = true;
				}
			}
		}

		// Returns false while a page is loading, so only one next-page request runs at a time.
		return lastItem && !loadingNextPage;

	}

	Response.Listener<ArrayList<Post>> mResponseListener = new Response.Listener<ArrayList<Post>>() {
		@Override
		public void onResponse(ArrayList<Post> posts) {

			// Ends the pull indicator when this response answers a pull-to-refresh.
			if (lvRefreshListView.isRefreshing()) {
				lvRefreshListView.onRefreshComplete();
			}

			// Kept so next-page responses add to the list passed to this adapter.
			mPosts = posts;
			adapter = new PostsAdapter(parent, NewsFeedFragment.this, mPosts);
			
			lvPosts.setAdapter(adapter);

			if (posts == null || posts.size() == 0) {
					// An empty following feed opens suggested users with request code 519 and
					// returns before the visibility changes, so the previous views stay as they
					// were.
					if (type == "following") {
						pd.dismiss();
						// Empty following feed: suggest users to follow
						Intent suggestedUsersIntent = new Intent(parent, SuggestedUsersActivity.class);
						parent.startActivityFromFragment(NewsFeedFragment.this, suggestedUsersIntent, 519);
						return;
					}
					lvRefreshListView.setVisibility(View.GONE);
					tvNoResult.setVisibility(View.VISIBLE);
			} else {
				lvRefreshListView.setVisibility(View.VISIBLE);
				tvNoResult.setVisibility(View.GONE);
			}

			pd.dismiss();
			// The first overlay shows only on the trending tab, and is marked done right after it
			// is shown.
			if (type == "trending" && Utils.showFirstOnBoarding(parent)) {
				final Dialog dialog = new Dialog(parent, R.style.OnBoardingDialog);
				dialog.setContentView(R.layout.fragment_buy_overlay_dialog);
				dialog.setCanceledOnTouchOutside(true);
				// Fetched before the dialog opens; it may be null, which the click checks.
				final Runnable firstItemClickRunnable = adapter.getFirstPostItemClickRunnable(true);
				dialog.findViewById(R.id.rlFirstPostItem).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogHelper.dismissDialog(dialog);
						if (firstItemClickRunnable != null)
							firstItemClickRunnable.run();
					}
					
				});
				// A tap anywhere else on the root only closes the dialog.
				View masterView = dialog.findViewById(R.id.root);
				masterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
				Utils.firstOnBoardingDone(parent);
			}
			
			// The second overlay's follow icon runs the same handler as the action bar follow
			// icon.
			if (type == "following" && Utils.showSecondOnBoarding(parent)) {
				final Dialog dialog = new Dialog(parent, R.style.OnBoardingDialog);
				dialog.setContentView(R.layout.fragment_follow_overlay_dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.findViewById(R.id.ivIconFollow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialogHelper.dismissDialog(dialog);
						handleFollowButtonOnClick();
					}
					
				});
				View masterView = dialog.findViewById(R.id.root);
				masterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
				Utils.secondOnBoardingDone(parent);
			}
		}
	};
	Response.Listener<ArrayList<Post>> mMoreResponseListener = new Response.Listener<ArrayList<Post>>() {
		@Override
		public void onResponse(ArrayList<Post> posts) {

			// The flag stays true, so load returns false from now on and scrolling asks for no
			// more pages.
			if (posts == null || posts.size() == 0) {
				loadingNextPage = true;
				lvPosts.removeFooterView(footerView);

			} else {
				// Added to mPosts in place, extending the list passed to the current adapter.
				mPosts.addAll(posts);
				loadingNextPage = false;
				lvPosts.removeFooterView(footerView);
			}
		}
	};
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (lvRefreshListView.isRefreshing()) {
				lvRefreshListView.onRefreshComplete();
			}
			pd.dismiss();
			// The footer is there only while a next page loads: that page is asked for again at
			// a later scroll to the end, which clearing the flag allows.
			if (lvPosts.removeFooterView(footerView)) {
				currentPage--;
			}
			loadingNextPage = false;
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
		}
	};
	/**
	 * Handler for the action bar icon that setup installs.
	 */
	private View.OnClickListener mNewFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleFollowButtonOnClick();
		}
	};
	
	private View.OnClickListener mTab1ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the tab already selected does nothing.
			if (type != "trending") {
				loadTrending();
			}
		}
	};
	
	private View.OnClickListener mTab2ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (type != "following") {
				// Without an access token, suggested users opens with code 518 and its result
				// decides which tab loads.
				if (StyleXStyleApplication.accessToken == null) {
					Intent suggestedUsersIntent = new Intent(parent, SuggestedUsersActivity.class);
					parent.startActivityFromFragment(NewsFeedFragment.this, suggestedUsersIntent, 518);
				} else {
					loadFollowing();
				}
			}
		}
	};
	
	private void handleFollowButtonOnClick() {
		if (StyleXStyleApplication.accessToken == null) {
			Intent suggestedUsersIntent = new Intent(parent, SuggestedUsersActivity.class);
			parent.startActivityFromFragment(this, suggestedUsersIntent, 518);
		} else {
			// A user with a token goes to user search instead.
			parent.loadFragment(new SearchUsersFragment());
		}
	}
	
	/**
	 * Both tab loaders reset paging and fetch page 1 with the progress dialog.
	 */
	private void loadFollowing() {
		tab1.setSelected(false);
		tab2.setSelected(true);
		type = "following";
		trackAdms();
		
		currentPage = 1;
		loadingNextPage = false;
		
		getFeed(false);
	}
	
	/**
	 * Fetches the shown tab's first page again, for example after a login changed what it shows.
	 */
	public void loadCurrentTab() {
		if (type == "following") {
			loadFollowing();
		} else {
			loadTrending();
		}
	}
	
	private void loadTrending() {
		tab1.setSelected(true);
		tab2.setSelected(false);
		type = "trending";
		trackAdms();
		
		currentPage = 1;
		loadingNextPage = false;
		
		getFeed(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes handled here return without calling super: 203 comes from the comment list, 518
		// from suggested users, 519 from an empty following feed, and 517 reconfigures the sliding
		// menu and fetches the shown tab again.
		if (requestCode == 203) {
			// Returning from the comment list
			if (resultCode == Activity.RESULT_OK) {
				
				// The post id is 0 when the extra is missing.
				int postId = data.getIntExtra(CommentActivity.EXTRA_POST_ID, 0);
				ArrayList<Comment> newComments = data.getParcelableArrayListExtra(CommentActivity.EXTRA_NEW_COMMENTS);
				if (adapter != null) {
					adapter.updateComments(postId, newComments);
				}
				
			}
			return;
			
		} else if (requestCode == 518) {
			// RESULT_FIRST_USER is treated like RESULT_OK.
			if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
				loadFollowing();
				parent.configureSlidingMenu();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Other result codes leave the tab unchanged.
				loadTrending();
			}
			
			return;
			
		} else if (requestCode == 519) {
			if (resultCode == Activity.RESULT_OK) {
				loadFollowing();
			} else {
				// Any result other than RESULT_OK falls back to trending.
				loadTrending();
			}
			
			return;
			
		} else if (requestCode == 517) {
			if (resultCode == Activity.RESULT_OK) {
				// The sliding menu is reconfigured before the tab is fetched again; a non-OK
				// result changes nothing.
				parent.configureSlidingMenu();
				loadCurrentTab();
			}
			
			return;
		}
		// Other request codes go to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pd != null)
			pd.dismiss();
	}
}
