/*
 * Checks email login through the menu, plus the login screen's dialogs and links. assertLoggedIn
 * and assertMenuLoggedIn are shared with FacebookLoginTest. Together they define a complete login:
 * a finished screen with RESULT_OK, the same token in storage, in the app and on the server, the
 * device tied to the user, the user fetched, and the menu showing its logged-in buttons. The
 * failure tests retry on the same open screen and require a new dialog each time.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmelia.stylexstyle.utils.Utils;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends JobTestBase {

    /**
     * Reads the message of the last alert built, even if it is already dismissed, so callers use
     * it right after the action that raised it.
     */
    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The login closed with RESULT_OK, the session and the user of {@code userId} are the app's. */
    static void assertLoggedIn(Activity login, int userId, String name) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(userId, Utils.getUserId(login));
        // The stored token and the app's copy must match, and the server must map that token to
        // the same user id.
        assertEquals(Utils.getAccessToken(login), StyleXStyleApplication.accessToken);
        assertEquals(Integer.valueOf(userId), db().userOf(StyleXStyleApplication.accessToken));
        // The server's record for the test device must point at this user, so the login must also
        // have sent the device's details.
        assertEquals(Integer.valueOf(userId), db().devices.get("robolectric-device"));
        assertEquals(name, StyleXStyleApplication.currentUser.getName());
    }

    static void assertMenuLoggedIn(BaseActivity base) {
        assertEquals(View.GONE, base.findViewById(R.id.btSMLogIn).getVisibility());
        assertEquals(View.VISIBLE, base.findViewById(R.id.btLooksIHaveLiked).getVisibility());
        assertEquals(View.VISIBLE, base.findViewById(R.id.btMyProfile).getVisibility());
    }

    @Test
    public void emailLoginStoresTheSessionFetchesTheUserAndChangesTheMenu() {
        BaseActivity base = launch();
        // The profile button starts hidden while logged out, so the later menu check shows that
        // the login changed it.
        assertEquals(View.GONE, base.findViewById(R.id.btMyProfile).getVisibility());
        LoginActivity login = logInThroughMenu(base, "anna@example.com", "annapass1");
        assertLoggedIn(login, 1, "Anna Lee");
        assertMenuLoggedIn(base);
    }

    /** Types the fields again, presses Log In and returns the message of the new dialog. */
    private static String retry(LoginActivity login, String email, String password) {
        // The previous dialog is kept so that assertNotSame fails if pressing Log In raised no new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.etUsername)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogIn).performClick();
        settle();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return latestMessage();
    }

    @Test
    public void wrongPasswordOrUnknownEmailShowsLoginFailed() {
        // A wrong password and then an unknown email must both give the same failure message, keep
        // the screen open, and leave the server with no session.
        LoginActivity login = logInThroughMenu(launch(), "anna@example.com", "wrongpass");
        assertEquals(login.getString(R.string.login_fail), latestMessage());
        assertEquals(login.getString(R.string.login_fail), retry(login, "nobody@example.com", "annapass1"));
        assertFalse(login.isFinishing());
        assertNull(StyleXStyleApplication.accessToken);
        assertTrue(db().tokens.isEmpty());
    }

    @Test
    public void anEmptyFieldShowsItsDialogAndSendsNothing() {
        LoginActivity login = logInThroughMenu(launch(), "anna@example.com", "");
        assertEquals(login.getString(R.string.input_username_password), latestMessage());
        // A username of only spaces must count as empty, and neither attempt may create a server
        // session.
        assertEquals(login.getString(R.string.input_username_password), retry(login, "  ", "annapass1"));
        assertFalse(login.isFinishing());
        assertTrue(db().tokens.isEmpty());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        BaseActivity base = launch();
        base.findViewById(R.id.btSMLogIn).performClick();
        LoginActivity login = startedForResult(base, LoginActivity.class, new ShadowActivity.IntentForResult[1]);
        // The disclaimer's text is a Spanned whose ClickableSpans are its links, and clicking each
        // must start a VIEW intent.
        TextView disclaimer = (TextView) login.findViewById(R.id.tvDisclamer);
        Spanned text = (Spanned) disclaimer.getText();
        String opened = "";
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(disclaimer);
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Each line is the trimmed link text, an arrow and the intent's address, in span
            // order, so the final check covers the labels, the targets and their order.
            opened += text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim()
                    + " -> " + intent.getDataString() + "\n";
        }
        assertEquals("Terms and Conditions -> http://www.fashionsite.example/site-help/terms-of-use.html\n"
                + "Privacy Policy -> http://www.fashionsite.example/site-help/privacy-policy.html\n", opened);
    }
}
