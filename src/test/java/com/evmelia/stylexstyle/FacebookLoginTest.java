package com.evmelia.stylexstyle;

import com.facebook.AccessToken;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FacebookLoginTest extends JobTestBase {

    private BaseActivity base;
    private ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

    private LoginActivity clickFacebookOnLogin() {
        base = launch();
        base.findViewById(R.id.btSMLogIn).performClick();
        LoginActivity login = startedForResult(base, LoginActivity.class, started);
        login.findViewById(R.id.btFacebook).performClick();
        settle();
        return login;
    }

    @Test
    public void facebookTokenLogsInWithTheServersSessionAndFetchesTheUser() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna"));
        LoginActivity login = clickFacebookOnLogin();
        LoginTest.assertLoggedIn(login, 1, "Anna Lee");
        deliverResult(base, started[0], login);
        LoginTest.assertMenuLoggedIn(base);
    }

    @Test
    public void withoutFacebookTokenShowsTheFailureToast() {
        LoginActivity login = clickFacebookOnLogin();
        assertEquals(login.getString(R.string.login_facebook_unsuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(StyleXStyleApplication.accessToken);
        assertTrue(db().tokens.isEmpty());
    }
}
