/*
 * Removes the user's like from a post with a DELETE whose post id and token travel in the query
 * string, and answers with a Boolean. The parameter map stays empty, so no form body is sent. The
 * result is true only when the reply's message equals "Unlike successfully", ignoring case.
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

public class UnlikePostRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> listener;
	private static int method = Request.Method.DELETE; 
	/**
	 * %d takes the post id and %s takes the token, which is not URL-encoded.
	 */
	private static String POST_UNLIKE_URL =  Constants.BASE_URL + "likings?post_id=%d&access_token=%s";
	
	private Map<String, String> mParams;
	
	public UnlikePostRequest(int post_id, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {		
    	// Locale.US keeps the id in ASCII digits, for example 7 gives post_id=7. A null token is
    	// written as "null".
    	super(method, String.format(Locale.US, POST_UNLIKE_URL, post_id, StyleXStyleApplication.accessToken), errorListener);    	        
        this.listener = listener;
        
        // With an empty map, Volley's default getBody returns null, so the request carries no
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
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			JSONObject obj = new JSONObject(json);

			// Any other message is delivered as a successful false. A body that isn't JSON or has
			// no message becomes a ParseError.
			if (obj.getString("message").equalsIgnoreCase(
					"Unlike successfully")) {
				parsedResponse = Response.success(true,
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				parsedResponse = Response.success(false,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			parsedResponse = Response.error(new ParseError(e));
		}

		return parsedResponse;
	}
}
