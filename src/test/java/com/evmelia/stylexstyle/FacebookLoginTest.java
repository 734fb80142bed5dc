/*
 * Covers the login screen's Facebook button. clickFacebookOnLogin launches the app, opens
 * LoginActivity from the menu and presses the button. facebookScreen then builds the Facebook
 * screen that the button started and hands its result back. Together they check three cases: a
 * signed-in account's token is taken up, a failed sign-in stays on the login screen, and an
 * existing current token skips that screen.
 */
package com.evmelia.stylexstyle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Facebook login from the login screen, through the stand-in's Facebook login screen. */
public class FacebookLoginTest extends JobTestBase {

    private BaseActivity base;
    /**
     * One-slot array that startedForResult fills with the login's start, so a test can later hand
     * the login's result back to base.
     */
    private ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

    private LoginActivity clickFacebookOnLogin() {
        base = launch();
        base.findViewById(R.id.btSMLogIn).performClick();
        LoginActivity login = startedForResult(base, LoginActivity.class, started);
        login.findViewById(R.id.btFacebook).performClick();
        settle();
        return login;
    }

    /** Runs the Facebook login screen the button started and hands its result back to the login. */
    private static void facebookScreen(LoginActivity login) {
        ShadowActivity.IntentForResult[] toFacebook = new ShadowActivity.IntentForResult[1];
        FacebookActivity facebook = startedForResult(login, FacebookActivity.class, toFacebook);
        // The Facebook screen is expected to finish during its own setup, so its result is already
        // set when it is delivered.
        assertTrue(facebook.isFinishing());
        deliverResult(login, toFacebook[0], facebook);
    }

    @Test
    public void theSignedInAccountLogsInWithTheServersSessionAndFetchesTheUser() {
        // Chooses the account the Facebook screen signs in with. resetWorld sets it back to none
        // before each test.
        FacebookActivity.setSignedInAccountToken("fb-token-anna");
        LoginActivity login = clickFacebookOnLogin();
        facebookScreen(login);
        assertEquals("fb-token-anna", AccessToken.getCurrentAccessToken().getToken());
        LoginTest.assertLoggedIn(login, 1, "Anna Lee");
        // Only once the login's result reaches base is the menu expected to switch to its
        // logged-in buttons.
        deliverResult(base, started[0], login);
        LoginTest.assertMenuLoggedIn(base);
    }

    @Test
    public void noSignedInAccountShowsTheFailureToastAndSendsNothing() {
        LoginActivity login = clickFacebookOnLogin();
        facebookScreen(login);
        assertEquals(login.getString(R.string.login_facebook_unsuccess), ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave the login open, with no app token and no session created on
        // the server.
        assertFalse(login.isFinishing());
        assertNull(StyleXStyleApplication.accessToken);
        assertTrue(db().tokens.isEmpty());
    }

    /** No screen's result is handed back here: only the app's own first branch can log in. */
    @Test
    public void aCurrentTokenLogsInWithoutTheFacebookScreen() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna"));
        LoginActivity login = clickFacebookOnLogin();
        // The login is expected to finish inside the settle in clickFacebookOnLogin, with no
        // Facebook result ever delivered.
        LoginTest.assertLoggedIn(login, 1, "Anna Lee");
    }
}
