/*
 * An item tagged on a look, filled by Gson from the server JSON or built locally through its
 * setters.
 */
package com.evmelia.stylexstyle.models;

import com.google.gson.annotations.SerializedName;

/**
 * An item tagged on a look: its name, price and shop URL.
 */
public class Item {

	private int id;
	private String name;
	/**
	 * Boxed, so an item the server sent with no price reports null from getPrice. setPrice takes a
	 * primitive and so never stores null.
	 */
	private Double price;
	@SerializedName("item_url")
	private String itemUrl;

	public Item() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}
}
