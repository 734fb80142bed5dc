/*
 * Tests following users from two places: the logged-in Search Users screen opened from the menu,
 * and SuggestedUsersActivity used while logged out. The logged-out path sends a follow attempt to
 * LoginActivity with the target user id as an extra. Once the login result comes back, the follow
 * is sent and the activity finishes. Its result code shows whether that follow succeeded.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static com.evmelia.stylexstyle.MenuJobsTest.fromMenu;
import static com.evmelia.stylexstyle.MenuJobsTest.rowText;
import static com.evmelia.stylexstyle.MenuJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search users, from the menu, and SuggestedUsersActivity. */
public class SuggestedUsersTest extends JobTestBase {

    @Test
    public void searchUsersFollowsAndUnfollowsAndSearchOpensAProfile() {
        BaseActivity base = launch();
        logInThroughMenu(base, "anna@example.com", "annapass1");
        fromMenu(base, R.id.btSearchUsers);
        AbsListView users = view(base, R.id.lvSuggestedUsers);
        // Ben first, followed by Anna only
        assertEquals("Ben Tan", rowText(users, 0, R.id.tvName));
        Button follow = (Button) users.getChildAt(0).findViewById(R.id.btFollow);
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        settle();
        // Unfollowing updates the button and the follower count in the row, and the stub server no
        // longer records the follow.
        assertEquals("Follow", follow.getText().toString());
        assertEquals("0 followers", rowText(users, 0, R.id.tvFollowers));
        assertFalse(db().isFollowing(1, 2));
        follow.performClick();
        settle();
        assertEquals("Following", follow.getText().toString());
        assertEquals("1 followers", rowText(users, 0, R.id.tvFollowers));
        assertTrue(db().isFollowing(1, 2));

        EditText search = view(base, R.id.etSearch);
        search.setText("chloe");
        // The search runs on the keyboard's search action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        AbsListView found = view(base, R.id.lvUsers);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Chloe Ng", rowText(found, 0, R.id.tvName));
        // Tapping the single result swaps in a profile fragment that shows that user.
        found.performItemClick(found.getChildAt(0), 0, 0);
        settle();
        assertTrue(shown(base) instanceof UserProfileFragment);
        assertEquals("Chloe Ng", ((TextView) view(base, R.id.tvName)).getText().toString());
    }

    /** Logged out, follows Ben from the list: login opens with him pending; Dan logs in there. */
    private static ShadowActivity pendingFollowAfterLogin(boolean benGone) {
        Activity suggested = Robolectric.buildActivity(SuggestedUsersActivity.class).setup().get();
        settle();
        AbsListView users = (AbsListView) suggested.findViewById(R.id.lvSuggestedUsers);
        // Logged out, four users are listed, and Ben is in the second row.
        assertEquals(4, users.getAdapter().getCount());
        assertEquals("Ben Tan", rowText(users, 1, R.id.tvName));
        users.getChildAt(1).findViewById(R.id.btFollow).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LoginActivity login = startedForResult(suggested, LoginActivity.class, started);
        // The follow click does nothing yet. It starts the login screen for a result, passing
        // Ben's id 2 as pending_follow_user.
        assertEquals(2, started[0].intent.getIntExtra("pending_follow_user", -1));
        ((EditText) login.findViewById(R.id.etUsername)).setText("dan@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("danpass12");
        login.findViewById(R.id.btLogIn).performClick();
        settle();
        if (benGone) {
            // Removing this stub user after login makes the follow sent on the result fail.
            db().users.remove(2);
        }
        // Delivering the login result triggers the pending follow, and the activity finishes
        // either way.
        deliverResult(suggested, started[0], login);
        assertTrue(suggested.isFinishing());
        return shadowOf(suggested);
    }

    @Test
    public void suggestedUsersLoggedOutFollowLogsInThenSendsThePendingFollow() {
        // Dan, user 4, now follows Ben, and the activity ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, pendingFollowAfterLogin(false).getResultCode());
        assertTrue(db().isFollowing(4, 2));
    }

    @Test
    public void suggestedUsersEndsWithFirstUserWhenThePendingFollowFails() {
        // A failed pending follow ends the activity with RESULT_FIRST_USER instead of RESULT_OK,
        // and records no follow.
        assertEquals(Activity.RESULT_FIRST_USER, pendingFollowAfterLogin(true).getResultCode());
        assertFalse(db().isFollowing(4, 2));
    }
}
