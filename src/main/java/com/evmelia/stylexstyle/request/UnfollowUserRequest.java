/*
 * Unfollows a user with a DELETE whose user id and token both travel in the query string, and
 * answers with a Boolean. The parameter map stays empty, so no form body is sent. The result is
 * true only when the reply's message equals "Unfollowed successfully", ignoring case.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.utils.Constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UnfollowUserRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> listener;
	private static int method = Request.Method.DELETE; 
	/**
	 * %d takes the user id and %s takes the token, which is not URL-encoded.
	 */
	private static String UNFOLLOW_USER_URL =  Constants.BASE_URL + "user/following?user_id=%d&access_token=%s";
	
	private Map<String, String> mParams;
	
	public UnfollowUserRequest(int user_id, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {		
    	// Locale.US keeps the id in ASCII digits, for example 42 gives user_id=42. A null token is
    	// written as "null".
    	super(method, String.format(Locale.US, UNFOLLOW_USER_URL, user_id, StyleXStyleApplication.accessToken), errorListener);
        this.listener = listener;
        
        // Volley's default getBody returns null for an empty parameter map, so the request has no
        // body.
        mParams = new HashMap<String, String>();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError { 
        return mParams;
    }
    
    @Override
    protected void deliverResponse(Boolean result) {
    	listener.onResponse(result);
	}
	
	@Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

		Response<Boolean> parsedResponse;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject obj = new JSONObject(json);

			// Any other message is a successful false. A body that isn't JSON or has no message
			// becomes a ParseError.
			if (obj.getString("message").equalsIgnoreCase("Unfollowed successfully")) {
				parsedResponse = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				parsedResponse = Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			parsedResponse = Response.error(new ParseError(e));
		}

		return parsedResponse;
	}
}
