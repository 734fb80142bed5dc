/*
 * Fetches one page of posts matching a keyword and parses the JSON array reply into a list of
 * Post. Every parameter travels in the GET URL, which the constructor formats.
 * parseNetworkResponse decodes the bytes with the charset from the response headers and hands them
 * to Gson. deliverResponse passes the list to the listener, and getHeaders asks for JSON.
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
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PostSearchRequest extends JsonRequest<ArrayList<Post>> {

	private final Response.Listener<ArrayList<Post>> listener;

	private static int method = Request.Method.GET;
	/**
	 * The three %s slots are filled in order: token, keyword, then page.
	 */
	private static String POSTS_SEARCH_URL = Constants.BASE_URL + "posts_search?access_token=%s&keyword=%s&page=%s";

	public PostSearchRequest(String keyword, int page, Response.ErrorListener errorListener, Response.Listener<ArrayList<Post>> listener) {
		// Only the keyword is URL-encoded, with the platform default charset. For example, keyword
		// "red dress" and page 2 give keyword=red+dress&page=2. A null keyword throws
		// NullPointerException here, and a null token is written as "null".
		super(method, String.format(POSTS_SEARCH_URL, StyleXStyleApplication.accessToken, URLEncoder.encode(keyword), page), null, listener, errorListener);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(ArrayList<Post> response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<ArrayList<Post>> parseNetworkResponse(NetworkResponse response) {

		Response<ArrayList<Post>> parsedResponse;
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson builds an ArrayList for a Collection type, which lets the result be assigned to
			// ArrayList<Post>.
			Type collectionType = new TypeToken<Collection<Post>>() {}.getType();
			Gson gson = new Gson();
			// An empty body makes Gson return null, which is delivered as a successful null list.
			ArrayList<Post> listPost = gson.fromJson(json, collectionType);
			parsedResponse = Response.success(listPost, HttpHeaderParser.parseCacheHeaders(response));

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
