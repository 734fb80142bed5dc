/*
 * Sends an authenticated DELETE for one post and hands the server's reply, parsed by Gson into a
 * GeneralResponse, to the listener. The post id and the current access token both go in the URL,
 * and no body is sent.
 */
package com.evmelia.stylexstyle.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.models.GeneralResponse;
import com.evmelia.stylexstyle.utils.Constants;

public class DeleteMyPostRequest extends Request<GeneralResponse> {
	
    private final Response.Listener<GeneralResponse> mListener;

    private static int METHOD = Request.Method.DELETE;
    private static String DELETE_POST = Constants.BASE_URL + "posts/%s?access_token=%s";

    public DeleteMyPostRequest(int post_id,
                                  Response.Listener<GeneralResponse> listener,
                                  Response.ErrorListener errorListener)
    {
        // Both values fill %s slots in order, so post 7 gives posts/7?access_token= followed by
        // the token, which is read from StyleXStyleApplication when the request is built, not when
        // it is sent.
        super(METHOD, String.format(DELETE_POST, post_id, StyleXStyleApplication.accessToken) , errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(GeneralResponse result) {
        mListener.onResponse(result);
    }

    @Override
    protected Response<GeneralResponse> parseNetworkResponse(NetworkResponse response) {
    	Response<GeneralResponse> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            Gson gson = new Gson();
            GeneralResponse generalResponse = gson.fromJson(jsonString, GeneralResponse.class);
            result = Response.success(generalResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Every exception, Gson or charset, is caught here and reported as a ParseError, so
            // the error listener gets all parse failures.
            result = Response.error(new ParseError(e));
        }

        return result;
    }


}
