/*
 * Reports a post as inappropriate with a form POST of the token and post id, and answers with a
 * Boolean. The parameters are fixed in the constructor and returned by getParams whenever Volley
 * builds the body. The result is true only when the reply's message equals "Reported
 * successfully", ignoring case.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportPostRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> listener;
	private static int method = Request.Method.POST; 
	private static String REPORT_POST_URL =  Constants.BASE_URL + "report_inappropriate";
	
	private Map<String, String> mParams;
	
	public ReportPostRequest(int post_id, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {		
    	super(method, REPORT_POST_URL, errorListener);    	        
        this.listener = listener;
        
        mParams = new HashMap<String, String>();
        // logged out it goes as "null", as in the GET requests (Volley cannot encode a null value)
        mParams.put("access_token", String.valueOf(StyleXStyleApplication.accessToken));
        // The id goes as a decimal string, for example 57 becomes "57".
        mParams.put("post_id", String.valueOf(post_id));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError { 
        // The same map is returned on every call, so the body always holds the values captured at
        // construction.
        return mParams;
    }
    
    @Override
    protected void deliverResponse(Boolean result) {
    	listener.onResponse(result);
	}
	
	@Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

		Response<Boolean> parsedResponse;

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject obj = new JSONObject(json);

			// Any other message is delivered as a successful false. A body that isn't JSON or has
			// no message becomes a ParseError.
			if (obj.getString("message").equalsIgnoreCase("Reported successfully")) {
				parsedResponse = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				parsedResponse = Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			parsedResponse = Response.error(new ParseError(e));
		}

		return parsedResponse;
	}
}
