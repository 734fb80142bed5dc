/*
 * Searches users by keyword with a GET whose parameters travel in the URL, and parses the JSON
 * array reply into a list of User. The constructor formats the URL. parseNetworkResponse decodes
 * the bytes with the charset from the response headers and hands them to Gson. deliverResponse
 * passes the list to the listener, and getHeaders asks for JSON.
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
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserSearchRequest extends JsonRequest<ArrayList<User>> {

	private final Response.Listener<ArrayList<User>> listener;

	private static int method = Request.Method.GET;
	/**
	 * The first %s takes the token and the second takes the keyword. The parameter name here is
	 * keywords, in the plural.
	 */
	private static String USER_SEARCH_URL = Constants.BASE_URL + "user/search?access_token=%s&keywords=%s";

	public UserSearchRequest(String keyword, Response.ErrorListener errorListener, Response.Listener<ArrayList<User>> listener) {
		// Only the keyword is URL-encoded, with the platform default charset, for example "anna b"
		// gives keywords=anna+b. A null keyword throws NullPointerException here, and a null token
		// is written as "null".
		super(method, String.format(USER_SEARCH_URL, StyleXStyleApplication.accessToken, URLEncoder.encode(keyword)), null, listener, errorListener);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(ArrayList<User> response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<ArrayList<User>> parseNetworkResponse(NetworkResponse response) {

		Response<ArrayList<User>> parsedResponse;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson builds an ArrayList for a Collection type, which lets the result be assigned to
			// ArrayList<User>.
			Type collectionType = new TypeToken<Collection<User>>(){}.getType();
			Gson gson = new Gson();
			// An empty body makes Gson return null, which is delivered as a successful null list.
			ArrayList<User> listUser = gson.fromJson(json, collectionType);
			parsedResponse = Response.success(listUser, HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			// Encoding and syntax failures both reach the error listener as a ParseError.
			parsedResponse = Response.error(new ParseError(e));			
		} catch (JsonSyntaxException e) {
			parsedResponse = Response.error(new ParseError(e));
		}
		return parsedResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMap = super.getHeaders();

		// Volley's base getHeaders returns an immutable empty map, so a mutable copy is made
		// before the Accept header is added.
		if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
			headerMap = new HashMap<String, String>();
		}
		headerMap.put("Accept", "application/json");

		return headerMap;
	}

}
