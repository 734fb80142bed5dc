/*
 * Shortens a long URL through a public URL-shortening API. The constructor percent-encodes the
 * long URL into a GET query next to an access token. parseNetworkResponse reads data.url from the
 * JSON reply, so the listener receives only the short link, not the raw body. Charset and JSON
 * failures become ParseErrors for the error listener.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShortURL extends StringRequest {
    /**
     * StringRequest keeps its own listener as well; this copy is the one the overriding
     * deliverResponse calls.
     */
    private final Response.Listener<String> listener;

    /**
     * The first %s is the access token and the second is the already-encoded long URL.
     */
    private static String URL = "https://api-ssl.bitly.com/v3/shorten?access_token=%s&longUrl=%s";
    private static int method = Request.Method.GET;

    public GetShortURL(String longURL, Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(method, String.format(URL, "YOUR_BITLY_ACCESS_TOKEN", URLEncoder.encode(longURL)), listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(json);
            // Both the "data" object and its "url" string must be present. If either is missing, a
            // JSONException is thrown and delivered as a ParseError.
            String shortURL = jsonObject.getJSONObject("data").getString("url");
            result = Response.success(shortURL,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
