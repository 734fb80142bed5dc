/*
 * Fetches the posts the current user has liked with a GET, where the access token is the only
 * query value, and hands them to the listener as a list. The reply must be a bare JSON array of
 * posts. Gson maps it on Volley's worker thread, deliverResponse passes it on the main thread, and
 * getHeaders adds an Accept header for JSON.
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
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetMyLikesRequest extends JsonRequest<ArrayList<Post>>{
    private final Response.Listener<ArrayList<Post>> listener;

    private static int method = Request.Method.GET;
    private static String GET_MY_LIKES_URL = Constants.BASE_URL + "likings/posts?access_token=%s";

    public GetMyLikesRequest(Response.Listener<ArrayList<Post>> listener, 
    							 Response.ErrorListener errorListener)
    {
    	// @Params accessToken
        super(method, String.format(GET_MY_LIKES_URL, StyleXStyleApplication.accessToken), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<Post> response) {
        listener.onResponse(response);
    }
    
    @Override
    protected Response<ArrayList<Post>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<Post>> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            // A TypeToken is needed because a Collection class literal cannot carry its element
            // type past erasure; for this type, Gson fills an ArrayList.
            Type collectionType = new TypeToken<Collection<Post>>() {}.getType();
            Gson gson = new Gson();
            ArrayList<Post> output = gson.fromJson(jsonString, collectionType);
            result = Response.success(output, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Charset failures and malformed JSON each become a ParseError, while a body of JSON
            // null gives a null list delivered as a success.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        	result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Request.getHeaders defaults to the immutable empty map, so a fresh HashMap is used
        // before Accept is added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Accept", "application/json");

        return headers;
    }

}
