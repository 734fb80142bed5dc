/*
 * Uploads a new look as a multipart POST to the posts endpoint and turns the JSON reply into a
 * PostALookResponse. The constructor builds the multipart entity once and keeps it. Volley later
 * calls getBodyContentType and getBody, and both read that same entity, so the boundary named in
 * the content type matches the one in the body. parseNetworkResponse marks the response successful
 * only when its message equals "Posted successfully", ignoring case. deliverResponse hands the
 * result to the listener, and every request asks for JSON through an Accept header.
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
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.models.Item;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.PostALookResponse;
import com.evmelia.stylexstyle.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PostALookRequest extends JsonRequest<PostALookResponse> {

	private final Response.Listener<PostALookResponse> listener;
	private static int method = Request.Method.POST;
	private static String POST_A_LOOK =  Constants.BASE_URL + "posts";
	/**
	 * Built in the constructor and read by both getBodyContentType and getBody; replacing it
	 * between those calls would give a boundary that no longer matches the body.
	 */
	private MultipartEntity entity;
	
	private static Charset UTF8 = Charset.forName("UTF-8");
	
	public PostALookRequest(Post post, Response.Listener<PostALookResponse> listener, Response.ErrorListener errorListener)  {		
    	// The body passed to JsonRequest is null because getBody is overridden to write the
    	// multipart entity instead.
    	super(method, POST_A_LOOK, null, listener, errorListener);
        
        this.listener = listener;        
        entity = buildMultipartEntity(post);
    }
	
	/**
	 * Adds the token, the caption in UTF-8 and the photo file at getPhotoUrl as image/jpeg, then
	 * three parts for each item, indexed from 0. For example, two items give the three base parts
	 * plus six item parts, from post[items_attributes[0][name]] to
	 * post[items_attributes[1][item_url]]. A null item list adds no item parts. On
	 * UnsupportedEncodingException the trace is printed and the entity returns with only the parts
	 * added before the failure.
	 */
	private MultipartEntity buildMultipartEntity(Post post) {
		MultipartEntity multipartEntity = new MultipartEntity();
		
		try {
			multipartEntity.addPart("access_token", new StringBody(StyleXStyleApplication.accessToken));
			multipartEntity.addPart("post[caption]", new StringBody(post.getCaption(), UTF8));
			multipartEntity.addPart("post[photo]", new FileBody(new File(post.getPhotoUrl()), "image/jpeg"));
			List<Item> items = post.getItems();
			if(items != null){
				int nItems = items.size(); 
				for (int i = 0; i < nItems; i++) {
					Item item = items.get(i);
					// Locale.US keeps the index in ASCII digits whatever the device locale is.
					multipartEntity.addPart(String.format(Locale.US, "post[items_attributes[%d][name]]", i), new StringBody(item.getName(), UTF8));
					multipartEntity.addPart(String.format(Locale.US, "post[items_attributes[%d][price]]", i), new StringBody(item.getPrice().toString()));
					multipartEntity.addPart(String.format(Locale.US, "post[items_attributes[%d][item_url]]", i), new StringBody(item.getItemUrl(), UTF8));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return multipartEntity;
	}

	@Override
    protected void deliverResponse(PostALookResponse response) {
		listener.onResponse(response);
	}

	@Override
    protected Response<PostALookResponse> parseNetworkResponse(NetworkResponse response) {

		Response<PostALookResponse> parsedResponse;		
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));            
            
            Gson gson = new Gson();
            PostALookResponse newPost = gson.fromJson(json, PostALookResponse.class);
            // A body without a message, or an empty body for which Gson returns null, throws
            // NullPointerException here, and the catch below turns it into a ParseError.
            boolean success = newPost.getMessage().equalsIgnoreCase("Posted successfully");
            newPost.setSuccess(success); 
            parsedResponse = Response.success(newPost, HttpHeaderParser.parseCacheHeaders(response));
           
        } catch (Exception e) {
        	 parsedResponse = Response.error(new ParseError(e));
        }
     	
        return parsedResponse;
    }
	
	@Override
    public String getBodyContentType() {		
        // This value includes the boundary that the entity generated.
        return entity.getContentType().getValue();
    }

	@Override
    public byte[] getBody() { 
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// On IOException the trace is printed and the body is whatever bytes were written
			// before the failure, possibly none.
			entity.writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
        byte[] multipartBody = bos.toByteArray();       
        return multipartBody;
    }
	
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = super.getHeaders();

        // Volley's base getHeaders returns the immutable Collections.emptyMap(), so a fresh
        // HashMap is needed before put can succeed.
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
        	headerMap = new HashMap<String, String>();
        }
        headerMap.put("Accept", "application/json");

        return headerMap;
    }
}
