/*
 * Fetches all tags. The constructor fixes a GET URL with the access token. parseNetworkResponse
 * deserialises the body, which must be a top-level JSON array, into Tags objects with Gson, and
 * deliverResponse forwards the list to the listener. Charset or JSON syntax failures are wrapped
 * as ParseErrors and go to the error listener, and getHeaders adds Accept for JSON.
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
import com.evmelia.stylexstyle.models.Tags;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetTagsRequest extends JsonRequest<ArrayList<Tags>> {
    private final Response.Listener<ArrayList<Tags>> listener;

    /**
     * One %s for the access token; the query carries nothing else.
     */
    private static String GET_TAGS = Constants.BASE_URL + "tags?access_token=%s";
    private static int method = Request.Method.GET;

    public GetTagsRequest(Response.ErrorListener errorListener, Response.Listener<ArrayList<Tags>> listener) {
        // accessToken is read once here; a later login does not change this request's URL.
        super(method, String.format(GET_TAGS, StyleXStyleApplication.accessToken), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<Tags> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ArrayList<Tags>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<Tags>> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The TypeToken carries the Tags element type into Gson at run time, which a plain
            // class literal could not express for a generic list.
            Type collectionType = new TypeToken<Collection<Tags>>(){}.getType();
            Gson gson = new Gson();
            // Gson builds an ArrayList for the Collection type. For example, a two-element array
            // gives two Tags, and "[]" gives an empty list delivered as a success.
            ArrayList<Tags> tags = gson.fromJson(json, collectionType);
            result = Response.success(tags,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // The Content-Type charset is not supported by the runtime, so the bytes cannot be
            // read as text.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = super.getHeaders();
        // The default header map may be immutable, so it is replaced by a mutable one before
        // Accept is put into it.
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
