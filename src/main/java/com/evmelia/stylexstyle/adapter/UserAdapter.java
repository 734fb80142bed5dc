/*
 * Fills a list with users, each row showing a rounded photo loaded through the shared image loader
 * and the user's name. The adapter uses the view holder pattern: the holder is built once per
 * inflated row, stored as the row's tag, and refilled on each getView. The user's id is written
 * into the holder so a click can tell which user the row stands for.
 */
package com.evmelia.stylexstyle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.custom_views.RoundedImageView;
import com.evmelia.stylexstyle.models.User;

import java.util.ArrayList;

/**
 * One row per user with photo and name. Each row's tag is its UserViewHolder, whose user_id
 * UserListFragment reads on click.
 */
public class UserAdapter extends ArrayAdapter<User> {

	private BaseActivity parentActivity;

	/**
	 * A null list, as the user requests give for an empty body, shows no rows.
	 */
	public UserAdapter(BaseActivity activity, ArrayList<User> users) {
		super(activity, R.layout.list_user_row, users != null ? users : new ArrayList<User>());
		parentActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position);
		UserViewHolder holder;
		// Only new rows pay for the findViewById lookups. Recycled rows get their holder back from
		// the tag set here.
		if (convertView == null) {
			holder = new UserViewHolder();
			convertView = LayoutInflater.from(parentActivity).inflate(R.layout.list_user_row, parent, false);
			holder.ivProfilePhoto = (RoundedImageView) convertView.findViewById(R.id.ivProfilePhoto);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		// The id is rewritten on every bind. A recycled holder would otherwise keep the id of the
		// row it showed before, and a click would open the wrong user.
		holder.user_id = user.getId();
		holder.tvName.setText(user.getName());
		holder.ivProfilePhoto.setImageUrl(user.getProfilePhotoUrl(), StyleXStyleApplication.mImageLoader);
		return convertView;
	}

	/**
	 * Holds a row's views and its user id. It lives exactly as long as the row view that carries
	 * it as a tag.
	 */
	public class UserViewHolder {
		public int user_id;
		RoundedImageView ivProfilePhoto;
		TextView tvName;
	}
}
