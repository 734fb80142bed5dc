/*
 * Tests an item's web page and the share dialog for posts and items against the apistub Db server.
 * Helpers open a post row's share dialog, find the dialog by its "fb-share-dialog" tag, read the
 * clipboard, and fake-install other apps in Robolectric's package manager. Each test launches the
 * feed, clicks through, and checks both the UI and what the stub server recorded, such as item
 * clicks and reports.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evmelia.stylexstyle.fragment.NewsFeedFragment;
import com.evmelia.stylexstyle.fragment.WebFragment;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Db;

import static com.evmelia.stylexstyle.PostRowTest.feedRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An item's page, and sharing a post or an item. */
public class ShareTest extends JobTestBase {

    /**
     * Caption of post 1 in the stub data. The Facebook and Twitter tests expect it verbatim as the
     * shared text.
     */
    private static final String CAPTION = "Pink for the weekend #ootd #pink";

    /** The share dialog the post's row opens. */
    private static View share(BaseActivity base, int postId) {
        // The share button sits on the feed row for postId.
        feedRow(base, postId).findViewById(R.id.sharePost).performClick();
        settle();
        return dialog(base);
    }

    private static View dialog(Activity activity) {
        // Returns the view of the dialog now attached under that tag. The tests call it again
        // after each click because the same dialog stays shown.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("fb-share-dialog")).getView();
    }

    private static String clip(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip, so a copy must have happened before this
        // is called.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void install(Activity activity, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registering a package is enough for the app to treat Twitter or WhatsApp as installed.
        // This is how each test switches between the web path and the app path.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String trackedUrl(String medium) {
        // The link for post 1 with tracking parameters. For example, medium "fb" ends in
        // utm_campaign=fb. The post id is fixed, so the helper only fits post 1.
        return db().base + "looks/1?utm_source=sXsapp&utm_medium=mobileapp&utm_campaign=" + medium;
    }

    @Test
    public void anItemCountsTheClickOpensItsPageAndSharesItsUrl() {
        BaseActivity base = launch();
        Db.Item item = db().posts.get(1).items.get(0);
        ((ViewGroup) feedRow(base, 1).findViewById(R.id.ll_items)).getChildAt(0).performClick();
        settle();
        assertEquals(1, item.clicks);
        WebView page = (WebView) ((WebFragment) shown(base)).getView();
        assertEquals(item.itemUrl, shadowOf(page).getLastLoadedUrl());
        View bar = base.getWindow().getDecorView();
        // The action bar title is the item's name, read from the window's decor view rather than
        // the fragment.
        assertEquals("Pink midi dress", text(bar, R.id.tv_actionbar_title));

        bar.findViewById(R.id.tv_right_action).performClick();
        settle();
        // The item's share dialog reuses the post dialog, but with Report hidden.
        assertEquals(View.GONE, dialog(base).findViewById(R.id.btReport).getVisibility());
        dialog(base).findViewById(R.id.btFacebook).performClick();
        settle();
        // For an item, Facebook gets the item's own URL, not a tracked post link.
        assertEquals(item.itemUrl, ShareDialog.getLastShownContent().getContentUrl().toString());
        dialog(base).findViewById(R.id.btCopyURL).performClick();
        assertEquals(item.itemUrl, clip(base));
    }

    @Test
    public void anItemWithoutUrlIsDisabled() {
        BaseActivity base = launch();
        View belt = ((ViewGroup) feedRow(base, 4).findViewById(R.id.ll_items)).getChildAt(1);
        assertFalse(belt.findViewById(R.id.tvTagName).isEnabled());
        belt.performClick();
        settle();
        // The disabled item sends no click to the server and leaves the feed showing.
        assertEquals(0, db().posts.get(4).items.get(1).clicks);
        assertTrue(shown(base) instanceof NewsFeedFragment);
    }

    @Test
    public void facebookAndTwitterGetTheCaptionAndTrackedUrl() {
        BaseActivity base = launch();
        share(base, 1).findViewById(R.id.btFacebook).performClick();
        settle();
        ShareLinkContent shared = ShareDialog.getLastShownContent();
        assertEquals(CAPTION, shared.getQuote());
        assertEquals(db().posts.get(1).photoUrl, shared.getImageUrl().toString());
        assertEquals(trackedUrl("fb"), shared.getContentUrl().toString());
        // The toast confirms the Facebook share went through.
        assertEquals("Share to Facebook successfully", ShadowToast.getTextOfLatestToast());

        // without Twitter's app, its web tweet page
        share(base, 1).findViewById(R.id.btTwitter).performClick();
        // Without the app, the click starts a web intent right away with no settle needed. Caption
        // and tracked link travel as the text and url query parameters.
        Uri web = shadowOf(base).getNextStartedActivity().getData();
        assertEquals(CAPTION, web.getQueryParameter("text"));
        assertEquals(trackedUrl("tw"), web.getQueryParameter("url"));

        install(base, "com.twitter.android");
        share(base, 1).findViewById(R.id.btTwitter).performClick();
        Intent app = shadowOf(base).getNextStartedActivity();
        assertEquals("com.twitter.android", app.getPackage());
        // With the app installed, the intent is aimed at its package and carries the caption and
        // tracked link joined by one space.
        assertEquals(CAPTION + " " + trackedUrl("tw"), app.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the watermark's pixels
    public void whatsappGetsTheWatermarkedPhotoWhenInstalled() throws InterruptedException {
        BaseActivity base = launch();
        share(base, 1).findViewById(R.id.btWhatsapp).performClick();
        // When WhatsApp is not installed, the click only shows a toast.
        assertEquals("Whatsapp is not installed on this device", ShadowToast.getTextOfLatestToast());

        install(base, "com.whatsapp");
        share(base, 1).findViewById(R.id.btWhatsapp).performClick();
        Intent chooser = null;
        // Polls up to 200 times, settling and sleeping 10 ms each time, because the chooser only
        // starts once the background drawing has finished.
        for (int i = 0; i < 200 && chooser == null; i++) {
            settle(); // the watermark is drawn off the main thread
            Thread.sleep(10);
            chooser = shadowOf(base).getNextStartedActivity();
        }
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared photo is a file, and its path comes from the EXTRA_STREAM Uri.
        Bitmap photo = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        int w = photo.getWidth(), h = photo.getHeight();
        // the photo, with the app's mark in its bottom right corner only
        assertEquals(photo.getPixel(w / 8, h / 8), photo.getPixel(w / 2, h / 2));
        assertNotEquals(photo.getPixel(w / 8, h / 8), photo.getPixel(w * 7 / 8, h * 7 / 8));
    }

    @Test
    public void copyUrlAndReportWorkLoggedOut() {
        BaseActivity base = launch();
        share(base, 1).findViewById(R.id.btCopyURL).performClick();
        // Logged out, Copy URL gives the bare post link with no tracking parameters.
        assertEquals(db().base + "looks/1", clip(base));

        share(base, 1).findViewById(R.id.btReport).performClick();
        settle();
        // Each report is stored as an array whose first element is the post id.
        assertEquals(1, db().reports.get(0)[0]);
        assertEquals("Post successfully reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportingAGonePostShowsTheError() {
        BaseActivity base = launch();
        View dialog = share(base, 1);
        // The post is deleted after the dialog opened, so the report goes to a post the server no
        // longer has.
        db().deletePost(1);
        dialog.findViewById(R.id.btReport).performClick();
        settle();
        // The failed report stores nothing. The user sees the generic error in an alert instead of
        // the success toast.
        assertTrue(db().reports.isEmpty());
        assertEquals("Could not perform your request at this time. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
