/*
 * Records a click on an item with a form POST of the token and item id, and answers with a
 * Boolean. The constructor builds the parameters once, and Volley reads them through getParams
 * each time it builds the body. The result is true only when the reply's message equals "success",
 * ignoring case.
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

	public class UpdateItemClickCountRequest extends Request<Boolean> {

		private final Response.Listener<Boolean> listener;
		private static int method = Request.Method.POST; 
		/**
		 * The id and token go in the form body, not in this URL.
		 */
		private static String ITEM_CLICK_URL =  Constants.BASE_URL + "item_click"; 
		
		private Map<String, String> mParams;

		public UpdateItemClickCountRequest(int item_id, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {		
	    	super(method, ITEM_CLICK_URL, errorListener);    	        
	        this.listener = listener;
	        
	        mParams = new HashMap<String, String>();
	        // The access token is read at construction; logged out it goes as "null", as in the GET
	        // requests (Volley cannot encode a null value). The item id is sent as a decimal string.
	        mParams.put("access_token", String.valueOf(StyleXStyleApplication.accessToken));
	        mParams.put("item_id", String.valueOf(item_id));
	    }

	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError { 
	        // The same map is returned on every call, so a retry sends the values captured at
	        // construction.
	        return mParams;
	    }
	    
	    @Override
	    protected void deliverResponse(Boolean result) {
	    	// Receives the Boolean that parseNetworkResponse produced, and is never called for a
	    	// ParseError.
	    	listener.onResponse(result);
		}
		
		@Override
		protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {

			Response<Boolean> parsedResponse;

			try {
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				JSONObject obj = new JSONObject(json);

				// Any other message is delivered as a successful false, not as an error. A body
				// that isn't JSON or has no message becomes a ParseError.
				if (obj.getString("message").equalsIgnoreCase("success")) {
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
