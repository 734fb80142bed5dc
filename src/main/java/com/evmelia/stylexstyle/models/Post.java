/*
 * A look, filled by Gson from the server JSON or built up step by step while a new one is posted.
 * The fields without setters (id, author, page URL, date) come only from the server, so a locally
 * built post keeps their defaults.
 */
package com.evmelia.stylexstyle.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A look. While posting, photoUrl is the local path of the photo. publishedDate is in seconds.
 */
public class Post {

	private int id;
	private String caption;
	@SerializedName("photo_url")
	private String photoUrl;
	/**
	 * Its setter and the counter setters below let a screen change like state locally without a
	 * new fetch. Nothing here keeps the counts in step with the lists.
	 */
	@SerializedName("is_liked")
	private boolean liked;
	private List<Item> items;
	/**
	 * A count sent by the server, separate from the likers list, which may hold fewer users than
	 * this number.
	 */
	@SerializedName("total_likers")
	private int totalLikers;
	private List<User> likers;
	@SerializedName("post_from")
	private User postFrom;
	@SerializedName("stylexstyle_url")
	private String stylexstyleURL;
	/**
	 * Like total_likers, a server count that is not derived from the size of comments.
	 */
	@SerializedName("total_comments")
	private int totalComments;
	private List<Comment> comments;
	/**
	 * Seconds, as the class notes; it stays 0 on a post that has not come back from the server.
	 */
	@SerializedName("published_date")
	private long publishedDate;

	public int getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public int getTotalLikers() {
		return totalLikers;
	}

	public void setTotalLikers(int totalLikers) {
		this.totalLikers = totalLikers;
	}

	public List<User> getLikers() {
		return likers;
	}

	public void setLikers(List<User> likers) {
		this.likers = likers;
	}

	public User getPostFrom() {
		return postFrom;
	}

	public String getStylexstyleURL() {
		return stylexstyleURL;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public long getPublishedDate() {
		return publishedDate;
	}
}
