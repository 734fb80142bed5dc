/*
 * Likes a post for the current account and reports whether the server confirmed it. The
 * constructor puts the access token and the post id into form parameters, which Volley encodes
 * into the POST body through getParams. parseNetworkResponse compares the reply's "message" with
 * the expected confirmation and delivers true or false. A body that cannot be read or lacks
 * "message" becomes a ParseError for the error listener.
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

public class LikePostRequest extends Request<Boolean> {
    /**
     * Built once in the constructor and returned unchanged by each getParams call.
     */
    private Map<String, String> mParams;
    private final Response.Listener<Boolean> listener;

    private static int method = Request.Method.POST;
    private static String POST_LIKE_URL = Constants.BASE_URL + "likings";

    public LikePostRequest(int post_id, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The URL has no query string; the token travels in the form body instead.
        super(method, POST_LIKE_URL, errorListener);
        this.listener = listener;
        mParams = new HashMap<>();
        mParams.put("access_token", StyleXStyleApplication.accessToken);
        mParams.put("post_id", String.valueOf(post_id));
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // For POST, Volley's getBody encodes this map as application/x-www-form-urlencoded text.
        return mParams;
    }

    @Override
    protected void deliverResponse(Boolean result) {
        listener.onResponse(result);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

        Response<Boolean> result = null;

        try {

            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(json);
            // The comparison ignores case, so "LIKE SUCCESSFULLY" also yields true. getString
            // throws if "message" is missing, and the catch turns that into a ParseError.
            if (obj.getString("message").equalsIgnoreCase("Like successfully")) {
                result = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));

            } else {

                // Any other message is still a success carrying false, so callers must check the
                // value; the error listener is not called for it.
                result = Response.success(false,
                        HttpHeaderParser.parseCacheHeaders(response));

            }

        } catch (Exception e) {

            // The catch-all covers charset, JSON parsing and missing-key failures alike.
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
