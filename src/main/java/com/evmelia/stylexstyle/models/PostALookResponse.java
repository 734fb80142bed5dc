/*
 * The server's reply to posting a look, with the created post. Gson fills the message and the
 * post.
 */
package com.evmelia.stylexstyle.models;

/**
 * The server's reply to a new look: its message and the post it made. success is set by the
 * request from the message.
 */
public class PostALookResponse {

	private String message;
	/**
	 * False until the request calls setSuccess after checking the message.
	 */
	private boolean success;
	private Post post;

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Post getPost() {
		return post;
	}
}
