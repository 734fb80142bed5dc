/*
 * Runs the Post A Look flow in PostLookActivity and in the screens it starts for results (photo
 * picker, crop screen, in-app browser), answering each through Robolectric shadows, then checks
 * what reached the stub database. openPostALook logs in through BaseActivity, takes the intent its
 * menu button starts, and builds PostLookActivity from it. The field base keeps that BaseActivity
 * so the finished intent can be sent back to it. pickPhoto must come next, because the activity
 * asks for a photo as soon as it is set up. The local shown and view helpers settle first and then
 * look inside the current fragment. action checks the right action's label before tapping it, so
 * every step also asserts which stage the flow is on.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelia.stylexstyle.fragment.TagALookFragment;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.Store;
import com.facebook.share.widget.ShareDialog;
import com.valnedor.stylexstyle.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import apistub.Db;
import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostALookTest extends JobTestBase {

    /**
     * Gives each test a fresh directory for the picked JPEG; JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openPostALook and read after posting, when the finished intent is delivered back to
     * it.
     */
    private BaseActivity base;

    /** The gallery's side of a pick: content://sxs.gallery/&lt;file path&gt; has that path as its DATA. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for but always adds a one-value
            // row, the URI path. It therefore only works for a one-column projection such as the
            // DATA column; any other length makes addRow throw, and a null projection fails on
            // construction.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { uri.getPath() });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only answers reads: insert, delete and update change nothing and report
            // nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** BaseActivity, logged in through the menu, and the screen its Post A Look opens. */
    private PostLookActivity openPostALook() {
        base = launch();
        logInThroughMenu(base, "anna@example.com", "annapass1");
        base.findViewById(R.id.btPostALook).performClick();
        // Pops the intent BaseActivity started, so PostLookActivity is built with exactly the
        // extras the app put in it.
        Intent started = shadowOf(base).getNextStartedActivity();
        return Robolectric.buildActivity(PostLookActivity.class, started).setup().get();
    }

    /** Answers the photo picker with a 40 x 30 JPEG and the crop screen it leads to. */
    private void pickPhoto(PostLookActivity look) throws IOException {
        File jpeg = folder.newFile("look.jpg");
        // Writes a real, decodable 40 x 30 JPEG, so the file behind the picked path can be read as
        // an image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The authority must match the URI built below, so the app's query for that URI reaches
        // Gallery and gets the file path back.
        Robolectric.setupContentProvider(Gallery.class, "sxs.gallery");
        IntentForResult pick = shadowOf(look).getNextStartedActivityForResult();
        // The pick request is wrapped in another intent, and the ACTION_PICK request is carried in
        // its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(look).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://sxs.gallery" + jpeg.getPath())));
        // One-element array used as an out parameter: startedForResult stores the crop request in
        // it, and deliverResult needs it to route the crop screen's result back.
        IntentForResult[] crop = new IntentForResult[1];
        CropImage cropImage = startedForResult(look, CropImage.class, crop);
        deliverResult(look, crop[0], cropImage);
    }

    private static Fragment shown(PostLookActivity look) {
        // Settling before every lookup lets callers tap and then read at once, without their own
        // settle.
        settle();
        return JobTestBase.shown(look);
    }

    private static View view(PostLookActivity look, int id) {
        return shown(look).getView().findViewById(id);
    }

    private static void type(PostLookActivity look, int id, String text) {
        ((EditText) view(look, id)).setText(text);
    }

    /** Taps the action bar's right action (Skip, Save, Next, Post). */
    private static void action(PostLookActivity look, String expected) {
        settle();
        // The same view serves as Skip, Save, Next and Post, so checking the label first catches a
        // test that is on a different step than it thinks.
        assertEquals(expected, look.tvRightAction.getText().toString());
        look.tvRightAction.performClick();
        settle();
    }

    private static void tap(AlertDialog dialog, int button) {
        // button is one of the DialogInterface BUTTON_ constants; settle lets the dialog's handler
        // finish before the next assertion.
        dialog.getButton(button).performClick();
        settle();
    }

    /** Picasso decodes on its threads and hands on in batches: turns the clock until it shows (5 s at most). */
    private static BitmapDrawable photo(PostLookActivity look) throws InterruptedException {
        ImageView iv = (ImageView) view(look, R.id.iv_photo);
        // Each pass sleeps 20 ms of real time for the decoding thread, then runs 50 ms of
        // main-looper time so the posted result is delivered. The loop stops early once a drawable
        // is set, and the method returns null if none arrives.
        for (int i = 0; i < 250 && iv.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return (BitmapDrawable) iv.getDrawable();
    }

    @Test
    public void postALookFromTheMenuUploadsThePhotoCaptionAndItemsAndShowsThePost() throws Exception {
        PostLookActivity look = openPostALook();
        pickPhoto(look);
        assertEquals(1600, photo(look).getBitmap().getWidth());

        view(look, R.id.btn_add_item).performClick();
        ListView stores = (ListView) view(look, R.id.lv_stores);
        // The server offers three stores. Item 0 is used for the rest of the test, and its URL is
        // compared with what gets posted.
        assertEquals(3, stores.getAdapter().getCount());
        Store zara = (Store) stores.getAdapter().getItem(0);
        assertEquals("Zara", zara.getName());
        // Tapping a store starts the browser for a result, loading that store's own URL.
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        IntentForResult[] started = new IntentForResult[1];
        BrowserActivity browser = startedForResult(look, BrowserActivity.class, started);
        assertEquals(zara.getUrl(), shadowOf((WebView) browser.findViewById(R.id.wv)).getLastLoadedUrl());
        // the shop's page loads, and its own address passes the app's URL check as it is
        BrowserTest.loaded(browser, true);
        // Use URL hands the loaded address back, and deliverResult carries the browser's result
        // into the look screen.
        browser.findViewById(R.id.btn_use_url).performClick();
        deliverResult(look, started[0], browser);

        type(look, R.id.tv_item_name, "Red dress");
        type(look, R.id.tv_item_price, "49.9");
        action(look, "Save");
        ViewGroup items = (ViewGroup) view(look, R.id.ll_items);
        assertEquals(1, items.getChildCount());
        // The saved item shows its name and, on a second line, the price formatted to two decimals
        // after the currency prefix: 49.9 becomes S$49.90.
        assertEquals("Red dress\nS$49.90", ((TextView) items.findViewById(R.id.tv_item_info)).getText().toString());

        action(look, "Next");
        type(look, R.id.tv_item_caption, "Date night #red #ootd");
        ((CheckBox) view(look, R.id.btn_share_fb)).setChecked(true);
        ((CheckBox) view(look, R.id.btn_share_instagram)).setChecked(true);
        // Counting before posting proves exactly one post is added.
        int before = db().posts.size();
        // from a device whose digits are not Latin ones, the item fields keep 0-9 in their names
        withArabicDigits(() -> action(look, "Post"));

        assertEquals(before + 1, db().posts.size());
        // Takes the last entry the posts map iterates as the new post; its fields are then checked
        // against what was entered.
        Db.Post posted = null;
        for (Db.Post p : db().posts.values()) {
            posted = p;
        }
        assertEquals("Date night #red #ootd", posted.caption);
        assertEquals(1, posted.userId);
        // The uploaded photo is stored under "u" followed by the post id and ".jpg", and must not
        // be empty.
        assertTrue(db().photos.get("u" + posted.id + ".jpg").length > 0);
        assertEquals("Red dress", posted.items.get(0).name);
        assertEquals(49.9, posted.items.get(0).price, 0.001);
        assertEquals(zara.getUrl(), posted.items.get(0).itemUrl);
        // The share content URL carries the new post's id, so sharing ran after the upload
        // returned that id.
        assertTrue(ShareDialog.getLastShownContent().getContentUrl().toString().contains("looks/" + posted.id));
        assertTrue(look.isFinishing());

        // Posting starts an ACTION_POST_FINISHED intent and finishes the look screen. Delivering
        // that intent to base through onNewIntent plays the part the system would, since base is
        // already running.
        Intent finished = shadowOf(look).getNextStartedActivity();
        assertEquals(BaseActivity.ACTION_POST_FINISHED, finished.getAction());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(base, finished);
        settle();
        // The share box checked earlier makes base add the fragment with this tag; the last test
        // shows the extra is absent when no box is checked.
        assertNotNull(base.getFragmentManager().findFragmentByTag("instagram-dialog"));
        // The main content fragment then lists only the new post.
        ListView shown = (ListView) base.getFragmentManager().findFragmentById(R.id.content_fragment)
                .getView().findViewById(R.id.lvSearchResult);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals(posted.id, ((Post) shown.getAdapter().getItem(0)).getId());
    }

    @Test
    public void loggedOutPostALookOpensLoginAPickWithoutAPathStaysAndACancelledFirstPickLeaves() {
        // While logged out, Post A Look starts LoginActivity for a result with request code 517
        // instead of opening the look screen.
        BaseActivity loggedOut = launch();
        loggedOut.findViewById(R.id.btPostALook).performClick();
        IntentForResult login = shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(517, login.requestCode);

        // openPostALook calls launch again for a logged-in screen; the logged-out one is not used
        // after this.
        PostLookActivity look = openPostALook();
        IntentForResult pick = shadowOf(look).getNextStartedActivityForResult();
        // a photo from a provider that is not there gives no path: no crop, and the screen stays
        shadowOf(look).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://sxs.nowhere/look.jpg")));
        assertFalse(look.isFinishing());

        // No photo is held yet, so cancelling this second pick ends the screen just as a cancelled
        // first pick would.
        view(look, R.id.tv_pick_photo).performClick();
        pick = shadowOf(look).getNextStartedActivityForResult();
        shadowOf(look).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(look.isFinishing());
    }

    @Test
    public void anItemNeedsANameAndANumericPriceAndNextNeedsAnItem() throws IOException {
        PostLookActivity look = openPostALook();
        pickPhoto(look);
        // Next with no item saved shows a toast and stays; the toast count checked at the end
        // includes this one.
        action(look, "Next");
        assertEquals("You must add an item first", ShadowToast.getTextOfLatestToast());

        view(look, R.id.btn_add_item).performClick();
        // Add URL opens the browser with no page loaded. Leaving it with Back gives no address and
        // returns to the tagging fragment.
        view(look, R.id.tv_add_url).performClick();
        IntentForResult[] started = new IntentForResult[1];
        BrowserActivity browser = startedForResult(look, BrowserActivity.class, started);
        assertEquals(null, shadowOf((WebView) browser.findViewById(R.id.wv)).getLastLoadedUrl());
        browser.onBackPressed();
        deliverResult(look, started[0], browser);
        assertTrue(shown(look) instanceof TagALookFragment);

        view(look, R.id.btn_add_item).performClick();
        // Skip leaves the store step without a URL; after the save below, the item's URL is an
        // empty string, not null.
        action(look, "Skip");
        // Two bad pairs, a blank name with a valid price and a name with a non-numeric price, each
        // get the same alert, which is dismissed before the next try.
        for (String[] wrong : new String[][] { { "", "10" }, { "Scarf", "ten" } }) {
            type(look, R.id.tv_item_name, wrong[0]);
            type(look, R.id.tv_item_price, wrong[1]);
            action(look, "Save");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please specify item name and price", shadowOf(dialog).getMessage().toString());
            tap(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // The name from the second bad pair is still in its field, so only the price needs
        // correcting.
        type(look, R.id.tv_item_price, "10");
        action(look, "Save");
        assertEquals("", look.getCurrentPost().getItems().get(0).getItemUrl());

        ViewGroup items = (ViewGroup) view(look, R.id.ll_items);
        // The delete tap asks first: the negative button keeps the item and the positive one
        // removes it.
        items.findViewById(R.id.tv_delete_item).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this item?", shadowOf(ask).getMessage().toString());
        tap(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, items.getChildCount());
        items.findViewById(R.id.tv_delete_item).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, items.getChildCount());
        action(look, "Next");
        // Two toasts in all: the Next at the start and this one, so removing the only item brings
        // back the no-item check.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void theCaptionMustBeThereWithValidHashtagsAndUnchosenSharesAreSkipped() throws IOException {
        PostLookActivity look = openPostALook();
        pickPhoto(look);
        view(look, R.id.btn_add_item).performClick();
        action(look, "Skip");
        type(look, R.id.tv_item_name, "Scarf");
        type(look, R.id.tv_item_price, "10");
        action(look, "Save");
        action(look, "Next");
        int before = db().posts.size();
        // A caption of only a space, a hash at the end, a doubled hash and a hash followed by a
        // space are each rejected with their toast, and none reaches the server.
        String[][] cases = { { " ", "You must enter the caption" }, { "Blue #", "You must provide a valid hashtag" },
                { "Blue ## scarf", "You must provide a valid hashtag" }, { "Blue # scarf", "You must provide a valid hashtag" } };
        for (String[] c : cases) {
            type(look, R.id.tv_item_caption, c[0]);
            action(look, "Post");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, db().posts.size());

        // A hashtag followed by letters passes. With no share box checked, the finished intent
        // carries no dialog extra and nothing is shared.
        type(look, R.id.tv_item_caption, "Blue #scarf");
        action(look, "Post");
        assertEquals(before + 1, db().posts.size());
        Intent finished = shadowOf(look).getNextStartedActivity();
        assertFalse(finished.hasExtra(BaseActivity.EXTRA_SHOW_INSTAGRAM_DIALOG));
        assertTrue(ShareDialog.getSharedContents().isEmpty());
    }
}
