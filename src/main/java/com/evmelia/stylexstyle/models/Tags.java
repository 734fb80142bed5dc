/*
 * A hashtag holding just its name text, which can be changed after it is built.
 */
package com.evmelia.stylexstyle.models;

/**
 * A hashtag, as the tag list and the searches use it.
 */
public class Tags {

	private String name;

	public Tags(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
