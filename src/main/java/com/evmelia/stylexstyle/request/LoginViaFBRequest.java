/*
 * Exchanges a Facebook access token for an app session. The constructor sends the Facebook token
 * as a form parameter in a POST. parseNetworkResponse maps the reply's "data" object onto
 * FBProfile with Gson and, still on the worker thread, asks for a push-info update with the new
 * token. deliverResponse then stores the access token and user id and sets the static token before
 * calling the listener, so the listener already sees the logged-in state. Failures become
 * ParseErrors, and then nothing is stored.
 */
package com.evmelia.stylexstyle.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.models.FBProfile;
import com.evmelia.stylexstyle.utils.Constants;
import com.evmelia.stylexstyle.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViaFBRequest extends Request<FBProfile> {

    private Map<String, String> mParams;
    /**
     * Used only in deliverResponse to persist the session values.
     */
    Context mContext;
    private final Response.Listener<FBProfile> listener;

    private static int method = Request.Method.POST;
    private static String LOGIN_URL = Constants.BASE_URL + "user/login";

    public LoginViaFBRequest(Context context, String fbToken, Response.Listener<FBProfile> listener, Response.ErrorListener errorListener) {
        super(method, LOGIN_URL, errorListener);
        mContext = context;
        this.listener = listener;
        mParams = new HashMap<>();
        // Volley's getBody form-encodes this single field as the request body.
        mParams.put("facebook_access_token", fbToken);
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(FBProfile response) {
        // Storing happens before listener.onResponse, so requests the listener builds right away
        // pick up the new token.
        Utils.setAccessToken(mContext, response.getAccessToken());
        Utils.setUserId(mContext, response.getId());
        StyleXStyleApplication.accessToken = response.getAccessToken();
        listener.onResponse(response);
    }

    @Override
    protected Response<FBProfile> parseNetworkResponse(NetworkResponse response) {
        Response<FBProfile> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The reply must be an object holding a "data" object; otherwise a JSONException is
            // thrown and delivered as a ParseError.
            JSONObject object = new JSONObject(json).getJSONObject("data");
            String stringToParse = object.toString();

            Gson gson = new Gson();
            // Keys inside "data" fill matching FBProfile fields, and keys with no matching field
            // are ignored.
            FBProfile fbProfile = gson.fromJson(stringToParse, FBProfile.class);
            // This runs during parsing, before deliverResponse has stored the token on the device.
            Utils.requestUpdatePushInfo(StyleXStyleApplication.appInstance, fbProfile.getAccessToken());
            result = Response.success(fbProfile,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
