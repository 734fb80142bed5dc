/*
 * Calls helpers directly. Logout must clear the app token, the stored token and user id, and the
 * Facebook token. GetShortURL's reply parser must take the short link from a success body and fail
 * on any other shape. DBOpenHelper must open its version-1 database file.
 */
package com.evmelia.stylexstyle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.evmelia.stylexstyle.database.DBOpenHelper;
import com.evmelia.stylexstyle.request.GetShortURL;
import com.evmelia.stylexstyle.utils.Utils;
import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The helpers the app holds but does not call. */
public class HelpersTest extends JobTestBase {

	@Test
	public void logoutEndsTheSession() {
		BaseActivity base = launch();
		logInThroughMenu(base, "anna@example.com", "annapass1");
		// A Facebook token is set as well, so the last check shows that logout clears it too.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna"));
		Utils.logout(base);
		assertNull(StyleXStyleApplication.accessToken);
		assertNull(Utils.getAccessToken(base));
		assertEquals(0, Utils.getUserId(base));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	private static Response<String> shortUrlOf(String reply) {
		final NetworkResponse response = new NetworkResponse(reply.getBytes(StandardCharsets.UTF_8));
		final Response<?>[] parsed = new Response<?>[1];
		// An anonymous subclass reaches the protected parseNetworkResponse from its instance
		// initializer. The one-slot array carries the result out, because locals used there must
		// be effectively final.
		new GetShortURL("http://localhost/looks/1?a=b", null, null) {
			{
				parsed[0] = parseNetworkResponse(response);
			}
		};
		@SuppressWarnings("unchecked")
		Response<String> result = (Response<String>) parsed[0];
		return result;
	}

	@Test
	public void theShortUrlIsReadFromTheReplyAndAnotherShapeFails() {
		assertEquals("http://bit.ly/abc", shortUrlOf("{\"status_code\":200,\"data\":{\"url\":\"http://bit.ly/abc\"}}").result);
		// A body without data.url must give a Response carrying a ParseError instead of a result.
		assertTrue(shortUrlOf("{\"status_code\":500,\"status_txt\":\"INVALID_URI\"}").error instanceof ParseError);
	}

	@Test
	public void theDatabaseOpens() {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DBOpenHelper(app).getReadableDatabase();
		assertTrue(db.isOpen());
		// Version 1 and the sxs_db file existing show the helper created the database on its first
		// open.
		assertEquals(1, db.getVersion());
		assertTrue(app.getDatabasePath("sxs_db").exists());
		db.close();
	}
}
