/*
 * A user as the server sends it, filled by Gson. Only id, name, photo URL, followed state and
 * follower count go into a Parcel. A User rebuilt from a Parcel has null posts.
 */
package com.evmelia.stylexstyle.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user as the server sends it. Parcelable because it travels inside Comment; the posts are not
 * parcelled.
 */
public class User implements Parcelable {

	private int id;
	private String name;
	@SerializedName("profile_photo_url")
	private String profilePhotoUrl;
	/**
	 * Null both when the server leaves it out and after unparcelling. Callers must check it, as
	 * UserProfileFragment does.
	 */
	private List<Post> posts;
	@SerializedName("is_followed")
	private boolean isFollowed;
	@SerializedName("total_followers")
	private int totalFollowers;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfilePhotoUrl() {
		return profilePhotoUrl;
	}

	public List<Post> getPosts() {
		return posts;
	}

	public boolean getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(boolean isFollowed) {
		// The followed state and follower count have setters so a follow action can update the
		// screen without a new fetch.
		this.isFollowed = isFollowed;
	}

	public int getTotalFollowers() {
		return totalFollowers;
	}

	public void setTotalFollowers(int totalFollowers) {
		this.totalFollowers = totalFollowers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel one for one.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(profilePhotoUrl);
		// Stored as 1 or 0. Reading treats only 1 as true.
		dest.writeInt(isFollowed ? 1 : 0);
		dest.writeInt(totalFollowers);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			// The class declares no constructor, so the default one is used here and the posts
			// stay null.
			User user = new User();
			user.id = source.readInt();
			user.name = source.readString();
			user.profilePhotoUrl = source.readString();
			user.isFollowed = source.readInt() == 1;
			user.totalFollowers = source.readInt();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
