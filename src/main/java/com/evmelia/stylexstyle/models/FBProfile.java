/*
 * The id and access token the server returns for a Facebook login, filled by Gson from the JSON.
 */
package com.evmelia.stylexstyle.models;

import com.google.gson.annotations.SerializedName;

/**
 * The session the server gives for a Facebook login.
 */
public class FBProfile {

	private int id;
	@SerializedName("access_token")
	private String accessToken;

	public int getId() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
