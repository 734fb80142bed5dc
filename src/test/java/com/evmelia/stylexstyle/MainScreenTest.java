/*
 * Exercises BaseActivity's main screen against the seeded server. The tests cover the version
 * check, the trending feed's rows and paging, pull to refresh, the following tab logged in and
 * out, back handling, the feedback form and the questionnaire. Helpers read rows by asking the
 * adapter for a fresh view, scroll to trigger paging, and search every shown dialog for a given
 * alert or the first-post overlay. Most tests launch, act, call settle so requests and posted work
 * finish, and then compare with the seeded data.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evmelia.stylexstyle.fragment.NewsFeedFragment;
import com.evmelia.stylexstyle.fragment.SearchUsersFragment;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.request.GetFeedsRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: version check, trending and following feeds, back, feedback, questionnaire. */
public class MainScreenTest extends JobTestBase {

	static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build the row from scratch, so rows that are
		// off screen can still be read.
		return list.getAdapter().getView(position, null, list);
	}

	private static void scrollToTheEnd(ListView list) {
		// Repeated half-height scrolls carry the list to its last row, which is where it asks for
		// the next page.
		for (int i = 0; i < 60; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	private static Object screen(BaseActivity base) {
		// Settling first lets any fragment change started by the last click take effect before the
		// shown screen is read.
		settle();
		return shown(base);
	}

	private static boolean dialogShown(String title, String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title or message into "null". So passing "" for the
			// part not being checked only matches a dialog whose text really is empty.
			if (d instanceof AlertDialog && d.isShowing() && (title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				return true;
			}
		}
		return false;
	}

	private static int overlays() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts every dialog shown during the test that holds rlFirstPostItem, including
			// dismissed ones, so an overlay shown on an earlier launch still counts.
			n += d.findViewById(R.id.rlFirstPostItem) == null ? 0 : 1;
		}
		return n;
	}

	@Test
	public void aServerMinimumAboveTheAppVersionAsksForAnUpgrade() {
		try {
			// A minimum of 1.0 must not ask for an upgrade and 1.0.1 must, which puts the app's
			// own version at or above the first and below the second.
			System.setProperty("sxs.min.version", "1.0");
			launch();
			assertFalse(dialogShown("Upgrade required", ""));
			System.setProperty("sxs.min.version", "1.0.1");
			BaseActivity base = launch();
			assertTrue(dialogShown("Upgrade required", ""));
			AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
			// back does not dismiss it: the upgrade is required
			upgrade.onBackPressed();
			assertTrue(upgrade.isShowing());
			// OK must open the store page for the app's package and finish the activity.
			upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals("market://details?id=com.valnedor.stylexstyle", shadowOf(base).getNextStartedActivity().getDataString());
			assertTrue(base.isFinishing());
		} finally {
			// Cleared in finally so later tests run with no minimum set.
			System.clearProperty("sxs.min.version");
		}
	}

	@Test
	public void trendingRowsShowThePostUserCaptionItemsLikesAndLastTwoComments() {
		ListView list = feedList(launch());
		// After launch the first child is the first feed row laid out on screen.
		View first = list.getChildAt(0);
		assertEquals("Anna Lee", text(first, R.id.tv_user_name));
		assertEquals("Pink for the weekend #ootd #pink", text(first, R.id.tv_caption));
		LinearLayout items = (LinearLayout) first.findViewById(R.id.ll_items);
		assertEquals(2, items.getChildCount());
		assertEquals("Pink midi dress", text(items.getChildAt(0), R.id.tvTagName));
		// Each tagged item shows its name and its price, with the S$ prefix and two decimals.
		assertEquals("S$59.90", text(items.getChildAt(0), R.id.tvTagCost));
		assertEquals("S$89.00", text(items.getChildAt(1), R.id.tvTagCost));
		// Three likes show as a count followed by a trailing space, while a row with two or fewer
		// likes names the likers.
		assertEquals("3 loves ", text(first, R.id.tv_likes));
		LinearLayout comments = (LinearLayout) first.findViewById(R.id.ll_comments);
		// Only two comments show, each as the commenter's name followed by the text, with the
		// view-all link visible.
		assertEquals(2, comments.getChildCount());
		assertEquals("Chloe Ng So pretty", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("Dan Lim Where is the dress from?", ((TextView) comments.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_view_all_comments).getVisibility());
		// two likers or fewer are named
		assertEquals("Chloe Ng and Anna Lee love this", text(row(list, 1), R.id.tv_likes));
	}

	@Test
	public void scrollingToTheEndAppendsPage2() {
		ListView list = feedList(launch());
		scrollToTheEnd(list);
		settle();
		// Page 2 adds two posts after the ten from page 1.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Night out #ootd", text(row(list, 11), R.id.tv_caption));
	}

	@Test
	public void aFailedNextPageIsAskedForAgainAndATabSwitchDropsAPendingOne() {
		BaseActivity base = launch();
		ListView list = feedList(base);
		ApiServer.stop();
		// With the server stopped, the page-2 request fails, and the footer must then be removed
		// so the list is not left loading.
		scrollToTheEnd(list);
		settle();
		assertEquals(0, list.getFooterViewsCount());
		ApiServer.start();
		// Once the server is back, scrolling again must ask for page 2 again and add its posts.
		scrollToTheEnd(list);
		settle();
		assertEquals("Night out #ootd", text(row(list, 11), R.id.tv_caption));

		logInThroughMenu(base, "anna@example.com", "annapass1");
		final List<String> cancelled = new ArrayList<String>();
		// Records the URLs of feed requests that finish cancelled, so the tab switch can be shown
		// to cancel the pending page.
		StyleXStyleApplication.mRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<ArrayList<Post>>() {
			@Override
			public void onRequestFinished(Request<ArrayList<Post>> request) {
				if (request instanceof GetFeedsRequest && request.isCanceled()) {
					cancelled.add(request.getUrl());
				}
			}
		});
		scrollToTheEnd(list);
		// page 2 is on its way when the tab changes
		assertEquals(1, list.getFooterViewsCount());
		base.findViewById(R.id.tvTab2).performClick();
		settle();
		assertEquals(1, cancelled.size());
		assertTrue(cancelled.get(0).contains("type=trending&page=2"));
		// Anna follows Ben and Chloe: only their posts, and no footer
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void pullingDownReloadsPage1() {
		BaseActivity base = launch();
		// The post is added after launch, so it can only reach the first row through the reload.
		int post = db().addPost(4, "Fresh today", db().colourPhoto("FF0000"));
		for (int user = 1; user <= 4; user++) {
			db().like(user, post);
		}
		PullToRefreshListView pull = (PullToRefreshListView) base.findViewById(R.id.lvPosts);
		long t = SystemClock.uptimeMillis();
		// A down, two downward moves and an up, 280 pixels in all with times rising by 50 ms, make
		// up the pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
		settle();
		// After the answer the refresh indicator must stop, and the list holds page 1's ten rows
		// again with the new post first.
		assertFalse(pull.isRefreshing());
		assertEquals("Fresh today", text(row(feedList(base), 0), R.id.tv_caption));
		assertEquals(10, feedList(base).getAdapter().getCount());
	}

	@Test
	public void anEmptyFeedShowsTheNoResultsTextAndTheOverlayShowsOnce() {
		launch();
		assertEquals(1, overlays());
		db().posts.clear();
		// With the posts cleared, the second launch must show the empty-results text. The overlay
		// count stays 1 because overlays counts every dialog shown in the test, so the second
		// launch added none.
		BaseActivity base = launch();
		assertEquals(View.VISIBLE, base.findViewById(R.id.tvNoResults).getVisibility());
		assertEquals(View.GONE, base.findViewById(R.id.lvPosts).getVisibility());
		assertEquals(1, overlays());
	}

	@Test
	public void loggedOutTheFollowingTabAndFollowIconOpenSuggestedUsers() {
		BaseActivity base = launch();
		base.findViewById(R.id.tvTab2).performClick();
		// Each consumes its own start, so the second check reads the one the right icon made.
		assertEquals(SuggestedUsersActivity.class.getName(), shadowOf(base).getNextStartedActivityForResult().intent.getComponent().getClassName());
		base.findViewById(R.id.ivRightIcon).performClick();
		assertEquals(SuggestedUsersActivity.class.getName(), shadowOf(base).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loggedInTheFollowingTabShowsPostsOfFollowedUsers() {
		BaseActivity base = launch();
		logInThroughMenu(base, "anna@example.com", "annapass1");
		base.findViewById(R.id.tvTab2).performClick();
		settle();
		ListView list = feedList(base);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			String user = text(row(list, i), R.id.tv_user_name);
			assertTrue(user, user.equals("Ben Tan") || user.equals("Chloe Ng"));
		}
		// Logged in, the right icon opens user search in the main screen instead of starting an
		// activity.
		base.findViewById(R.id.ivRightIcon).performClick();
		assertTrue(screen(base) instanceof SearchUsersFragment);
	}

	@Test
	public void followingNobodyOpensSuggestedUsers() {
		BaseActivity base = launch();
		// Logs in as a seeded user who follows nobody, so the following tab is expected to send
		// them to suggested users.
		logInThroughMenu(base, "dan@example.com", "danpass12");
		base.findViewById(R.id.tvTab2).performClick();
		settle();
		Intent started = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals(SuggestedUsersActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backClosesTheMenuThenReturnsToTheFeedThenAsksBeforeExiting() {
		BaseActivity base = launch();
		base.findViewById(R.id.iv_drawer_handle).performClick();
		// The first back only closes the open menu, and the activity stays open.
		base.onBackPressed();
		assertFalse(base.getSlidingMenu().isMenuShowing());
		assertFalse(base.isFinishing());
		base.findViewById(R.id.iv_drawer_handle).performClick();
		base.findViewById(R.id.btFindALook).performClick();
		assertFalse(screen(base) instanceof NewsFeedFragment);
		// From another screen, back returns to the feed. Only a back pressed on the feed asks
		// before exiting.
		base.onBackPressed();
		assertTrue(screen(base) instanceof NewsFeedFragment);
		assertFalse(dialogShown("", "Would you like to exit the app now?"));
		base.onBackPressed();
		assertTrue(dialogShown("", "Would you like to exit the app now?"));
		// Confirming the exit dialog must finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(base.isFinishing());
	}

	@Test
	public void feedbackAsksForTheContactFormOnly() {
		BaseActivity base = launch();
		base.findViewById(R.id.iv_drawer_handle).performClick();
		base.findViewById(R.id.btFeedback).performClick();
		// Feedback must request the contact form alone, with the knowledge base, forum and idea
		// posting all off, and must close the menu.
		assertEquals(1, UserVoice.getContactUsRequests().size());
		Config config = UserVoice.getContactUsRequests().get(0);
		assertFalse(config.shouldShowKnowledgeBase() || config.shouldShowForum() || config.shouldShowPostIdea());
		assertFalse(base.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void theQuestionnaireShowsUntilAnsweredAndTheAnswerIsTracked() {
		BaseActivity base = launch();
		base.showQuestionnaireDialog();
		settle();
		AlertDialog unanswered = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(base.getString(R.string.questionnaire_question), shadowOf(unanswered).getTitle().toString());
		// Cancelling without an answer leaves the question unanswered, so the next call must show
		// a new dialog.
		unanswered.cancel();
		settle();
		base.showQuestionnaireDialog();
		settle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != unanswered && again.isShowing());
		// Picking the second answer must send an event with category Survey and that answer's text
		// as its action.
		shadowOf(again).clickOnItem(1);
		settle();
		List<Map<String, String>> hits = EasyTracker.getInstance(base).getHits();
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("Survey", hit.get("&ec"));
		assertEquals(base.getResources().getStringArray(R.array.questionnaire_answers)[1], hit.get("&ea"));
		// Once answered, another call must raise no dialog: the latest one is still the answered
		// dialog, now dismissed.
		base.showQuestionnaireDialog();
		settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again && !again.isShowing());
	}
}
