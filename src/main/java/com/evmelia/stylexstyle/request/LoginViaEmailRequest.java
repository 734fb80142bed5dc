/*
 * Logs in with email and password and records the new session. The constructor puts both
 * credentials into form parameters that Volley sends as the POST body. On the expected
 * confirmation message, parseNetworkResponse stores the access token and user id through Utils,
 * updates the static token and requests a push-info update, all on Volley's worker thread. It then
 * delivers true; any other message delivers false, and unreadable replies become ParseErrors.
 */
package com.evmelia.stylexstyle.request;

import android.content.Context;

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

public class LoginViaEmailRequest extends Request<Boolean> {

    private Map<String, String> mParams;
    /**
     * Held so parsing can persist the token and user id after a successful login.
     */
    Context mContext;
    private final Response.Listener<Boolean> listener;

    private static int method = Request.Method.POST;
    private static String LOGIN_BY_EMAIL_URL = Constants.BASE_URL + "user/login_by_email";

    public LoginViaEmailRequest(Context context, String email, String password, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(method, LOGIN_BY_EMAIL_URL, errorListener);
        mContext = context;
        this.listener = listener;
        mParams = new HashMap<>();
        mParams.put("email", email);
        // Sent as plain form fields in the POST body, not in the URL.
        mParams.put("password", password);
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(Boolean result) {
        listener.onResponse(result);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

        Response<Boolean> result = null;

        try {

            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(json);
            // Only an exact, case-insensitive match counts as a login; on any other text nothing
            // is stored.
            if (obj.getString("message").equalsIgnoreCase("Login successfully")) {
                obj = obj.getJSONObject("data");
                // The steps run in order, so if "id" is missing, getInt throws after the token has
                // already been stored, and the caller still receives a ParseError.
                Utils.setAccessToken(mContext, obj.getString("access_token"));
                Utils.setUserId(mContext, obj.getInt("id"));
                // Requests constructed after this point read the new token into their URLs or form
                // parameters.
                StyleXStyleApplication.accessToken = obj.getString("access_token");
                // This runs before the listener is called, with the token just received.
                Utils.requestUpdatePushInfo(StyleXStyleApplication.appInstance, StyleXStyleApplication.accessToken);
                result = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));

            } else {

                // A different message means the login was refused; false is delivered and no
                // stored value changes.
                result = Response.success(false,
                        HttpHeaderParser.parseCacheHeaders(response));

            }

        } catch (Exception e) {

            // Catches every failure in parsing or storing, including a missing "data" object.
            result = Response.error(new ParseError(e));
        }

        return result;
    }


}
