/*
 * Fetches the users suggested for the current account. The constructor fixes a GET URL containing
 * the access token. parseNetworkResponse reads the body as a top-level JSON array of User objects
 * through Gson, and deliverResponse forwards the list to the listener. Failures in charset or JSON
 * syntax become ParseErrors for the error listener, and getHeaders asks for JSON.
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
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetSuggestedUsersRequest extends JsonRequest<ArrayList<User>> {
    private final Response.Listener<ArrayList<User>> listener;

    /**
     * Only the access token is filled in; no paging or count is sent.
     */
    private static String GET_SUGGESTED_USERS = Constants.BASE_URL + "suggest_users?access_token=%s";
    private static int method = Request.Method.GET;

    public GetSuggestedUsersRequest(Response.ErrorListener errorListener, Response.Listener<ArrayList<User>> listener) {
        // The URL is fixed at construction, so requests built before login carry the token value
        // of that moment.
        super(method, String.format(GET_SUGGESTED_USERS, StyleXStyleApplication.accessToken), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<User> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ArrayList<User>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<User>> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The captured generic type makes Gson create User instances rather than generic maps
            // for each element.
            Type collectionType = new TypeToken<Collection<User>>(){}.getType();
            Gson gson = new Gson();
            // The body must be a JSON array, and an empty array yields an empty list. An object or
            // malformed text throws JsonSyntaxException, which is caught below.
            ArrayList<User> users = gson.fromJson(json, collectionType);
            // Success carries a cache entry derived from the response headers.
            result = Response.success(users,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = super.getHeaders();
        // An immutable empty default map would reject put, so a new HashMap is used when the
        // inherited map is null or empty.
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
