/*
 * Checks what a post row does when tapped (love, comment, view all, the likers count, hashtag and
 * name links) in the feed, tag and single-post screens, against the stub server. row() builds the
 * row through the list's adapter instead of reading laid-out children, so a post is found by its
 * id wherever it sits in the list. clickSpan finds a clickable span by the text it covers and
 * calls it directly, because performClick on the TextView does not reach a span. Comment screens
 * are started for a result by the base activity, and their result is delivered back by hand; that
 * is how the row gets new comments.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.fragment.UserListFragment;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.evmelia.stylexstyle.models.Post;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post row's love, comments, likers, hashtags and profiles. */
public class PostRowTest extends JobTestBase {

    /** The row of a post as the list's adapter binds it. */
    static View row(ListView list, int postId) {
        // getView with a null convertView inflates a new row on each call. Every item is cast to
        // Post, and a missing id ends in an AssertionError.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Post) adapter.getItem(i)).getId() == postId) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row of post " + postId);
    }

    static View feedRow(BaseActivity base, int postId) {
        return row(feedList(base), postId);
    }

    static void clickSpan(TextView view, String covered) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The covered text must match exactly, and the first matching span the text returns is
            // the one clicked.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(covered)) {
                span.onClick(view);
                settle();
                return;
            }
        }
        throw new AssertionError("no link on " + covered);
    }

    @Test
    public void loggedOutRowButtonsOpenTheLogin() {
        BaseActivity base = launch();
        View row = feedRow(base, 1);
        // Each button starts LoginActivity for a result with request code 517.
        // getNextStartedActivityForResult removes each request, so every pass sees its own.
        for (int id : new int[] {R.id.lovePost, R.id.commentPost, R.id.tv_view_all_comments}) {
            row.findViewById(id).performClick();
            ShadowActivity.IntentForResult started = shadowOf(base).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(517, started.requestCode);
        }
        settle();
        // The logged-out taps changed nothing: the label still reads Love, and post 1 still has 3
        // likers on the server.
        assertEquals("Love", text(row, R.id.lovePost));
        assertEquals(3, db().likers(1).size());
    }

    @Test
    public void loveAndUnloveReachTheServerAndRedrawTheRow() {
        BaseActivity base = launch();
        logInThroughMenu(base, "ben@example.com", "benpass12");
        View row = feedRow(base, 3);
        // Before the tap, one other user loves post 3, so the sentence names only that user.
        assertEquals("Anna Lee loves this", text(row, R.id.tv_likes));

        row.findViewById(R.id.lovePost).performClick();
        settle();
        // The like is stored under user 2 for post 3, and the same row view now shows Loved and
        // both names, so the row is redrawn in place.
        assertTrue(db().isLiked(2, 3));
        assertEquals("Loved", text(row, R.id.lovePost));
        assertEquals("Anna Lee and Ben Tan love this", text(row, R.id.tv_likes));

        row.findViewById(R.id.lovePost).performClick();
        settle();
        assertFalse(db().isLiked(2, 3));
        assertEquals("Love", text(row, R.id.lovePost));
        assertEquals("Anna Lee loves this", text(row, R.id.tv_likes));
    }

    @Test
    public void aLoginFetchesTheFeedAgainSoAnEarlierLoveShowsAndUnloves() {
        BaseActivity base = launch();
        logInThroughMenu(base, "anna@example.com", "annapass1");
        View row = feedRow(base, 3);
        // The row reads Loved for a like made before this session, so the feed shown after login
        // is the user's own.
        assertEquals("Loved", text(row, R.id.lovePost));
        row.findViewById(R.id.lovePost).performClick();
        settle();
        assertFalse(db().isLiked(1, 3));
        assertEquals("Love", text(row, R.id.lovePost));
    }

    @Test
    public void aCommentIsSentShownAndHandedBackToTheRow() {
        BaseActivity base = launch();
        logInThroughMenu(base, "dan@example.com", "danpass12");
        feedRow(base, 2).findViewById(R.id.commentPost).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CommentActivity comments = startedForResult(base, CommentActivity.class, started);
        settle();
        // The comment button uses request code 203 and opens the screen with the keyboard shown.
        assertEquals(203, started[0].requestCode);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                comments.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        ListView list = (ListView) comments.findViewById(R.id.lvComments);
        assertEquals("Anna Lee", text(list.getAdapter().getView(0, null, list), R.id.tvCommentUser));

        EditText field = (EditText) comments.findViewById(R.id.etComment);
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (String comment : new String[] {" ", "Great look", "Love it"}) {
            field.setText(comment);
            comments.findViewById(R.id.btnSend).performClick();
            settle();
            // blank text sends nothing: no progress dialog, no error
            assertTrue(comment.trim().length() > 0 || dialogs == ShadowDialog.getShownDialogs().size());
        }
        // The post had one comment, and the two non-blank sends make 3; the newest is at index 2.
        assertEquals(3, db().posts.get(2).comments.size());
        assertEquals("Love it", db().posts.get(2).comments.get(2).content);
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("Dan Lim", text(last, R.id.tvCommentUser));
        assertEquals("Love it", text(last, R.id.tvComment));

        // Back returns a result, and delivering it to base updates the rebuilt row: view all
        // becomes visible, and the second shown comment is the new one, author name then text.
        comments.onBackPressed();
        deliverResult(base, started[0], comments);
        View row = feedRow(base, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_view_all_comments).getVisibility());
        ViewGroup shown = (ViewGroup) row.findViewById(R.id.ll_comments);
        assertEquals("Dan Lim Love it", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void viewAllListsEveryCommentWithoutTheKeyboard() {
        BaseActivity base = launch();
        logInThroughMenu(base, "dan@example.com", "danpass12");
        View row = feedRow(base, 1);
        ViewGroup shown = (ViewGroup) row.findViewById(R.id.ll_comments);
        // The row shows two comments, first the earliest one, while post 2's row hides its
        // view-all link.
        assertEquals(2, shown.getChildCount());
        assertEquals("Chloe Ng So pretty", ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, feedRow(base, 2).findViewById(R.id.tv_view_all_comments).getVisibility());

        row.findViewById(R.id.tv_view_all_comments).performClick();
        Intent started = shadowOf(base).getNextStartedActivityForResult().intent;
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, started).setup();
        CommentActivity comments = controller.get();
        settle();
        // Opened through view all, the screen keeps the keyboard hidden and lists all three
        // comments.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                comments.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertEquals(3, ((ListView) comments.findViewById(R.id.lvComments)).getAdapter().getCount());

        // made again by the system (a rotation, say), the screen still shows this post's comments, with no error
        controller.recreate();
        settle();
        assertEquals(3, ((ListView) controller.get().findViewById(R.id.lvComments)).getAdapter().getCount());
        assertFalse(showing(AlertDialog.class));
    }

    @Test
    public void aCommentSentAfterTheListFailedToLoadIsShown() {
        BaseActivity base = launch();
        logInThroughMenu(base, "dan@example.com", "danpass12");
        feedRow(base, 2).findViewById(R.id.commentPost).performClick();
        // The server is down while the comment screen loads its list and back up before the send,
        // so the send works on a screen whose list failed.
        ApiServer.stop();
        CommentActivity comments = startedForResult(base, CommentActivity.class, new ShadowActivity.IntentForResult[1]);
        settle();
        ApiServer.start();
        ((EditText) comments.findViewById(R.id.etComment)).setText("Great look");
        comments.findViewById(R.id.btnSend).performClick();
        settle();
        // On the server the new comment is second, but the screen, whose list never loaded, shows
        // only the one it sent.
        assertEquals("Great look", db().posts.get(2).comments.get(1).content);
        ListView list = (ListView) comments.findViewById(R.id.lvComments);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Great look", text(list.getAdapter().getView(0, null, list), R.id.tvComment));
    }

    @Test
    public void lovesCountOpensTheLikersAndALikerOpensTheProfile() {
        BaseActivity base = launch();
        TextView likes = (TextView) feedRow(base, 1).findViewById(R.id.tv_likes);
        // Logged out, the likes line is a count, "3 loves " with a trailing space, and it opens
        // the likers list.
        assertEquals("3 loves ", likes.getText().toString());
        likes.performClick();
        settle();
        ListView users = (ListView) shown(base).getView().findViewById(R.id.lvUsers);
        assertTrue(shown(base) instanceof UserListFragment);
        assertEquals(3, users.getAdapter().getCount());
        View first = users.getAdapter().getView(0, null, users);
        assertEquals("Dan Lim", text(first, R.id.tvName));

        // Tapping a liker replaces the list with that user's profile.
        users.performItemClick(first, 0, 0);
        settle();
        assertTrue(shown(base) instanceof UserProfileFragment);
        assertEquals("Dan Lim", text(shown(base).getView(), R.id.tvName));
    }

    @Test
    public void aHashtagOpensThePostsThatCarryIt() {
        BaseActivity base = launch();
        clickSpan((TextView) feedRow(base, 1).findViewById(R.id.tv_caption), "#pink");
        assertTrue(shown(base) instanceof PostAndTagPostsFragment);
        assertEquals("#pink", text(base.getWindow().getDecorView(), R.id.tv_actionbar_title));
        ListView posts = (ListView) shown(base).getView().findViewById(R.id.lvSearchResult);
        assertEquals(2, posts.getAdapter().getCount());
        // The tag screen lists the two posts carrying #pink; the second is post 11.
        assertEquals(11, ((Post) posts.getAdapter().getItem(1)).getId());

        // a search made after logging in is the user's: the post Ben loved shows as loved
        base.onBackPressed();
        logInThroughMenu(base, "ben@example.com", "benpass12");
        clickSpan((TextView) feedRow(base, 1).findViewById(R.id.tv_caption), "#pink");
        posts = (ListView) shown(base).getView().findViewById(R.id.lvSearchResult);
        assertEquals("Loved", text(row(posts, 1), R.id.lovePost));
    }

    @Test
    public void aUserNameOpensTheProfileAndItsPostOpensAlone() {
        BaseActivity base = launch();
        feedRow(base, 1).findViewById(R.id.tv_user_name).performClick();
        settle();
        View profile = shown(base).getView();
        assertEquals("Anna Lee", text(profile, R.id.tvName));
        assertEquals("2 followers", text(profile, R.id.tvFollowers));
        GridView grid = (GridView) profile.findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());

        // Grid cell 1 is post 5, which opens alone on a screen titled Photo.
        grid.getAdapter().getView(1, null, grid).performClick();
        settle();
        assertEquals("Photo", text(base.getWindow().getDecorView(), R.id.tv_actionbar_title));
        ListView single = (ListView) shown(base).getView().findViewById(R.id.lvSearchResult);
        assertEquals(1, single.getAdapter().getCount());
        assertEquals(5, ((Post) single.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aSinglePostGetsItsNewCommentBackPastACommentersProfile() {
        BaseActivity base = launch();
        logInThroughMenu(base, "dan@example.com", "danpass12");
        feedRow(base, 1).findViewById(R.id.tv_user_name).performClick();
        settle();
        GridView grid = (GridView) shown(base).getView().findViewById(R.id.gridView);
        grid.getAdapter().getView(1, null, grid).performClick();
        settle();
        ListView single = (ListView) shown(base).getView().findViewById(R.id.lvSearchResult);
        row(single, 5).findViewById(R.id.commentPost).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CommentActivity comments = startedForResult(base, CommentActivity.class, started);
        settle();
        ((EditText) comments.findViewById(R.id.etComment)).setText("Great look");
        comments.findViewById(R.id.btnSend).performClick();
        settle();

        ListView list = (ListView) comments.findViewById(R.id.lvComments);
        // Tapping the commenter opens a profile inside the comment screen. The first Back leaves
        // the profile and the second closes the comment screen with its result.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvCommentUser).performClick();
        settle();
        assertEquals("Ben Tan", text(shown(comments).getView(), R.id.tvName));
        comments.onBackPressed();
        settle();
        comments.onBackPressed();
        deliverResult(base, started[0], comments);
        // The single-post row gets the new comment from the result even though a profile was
        // opened in between.
        ViewGroup shown = (ViewGroup) row(single, 5).findViewById(R.id.ll_comments);
        assertEquals("Dan Lim Great look", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void thePhotoAndACommenterOpenTheirProfiles() {
        BaseActivity base = launch();
        View row = feedRow(base, 1);
        // The author's photo opens the author's profile. The same row's first shown comment then
        // opens its commenter's profile through the span on the name.
        row.findViewById(R.id.iv_profile_photo).performClick();
        settle();
        assertEquals("Anna Lee", text(shown(base).getView(), R.id.tvName));
        clickSpan((TextView) ((ViewGroup) row.findViewById(R.id.ll_comments)).getChildAt(0), "Chloe Ng");
        assertEquals("Chloe Ng", text(shown(base).getView(), R.id.tvName));
    }
}
