/*
 * Loads one Post by id. The constructor fixes a GET URL with the id in the path and the access
 * token in the query. parseNetworkResponse maps the whole JSON body onto Post with Gson, and
 * deliverResponse hands the result to the listener. Charset and JSON syntax failures become
 * ParseErrors for the error listener, and getHeaders requests a JSON reply.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetPostRequest extends JsonRequest<Post> {
    private final Response.Listener<Post> listener;

    /**
     * %d takes the post id and %s the access token, in that order.
     */
    private static String GET_POSTS_URL = Constants.BASE_URL + "posts/%d?&access_token=%s";
    private static int method = Request.Method.GET;

    public GetPostRequest(int post_id, Response.ErrorListener errorListener, Response.Listener<Post> listener) {
        // Locale.US keeps %d printing ASCII digits. Some default locales would render 7 with other
        // digit characters, giving the server a path it does not expect.
        super(method, String.format(Locale.US, GET_POSTS_URL, post_id, StyleXStyleApplication.accessToken), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(Post response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<Post> parseNetworkResponse(NetworkResponse response) {
        Response<Post> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            // The whole body is mapped, and fields absent from it keep their defaults. A body of
            // JSON null yields a null Post, which is still delivered as a success.
            Post post = gson.fromJson(json, Post.class);

            result = Response.success(post,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Raised when the charset named in Content-Type is not supported by the runtime.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> headerMap = super.getHeaders();
        // The default header map is immutable, so adding Accept needs a mutable copy whenever it
        // is null or empty.
        if(headerMap == null || headerMap.equals(Collections.emptyMap())){
            headerMap = new HashMap<String, String>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
