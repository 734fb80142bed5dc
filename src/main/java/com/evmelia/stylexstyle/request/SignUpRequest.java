/*
 * Registers a new user by POSTing form fields taken from a UserInfo, and on success stores the
 * session it gets back. The constructor copies the fields into mParams, which Volley form-encodes
 * through getParams. On the message "Register Successfully", parseNetworkResponse saves the
 * returned token and user id through Utils with the given context. It then sets the shared
 * StyleXStyleApplication.accessToken that other requests read, and asks for a push info update.
 * Other messages give false, and unreadable replies give a ParseError.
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
import com.evmelia.stylexstyle.models.UserInfo;
import com.evmelia.stylexstyle.utils.Constants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpRequest extends Request<Boolean>{

	private final Response.Listener<Boolean> listener;
	
	private  static String SIGNUP_URL = Constants.BASE_URL + "user/register";
	
	private Map<String, String> mParams;
	
	private static int method = Request.Method.POST; 
	
	/**
	 * Kept only for the Utils calls made while parsing a successful reply.
	 */
	Context mContext;
	
    public SignUpRequest(Context context, UserInfo newUser, Response.Listener<Boolean> listener, Response.ErrorListener errorListener)  {    	
    	super(method, SIGNUP_URL, errorListener);
    	
    	mContext = context;
    	        
        this.listener = listener;
        
        mParams = new HashMap<String, String>();
        mParams.put("email", newUser.getEmail());
        mParams.put("password", newUser.getPassword());
        mParams.put("password_confirmation", newUser.getPasswordConfirm());
        mParams.put("givenName", newUser.getFirstName());
        mParams.put("familyName", newUser.getLastName());
        // A null gender throws NullPointerException here, before the request can be queued.
        mParams.put("gender", newUser.getGender().toString());
        mParams.put("dob", newUser.getDob());
        // no country goes as an empty value (Volley cannot encode a null value)
        mParams.put("country", newUser.getCountry() != null ? newUser.getCountry() : "");
        mParams.put("occupation", newUser.getOccupation());
        mParams.put("role", newUser.getRole());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError { 
        return mParams;
    }
    
    @Override
    protected void deliverResponse(Boolean result) {
    	listener.onResponse(result);
	}
	
	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		Response<Boolean> parsedResponse;		
        try 
        {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));            
            
            JSONObject obj = new JSONObject(json);        	
            if (obj.getString("message").equalsIgnoreCase("Register Successfully"))
	        {
            	// The reply must hold data.access_token and data.id. If access_token is missing,
            	// nothing is stored. If only id is missing, the token saved on the line before
            	// stays stored, yet the result is a ParseError.
            	JSONObject info = obj.getJSONObject("data");
            	Utils.setAccessToken(mContext, info.getString("access_token"));
            	Utils.setUserId(mContext, info.getInt("id"));
            	// Set after the stored copy, so requests built from now on read the new token from
            	// this static field.
            	StyleXStyleApplication.accessToken = info.getString("access_token"); 
            	// Runs inside parseNetworkResponse, on Volley's worker thread rather than the main
            	// thread.
            	Utils.requestUpdatePushInfo(StyleXStyleApplication.appInstance, StyleXStyleApplication.accessToken);
            	parsedResponse = Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
	        }
	        else
	        {
	        	parsedResponse = Response.success(false, HttpHeaderParser.parseCacheHeaders(response));
	        }
            
        } catch (Exception e) {
        	 parsedResponse = Response.error(new ParseError(e));
        }
     	
        return parsedResponse;
	}
}
