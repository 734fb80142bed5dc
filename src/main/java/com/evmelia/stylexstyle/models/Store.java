/*
 * A shop's name and page URL, filled by Gson from the server's store list.
 */
package com.evmelia.stylexstyle.models;

/**
 * A shop offered when an item is added: its name and the URL its page opens at.
 */
public class Store {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
