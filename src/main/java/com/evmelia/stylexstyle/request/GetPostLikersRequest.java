/*
 * Fetches the users who liked one post. The constructor builds a GET URL from the app-wide access
 * token and the post id. Volley then calls parseNetworkResponse on its worker thread to turn the
 * body's "likers" array into User objects, and deliverResponse passes that list to the caller's
 * listener. Any charset or JSON failure becomes a ParseError, which Volley sends to the error
 * listener instead. getHeaders adds an Accept header asking the server for JSON.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetPostLikersRequest extends JsonRequest<ArrayList<User>> {
    private final Response.Listener<ArrayList<User>> listener;

    /**
     * The first %s takes the access token and the second the post id. An int formatted with %s
     * becomes its plain decimal text, so 42 gives "post_id=42".
     */
    private static String POST_LIKE_URL = Constants.BASE_URL + "likings/likers?access_token=%s&post_id=%s";
    private static int method = Request.Method.GET;

    public GetPostLikersRequest(int post_id, Response.ErrorListener errorListener, Response.Listener<ArrayList<User>> listener) {
        // The token is read only here, so the URL keeps whatever value accessToken held when the
        // request was built. The null body means a GET with no payload.
        super(method, String.format(POST_LIKE_URL, StyleXStyleApplication.accessToken, post_id), null, listener, errorListener);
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
            // The body must be a JSON object; a bare array or non-JSON text throws JSONException.
            JSONObject jsonObject = new JSONObject(json);
            Type collectionType = new TypeToken<Collection<User>>(){}.getType();
            Gson gson = new Gson();
            // getJSONArray throws if "likers" is missing or is not an array. The array is written
            // back to text for Gson, which builds an ArrayList for the Collection type. For
            // example, {"likers":[{...},{...}]} yields a two-element list.
            ArrayList<User> users = gson.fromJson(jsonObject.getJSONArray("likers").toString(), collectionType);
            // parseCacheHeaders builds Volley's cache entry from response headers such as
            // Cache-Control and ETag.
            result = Response.success(users,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base Request returns an immutable empty map by default, and put on it would throw
        // UnsupportedOperationException. A null or empty map is therefore swapped for a fresh
        // HashMap before Accept is added.
        Map<String,String> headerMap = super.getHeaders();
        if(headerMap == null || headerMap.equals(Collections.emptyMap())){
            headerMap = new HashMap<String, String>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
