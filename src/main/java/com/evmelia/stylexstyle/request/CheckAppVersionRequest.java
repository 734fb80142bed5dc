/*
 * Asks the server, with a GET, whether an Android version code passes its version check, and hands
 * the JSON "status" flag to the listener as a Boolean. Volley runs parseNetworkResponse on a
 * worker thread to turn the body into that flag, then deliverResponse on the main thread, and
 * getHeaders adds an Accept header each time the request is sent.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evmelia.stylexstyle.utils.Constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckAppVersionRequest extends JsonRequest<Boolean> {

    private final Response.Listener<Boolean> mListener;

    private static int method = Request.Method.GET;
    private static String CHECK_APP_VERSION = Constants.BASE_URL + "check_version?android_version=%s";

    public CheckAppVersionRequest(String lastVersionCode,
                                  Response.ErrorListener errorListener,
                                  Response.Listener<Boolean> listener)
    {
        // The version code fills the single %s, so "42" gives a URL ending in
        // check_version?android_version=42; the null body means only the query carries data.
        super(method, String.format(CHECK_APP_VERSION, lastVersionCode), null, listener, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> result;
        try {
        	String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        	JSONObject json = new JSONObject(jsonString);

            boolean status = json.getBoolean("status");
            result = Response.success(status, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure ends here as a ParseError for the error listener: a bad charset, a body
            // that is not JSON, or a missing or non-boolean "status".
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default header map is the immutable Collections.emptyMap(), so it is swapped
        // for a HashMap before anything is put into it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Accept", "application/json");

        return headers;
    }


}
