/*
 * Drives BrowserActivity under Robolectric, where the WebView loads nothing, so loaded plays the
 * engine's part after each navigation. The tests check several things. Given and typed addresses
 * must be trimmed and given a scheme. Previous, next, refresh and clear must reach the WebView or
 * the field. Use URL must finish with the address as the result. An address that is not a URL must
 * instead raise a dialog: either a guess whose OK returns it, or a plain request for a valid URL
 * that leaves the browser open.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends JobTestBase {

    /**
     * Builds the activity through onResume with the address in EXTRA_URL, as a caller would start
     * it. A null url gives the extra a null value.
     */
    private static BrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /**
     * The web engine's part: the page the WebView is on has loaded (a newly asked one goes on the
     * history first) and its client is told, as a real WebView would.
     */
    static ShadowWebView loaded(Activity browser, boolean newPage) {
        WebView wv = (WebView) browser.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(wv);
        // Only a newly asked page goes on the history. Back and forward move between entries that
        // are already there.
        if (newPage) {
            web.pushEntryToHistory(web.getLastLoadedUrl());
        }
        // Reports the page start and then the finish, in the order a real load gives them, with
        // the WebView's current original URL as the page.
        web.getWebViewClient().onPageStarted(wv, wv.getOriginalUrl(), null);
        web.getWebViewClient().onPageFinished(wv, wv.getOriginalUrl());
        return web;
    }

    private static String address(Activity browser) {
        return ((EditText) browser.findViewById(R.id.tv_address)).getText().toString();
    }

    private static void useUrl(Activity browser, String typed) {
        ((EditText) browser.findViewById(R.id.tv_address)).setText(typed);
        browser.findViewById(R.id.btn_use_url).performClick();
    }

    @Test
    public void loadsGivenAndTypedAddressesNavigatesAndReturnsTheUrl() {
        // The spaces around the given address must reach neither the WebView nor the address
        // field, and with one page in history Previous stays disabled.
        BrowserActivity browser = open(" http://shop.example.com/a ");
        ShadowWebView web = loaded(browser, true);
        assertEquals("http://shop.example.com/a", web.getLastLoadedUrl());
        assertEquals("http://shop.example.com/a", address(browser));
        assertFalse(browser.findViewById(R.id.btn_previous).isEnabled());

        EditText field = (EditText) browser.findViewById(R.id.tv_address);
        field.setText("shop.example.com/b");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(browser, true);
        assertEquals("http://shop.example.com/b", web.getLastLoadedUrl());
        assertTrue(browser.findViewById(R.id.btn_previous).isEnabled());

        // Previous only asks the WebView to go back. loaded(false) then reports the earlier page,
        // which the field must show, and forward becomes possible.
        browser.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, web.getGoBackInvocations());
        loaded(browser, false);
        assertEquals("http://shop.example.com/a", address(browser));
        assertTrue(browser.findViewById(R.id.btn_next).isEnabled());
        browser.findViewById(R.id.btn_next).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        browser.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        browser.findViewById(R.id.btn_clear).performClick();
        assertEquals("", address(browser));

        // A valid address finishes the activity at once, with RESULT_OK and the address in
        // EXTRA_URL.
        useUrl(browser, "http://shop.example.com/c");
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals("http://shop.example.com/c",
                shadowOf(browser).getResultIntent().getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void anInvalidAddressOffersAValidGuessWhoseOkUsesIt() {
        BrowserActivity browser = open(null);
        useUrl(browser, "zara");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you mean \"http://www.zara.com/\" ?", shadowOf(dialog).getMessage().toString());
        assertFalse(browser.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dialog's click run before the result code and extra are read.
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals("http://www.zara.com/",
                shadowOf(browser).getResultIntent().getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void anEmptyOrUnguessableAddressOnlyAsksForAValidUrl() {
        BrowserActivity browser = open(null);
        // Both a blank address and a text with an inner space get the plain request. Each dialog's
        // OK is pressed so the next getLatestAlertDialog reads a fresh one, and the browser must
        // still be open at the end.
        for (String typed : new String[] { " ", "my shop" }) {
            useUrl(browser, typed);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please specify a valid URL", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertFalse(browser.isFinishing());
    }
}
