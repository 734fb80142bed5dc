/*
 * Posts a comment on a post as form parameters and reports a Boolean. The constructor fills the
 * parameters once, and Volley reads them through getParams to form-encode the body. The reply
 * means true only when its "message" equals "post a comment successfully", ignoring case. Any
 * other message gives false, while a body that isn't JSON or has no message goes to the error
 * listener as a ParseError.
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
import java.util.Map;

import org.json.JSONObject;

public class PostCommentRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> listener;
	private static int method = Request.Method.POST; 
	private static String POST_COMMENT_URL =  Constants.BASE_URL + "comments";
	
	private Map<String, String> mParams;
	
	public PostCommentRequest(int post_id, String content, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {		
    	super(method, POST_COMMENT_URL, errorListener);    	        
        this.listener = listener;
        
        mParams = new HashMap<String, String>();
        // The token is read at construction, so a later change to it does not affect a request
        // that has already been built.
        mParams.put("access_token", StyleXStyleApplication.accessToken);
        mParams.put("post_id", String.valueOf(post_id));
        // String.valueOf turns a null content into the text "null".
        mParams.put("content", String.valueOf(content));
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

			// getString throws when the key is missing, and the catch below turns that into a
			// ParseError.
			if (obj.getString("message").equalsIgnoreCase(
					"post a comment successfully")) {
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
