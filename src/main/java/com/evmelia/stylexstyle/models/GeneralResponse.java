/*
 * A message and an error code the server returns, filled by Gson. A reply without error_code
 * leaves it at 0.
 */
package com.evmelia.stylexstyle.models;

import com.google.gson.annotations.SerializedName;

/**
 * A server reply made of a message and, when the request failed, an error code.
 */
public class GeneralResponse {

	private String message;
	@SerializedName("error_code")
	private int errorCode;

	public String getMessage() {
		return message;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
