/*
 * Drives the sliding menu's three entries through BaseActivity and checks what each opened
 * fragment lists against the stub server's data. Small static helpers open the menu only when it
 * is closed, read views out of whichever fragment is shown, and read the text of a laid-out list
 * row. Each test starts from launch() and calls settle() after a tap before asserting, because the
 * lists fill from server answers. The delete tests share annasOwnPost and then confirmDelete, in
 * that order, because the Delete action only appears on a post opened from its owner's profile.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelia.stylexstyle.fragment.FindALookFragment;
import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Find a look, Looks I've liked and My profile, from the sliding menu. */
public class MenuJobsTest extends JobTestBase {

    /**
     * The cast to T is unchecked, so a wrong pairing of id and view type fails with a
     * ClassCastException at the caller's assignment, not here. The lookup searches only the shown
     * fragment's view, so an id that lives in the activity layout gives null.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(BaseActivity base, int id) {
        return (T) shown(base).getView().findViewById(id);
    }

    /** Opens the menu with its handle unless it is open, and clicks the button. */
    static void fromMenu(BaseActivity base, int button) {
        // The check makes the helper work whether or not an earlier step left the menu open, and
        // the handle is never clicked on an open menu.
        if (!base.menu.isMenuShowing()) {
            base.mBtnMenuLeft.performClick();
        }
        base.findViewById(button).performClick();
        // Every menu button must close the menu on its own. The assertion runs before settle, so
        // it checks the click's immediate effect.
        assertFalse(base.menu.isMenuShowing());
        settle();
    }

    /** A text of the row the list shows as its child {@code row}. */
    static String rowText(AbsListView list, int row, int textId) {
        // getChildAt counts only laid-out children, starting from the first visible one, so row
        // must be on screen. In an unscrolled list, child 0 is adapter item 0.
        return ((TextView) list.getChildAt(row).findViewById(textId)).getText().toString();
    }

    @Test
    public void findALookListsPopularTagsAndATagOpensItsPosts() {
        BaseActivity base = launch();
        fromMenu(base, R.id.btFindALook);
        AbsListView tags = view(base, R.id.lvTags);
        // #ootd and #summer are in four captions each, the most used
        assertEquals("#ootd", rowText(tags, 0, R.id.tvTag));
        assertEquals("#summer", rowText(tags, 1, R.id.tvTag));
        // Position 1 and id 1 pick the second tag row, the one checked above to read #summer.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        settle();
        // Opening a tag sets the action bar title to the tag text itself, hash included.
        assertEquals("#summer", base.mTitle.getText().toString());
        AbsListView posts = view(base, R.id.lvSearchResult);
        assertEquals(4, posts.getAdapter().getCount());
        assertEquals("Green days #summer", rowText(posts, 0, R.id.tv_caption));
    }

    @Test
    public void findALookOpensFromTheMenuOverAStackedScreen() {
        BaseActivity base = launch();
        logInThroughMenu(base, "anna@example.com", "annapass1");
        // The second tab and then the right icon push two screens, so the menu entry must replace
        // a stacked screen, not only the first one.
        base.findViewById(R.id.tvTab2).performClick();
        settle();
        base.findViewById(R.id.ivRightIcon).performClick();
        settle();
        fromMenu(base, R.id.btFindALook);
        assertTrue(shown(base) instanceof FindALookFragment);
    }

    @Test
    public void findALookSearchesTextPagesOnScrollAndCancelBringsTagsBack() {
        // Eleven extra posts whose captions contain "red" give the later search 11 hits. That is
        // one more than the first page of 10 asserted below, so the last hit comes only from a
        // second page.
        for (int i = 0; i < 11; i++) {
            db().addPost(4, "Red look " + i, db().colourPhoto("E53935"));
        }
        BaseActivity base = launch();
        fromMenu(base, R.id.btFindALook);
        EditText search = view(base, R.id.etSearch);
        // Focusing the field alone hides the popular tags, before any text is typed.
        search.requestFocus();
        assertEquals(View.GONE, view(base, R.id.lvTags).getVisibility());
        // A search with an empty field opens nothing; the screen stays on the tag list fragment.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(shown(base) instanceof FindALookFragment);

        search.setText("red");
        // Cancel must clear the text, bring back the tags and their header, and hide the cancel
        // icon itself.
        view(base, R.id.ivSearchCancel).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, view(base, R.id.lvTags).getVisibility());
        assertEquals(View.VISIBLE, view(base, R.id.tvPopular).getVisibility());
        assertEquals(View.GONE, view(base, R.id.ivSearchCancel).getVisibility());

