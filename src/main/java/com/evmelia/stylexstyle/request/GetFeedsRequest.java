/*
 * Fetches one page of posts of a given feed type with a GET and hands them to the listener as a
 * list. The type, the page number and the access token all go in the query string. The body must
 * be a bare JSON array, which Gson maps to Post objects on Volley's worker thread before
 * deliverResponse passes the list on the main thread. getHeaders asks for JSON.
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
import java.util.Locale;
import java.util.Map;

public class GetFeedsRequest  extends JsonRequest<ArrayList<Post>>{

    private final Response.Listener<ArrayList<Post>> listener;

    private static int method = Request.Method.GET;
    private static String GET_FEEDS = Constants.BASE_URL + "posts?type=%s&page=%d&access_token=%s";

    public GetFeedsRequest(String feedType,
                          int page,
                          Response.ErrorListener errorListener,
                          Response.Listener<ArrayList<Post>> listener)
    {
        // Locale.US keeps the %d page number in ASCII digits whatever the device locale is; for
        // example, type "hot" and page 2 give a query beginning posts?type=hot&page=2.
        super(method, String.format(Locale.US, GET_FEEDS, feedType, page, StyleXStyleApplication.accessToken), null, listener, errorListener);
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
            
            // For a Collection type, Gson builds an ArrayList, which is why the result can be held
            // as ArrayList<Post>.
            Type collectionType = new TypeToken<Collection<Post>>() {}.getType();
            Gson gson = new Gson();
            ArrayList<Post> output = gson.fromJson(jsonString, collectionType);
            result = Response.success(output, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	// Only charset and JSON syntax errors become a ParseError here; a body of JSON null
        	// yields a null list that is delivered as a success.
        	e.printStackTrace();
        	result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Accept", "application/json");

        return headers;
    }


}
