/*
 * Follows a user by POSTing form parameters and tells the listener whether the server's "message"
 * says the follow succeeded. The parameter map is built once in the constructor and returned by
 * getParams, which Volley encodes into the request body. Because of this, the access token sent is
 * the one held when the request was created.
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

public class FollowUserRequest extends Request<Boolean>{

    private final Response.Listener<Boolean> listener;

    private static int method = Request.Method.POST;
    private static String FOLLOW_USER_URL = Constants.BASE_URL + "user/following";
    private Map<String, String> mParams;

    public FollowUserRequest(int user_id,
                                  Response.Listener<Boolean> listener,
                                  Response.ErrorListener errorListener)
    {
        super(method, FOLLOW_USER_URL , errorListener);
        this.listener = listener;
        
        mParams = new HashMap<String, String>();
        
        // access token
        mParams.put("access_token", StyleXStyleApplication.accessToken);
        // The id is sent as its decimal text, so 15 becomes "15".
        mParams.put("user_id", String.valueOf(user_id));
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
    	return mParams;
    }

    @Override
    protected void deliverResponse(Boolean response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
    	Response<Boolean> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            JSONObject json = new JSONObject(jsonString);
            String msg = json.getString("message");
            // The match ignores case, so "followed successfully" also yields true.
            if (msg.equalsIgnoreCase("Followed successfully")) {
            	result = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
            } else {
            	// any other message is reported as not followed rather than as an error
            	result = Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            // A body that is not JSON, or that lacks a "message" string, lands here as a
            // ParseError rather than as false.
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
