/*
 * A comment on a post, read from the server JSON through the Gson names and passed between
 * components as a Parcelable. The local constructor stamps the current user and the time now.
 * Unparcelling reuses that constructor and then overwrites both with the parcelled values.
 */
package com.evmelia.stylexstyle.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evmelia.stylexstyle.StyleXStyleApplication;

/**
 * A comment on a post. postedAt is in seconds.
 */
public class Comment implements Parcelable {

	private String content;
	@SerializedName("comment_from")
	private User commentFrom;
	@SerializedName("posted_at")
	private long postedAt;

	/**
	 * The current user's comment, made now.
	 */
	public Comment(String content) {
		this.content = content;
		this.commentFrom = StyleXStyleApplication.currentUser;
		// Milliseconds cut down to whole seconds, so 123456 ms becomes 123.
		this.postedAt = System.currentTimeMillis() / 1000L;
	}

	public String getContent() {
		return content;
	}

	public User getCommentFrom() {
		return commentFrom;
	}

	public long getPostedAt() {
		return postedAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel exactly, since a
		// Parcel has no field names.
		dest.writeString(content);
		dest.writeParcelable(commentFrom, flags);
		dest.writeLong(postedAt);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel source) {
			// The constructor sets the current user and time first; the two lines after it must
			// stay to put back the parcelled values.
			Comment comment = new Comment(source.readString());
			comment.commentFrom = source.readParcelable(User.class.getClassLoader());
			comment.postedAt = source.readLong();
			return comment;
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
