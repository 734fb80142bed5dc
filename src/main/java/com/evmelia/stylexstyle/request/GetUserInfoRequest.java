/*
 * Loads one user's profile by id. The constructor fixes a GET URL with the access token and the
 * user id. parseNetworkResponse maps the whole JSON body onto User with Gson, and deliverResponse
 * passes the result to the listener. Charset and syntax failures become ParseErrors for the error
 * listener. Unlike the other requests here, the constructor takes the listener first and the id
 * last.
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
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetUserInfoRequest extends JsonRequest<User> {
    private final Response.Listener<User> listener;

    /**
     * %s takes the access token and %d the user id, in that order.
     */
    private static String GET_USER_INFO_URL = Constants.BASE_URL + "users/info?access_token=%s&user_id=%d";
    private static int method = Request.Method.GET;

    public GetUserInfoRequest(Response.Listener<User> listener, Response.ErrorListener errorListener, int userID) {
        // Locale.US keeps the id in ASCII digits whatever the device's default locale.
        super(method, String.format(Locale.US, GET_USER_INFO_URL, StyleXStyleApplication.accessToken, userID), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(User response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<User> parseNetworkResponse(NetworkResponse response) {
        Response<User> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            // Keys in the body fill matching User fields, and missing keys leave defaults. A JSON
            // null body gives a null User delivered as a success.
            User user = gson.fromJson(json, User.class);

            result = Response.success(user,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // The stack trace is printed, and the wrapped error still reaches the error listener.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> headerMap = super.getHeaders();
        // An immutable or missing default map is swapped for a HashMap so Accept can be added.
        if(headerMap == null || headerMap.equals(Collections.emptyMap())){
            headerMap = new HashMap<String, String>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
