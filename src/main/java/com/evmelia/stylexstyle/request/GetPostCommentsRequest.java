/*
 * Loads the comments of one post with a GET and hands them to the listener as a list. Unlike the
 * feed requests, the reply is a JSON object. Its "comments" array is pulled out with org.json,
 * turned back into text and mapped by Gson to Comment objects. All of this runs in
 * parseNetworkResponse on Volley's worker thread, before deliverResponse runs on the main thread.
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
import com.google.gson.reflect.TypeToken;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.models.Comment;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPostCommentsRequest extends JsonRequest<ArrayList<Comment>>{
    private final Response.Listener<ArrayList<Comment>> listener;

    private static int method = Request.Method.GET;
    private static String POST_COMMENT_URL = Constants.BASE_URL + "comments?access_token=%s&post_id=%s";


    public GetPostCommentsRequest(int post_id,
                                  Response.ErrorListener errorListener,
                                  Response.Listener<ArrayList<Comment>> listener)
    {
        // The token fills the first %s and the post id the second, so post 12 gives a query ending
        // in &post_id=12.
        super(method, String.format(POST_COMMENT_URL, StyleXStyleApplication.accessToken, post_id), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<Comment> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ArrayList<Comment>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<Comment>> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            
            Type collectionType = new TypeToken<Collection<Comment>>() {}.getType();
            Gson gson = new Gson();
            // A body like {"comments":[...]} yields that array and ignores any other keys; an
            // absent or non-array "comments" throws a JSONException.
            ArrayList<Comment> output = gson.fromJson(jsonObject.getJSONArray("comments")
            												.toString(), collectionType);
            result = Response.success(output, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	result = Response.error(new ParseError(e));
        } catch (JSONException e) {
        	e.printStackTrace();
        	// Each of the three parse failures (charset, org.json or Gson) is reported as a
        	// ParseError, and only the org.json one is also printed.
        	result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The default header map is immutable, so it is replaced by a HashMap before Accept is
        // set.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Accept", "application/json");

        return headers;
    }

}
