/*
 * Fetches the store list. The constructor fixes a GET URL holding the access token.
 * parseNetworkResponse expects a top-level JSON array and has Gson build Store objects from it,
 * and deliverResponse passes the list to the listener. Charset or syntax failures reach the error
 * listener as ParseErrors, and getHeaders adds an Accept header for JSON.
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
import com.evmelia.stylexstyle.models.Store;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetStoresRequest extends JsonRequest<ArrayList<Store>> {
    private final Response.Listener<ArrayList<Store>> listener;

    /**
     * The single %s takes the access token.
     */
    private static String GET_STORES = Constants.BASE_URL + "stores?access_token=%s";
    private static int method = Request.Method.GET;

    public GetStoresRequest(Response.ErrorListener errorListener, Response.Listener<ArrayList<Store>> listener) {
        // The token is copied into the URL now, so later changes to accessToken do not affect this
        // instance.
        super(method, String.format(GET_STORES, StyleXStyleApplication.accessToken), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<Store> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ArrayList<Store>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<Store>> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop. Without it, Gson would build maps instead of Store objects.
            Type collectionType = new TypeToken<Collection<Store>>(){}.getType();
            Gson gson = new Gson();
            // Gson returns an ArrayList for the Collection type. A body of "[]" gives an empty
            // list, which is still a success. A JSON object here makes Gson throw
            // JsonSyntaxException, which becomes a ParseError.
            ArrayList<Store> store = gson.fromJson(json, collectionType);
            // The cache entry is taken from the response headers, so Volley may reuse this list
            // for the same URL while those headers allow it.
            result = Response.success(store,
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
        // The base map may be null or the immutable empty map, and putting into the latter would
        // throw. Any empty map, mutable or not, is replaced here.
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<>();
        }
        headerMap.put("Accept", "application/json");
        return headerMap;
    }
}
