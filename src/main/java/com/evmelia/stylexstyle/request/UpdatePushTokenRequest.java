/*
 * A Volley POST that links the device to a user token on the server. The constructor builds the
 * form parameters once. parseNetworkResponse reads the reply on a worker thread and turns its
 * message into true or false. deliverResponse passes that result on to an optional listener.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.utils.Constants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the server which device (its Android id, also stored on the push installation) belongs
 * to the user token. An empty token leaves the device with no user. Both listeners may be null.
 */
public class UpdatePushTokenRequest extends Request<Boolean> {

    private final Response.Listener<Boolean> listener;

    /**
     * Shared by every instance and used only in the super call.
     */
    private static int method = Request.Method.POST;
    private static String UPDATE_PUSH_TOKEN_URL = Constants.BASE_URL + "push_token";
    private Map<String, String> mParams;

    public UpdatePushTokenRequest(String token,
                                  Response.Listener<Boolean> listener,
                                  Response.ErrorListener errorListener)
    {
        super(method, UPDATE_PUSH_TOKEN_URL, errorListener);
        this.listener = listener;

        // Built once in the constructor, so the device id is read when the request is made, not
        // when it is sent.
        mParams = new HashMap<String, String>();
        mParams.put("access_token", token);
        mParams.put("device_id", Utils.getDeviceId(StyleXStyleApplication.appInstance));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the POST body.
        return mParams;
    }

    @Override
    protected void deliverResponse(Boolean response) {
        // A null listener makes a fire-and-forget call. The result is then dropped, but parsing
        // still runs.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        Response<Boolean> result;
        try {
            // The charset comes from the response headers, and Volley's parser falls back to its
            // default charset when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject json = new JSONObject(jsonString);
            // Any other message text gives false as a normal success. A body that is not JSON, or
            // lacks a message, throws and becomes a ParseError for the error listener.
            boolean updated = json.getString("message").equalsIgnoreCase("Updated successfully");
            result = Response.success(updated, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