        search.setText("red");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(shown(base) instanceof PostAndTagPostsFragment);
        assertEquals("red", base.mTitle.getText().toString());
        AbsListView posts = view(base, R.id.lvSearchResult);
        assertEquals(10, posts.getAdapter().getCount());
        // a next page that fails is asked for again at a later scroll to the end
        ApiServer.stop();
        for (int i = 0; i < 40; i++) {
            posts.scrollListBy(posts.getHeight());
        }
        settle();
        // No footer is left once the failed page request ends, so the list is not stuck showing a
        // loading row.
        assertEquals(0, ((ListView) posts).getFooterViewsCount());
        ApiServer.start();
        // Scrolling back up one screen first makes the next downward scroll a fresh arrival at the
        // end. The loop stops as soon as the count leaves 10, or after 40 tries, and settles each
        // pass so the request can answer.
        posts.scrollListBy(-posts.getHeight());
        for (int i = 0; i < 40 && posts.getAdapter().getCount() == 10; i++) {
            posts.scrollListBy(posts.getHeight());
            settle();
        }
        // 10 on the first page plus the one remaining hit gives 11.
        assertEquals(11, posts.getAdapter().getCount());
    }

    @Test
    public void looksIHaveLikedShowsOnlyLoggedInWithTheLovedPostsAndOpensOne() {
        BaseActivity base = launch();
        // While logged out, the liked-looks entry is hidden from the menu.
        assertEquals(View.GONE, base.findViewById(R.id.btLooksIHaveLiked).getVisibility());
        logInThroughMenu(base, "anna@example.com", "annapass1");
        assertEquals(View.VISIBLE, base.findViewById(R.id.btLooksIHaveLiked).getVisibility());
        fromMenu(base, R.id.btLooksIHaveLiked);
        AbsListView grid = view(base, R.id.gridView);
        // Anna loved posts 2, 3 and 7; the latest like first
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, view(base, R.id.tvNoResults).getVisibility());
        // Child 0 is the most recent like. Opening it shows a single-post screen titled Photo,
        // whose caption identifies the post.
        grid.getChildAt(0).performClick();
        settle();
        assertEquals("Photo", base.mTitle.getText().toString());
        assertEquals("Sunny yellow #summer #ootd", rowText((AbsListView) view(base, R.id.lvSearchResult), 0, R.id.tv_caption));
    }

    @Test
    public void looksIHaveLikedWithNoneShowsTheNoResultsTextAndAResumeLeavesNoDialog() {
        // A controller is built here instead of calling launch(), so the same activity can be
        // paused and resumed later.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity base = controller.get();
        settle();
        logInThroughMenu(base, "dan@example.com", "danpass12");
        // Removes one like from the stub server before the screen asks for likes, so the logged-in
        // user ends up with none.
        db().unlike(4, 1);
        // The menu is driven by hand and only pending fragment transactions are run, without
        // settle, so the likes request is still out when the pause and resume come.
        base.mBtnMenuLeft.performClick();
        base.findViewById(R.id.btLooksIHaveLiked).performClick();
        base.getFragmentManager().executePendingTransactions();
        // the app goes to the background and back while the likes load
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, view(base, R.id.gridView).getVisibility());
        assertEquals(View.VISIBLE, view(base, R.id.tvNoResults).getVisibility());
        // After the resume, the empty text shows instead of the grid, and no progress dialog is
        // left on screen.
        assertFalse(showing(ProgressDialog.class));
    }

    /** Logs Anna in, opens My Profile and her newest post (1). */
    static BaseActivity annasOwnPost() {
        // My Profile is hidden while logged out. Once logged in, the profile grid shows four
        // posts, and the delete tests rely on cell 0 being post 1.
        BaseActivity base = launch();
        assertEquals(View.GONE, base.findViewById(R.id.btMyProfile).getVisibility());
        logInThroughMenu(base, "anna@example.com", "annapass1");
        fromMenu(base, R.id.btMyProfile);
        assertEquals("Anna Lee", ((TextView) view(base, R.id.tvName)).getText().toString());
        assertEquals("2 followers", ((TextView) view(base, R.id.tvFollowers)).getText().toString());
        AbsListView grid = view(base, R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        settle();
        // Delete appears as the right action, visible, on a post opened from its owner's profile.
        assertEquals("Delete", base.tvRightAction.getText().toString());
        assertEquals(View.VISIBLE, base.tvRightAction.getVisibility());
        return base;
    }

    /**
     * The confirmation is taken as the latest alert dialog, so no other alert may open between the
     * tap on Delete and this lookup.
     */
    static void confirmDelete(BaseActivity base) {
        base.tvRightAction.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void myProfileDeletesOwnPostOnTheServerAndGoesBack() {
        BaseActivity base = annasOwnPost();
        confirmDelete(base);
        // The post is gone from the stub's posts map. The screen returns to the profile, whose
        // grid drops from 4 to 3.
        assertFalse(db().posts.containsKey(1));
        assertTrue(shown(base) instanceof UserProfileFragment);
        assertEquals(3, ((AbsListView) view(base, R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void deleteShowsTheServersNotAllowedAndNotFoundMessages() {
        BaseActivity base = annasOwnPost();
        // The post now belongs to user 2 on the server while the app still treats it as the user's
        // own. The server refuses, and the post stays.
        db().posts.get(1).userId = 2;
        confirmDelete(base);
        assertEquals(base.getString(R.string.error_delete_post_not_allow), dialogMessage());
        assertTrue(db().posts.containsKey(1));
        // With the post already deleted on the server, a second confirmation gets the not-found
        // message, and the screen stays on the post.
        db().deletePost(1);
        confirmDelete(base);
        assertEquals(base.getString(R.string.error_delete_post_not_found), dialogMessage());
        assertTrue(shown(base) instanceof PostAndTagPostsFragment);
    }

    /**
     * Reads the message of the newest alert dialog through the platform's android.R.id.message
     * view.
     */
    static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
