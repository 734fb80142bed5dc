/*
 * Shows each Post's photo as a centre-cropped square network image, loaded through the
 * application's shared image loader. Tapping an image asks the hosting activity to load a fragment
 * for that post's id and passes isMyProfile along. The list is kept by reference, and list
 * positions serve as item ids.
 */
package com.evmelia.stylexstyle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.custom_views.SquareNetworkImageView;
import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.models.Post;

import java.util.List;

public class PictureOfPostAdapter extends BaseAdapter{
	
	private List<Post> mPosts;
	private BaseCustomActionbarActivity parentActivity;

	public PictureOfPostAdapter(BaseCustomActionbarActivity parentActivity, List<Post> posts) {
		this.parentActivity = parentActivity;
		this.mPosts = posts;
	}
	
	/**
	 * Only this constructor sets isMyProfile. The two-argument form leaves the field at its
	 * initializer value of false.
	 */
	public PictureOfPostAdapter(BaseCustomActionbarActivity parentActivity, List<Post> posts, boolean isMyProfile) {
		this(parentActivity, posts);
		this.isMyProfile  = isMyProfile;
	}
	
	@Override
	public int getCount() {
		return mPosts.size();
	}

	@Override
	public Post getItem(int position) {
		return mPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		SquareNetworkImageView iv;

		if (convertView == null) {
			iv = new SquareNetworkImageView(parentActivity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// This cast relies on every recycled view being a SquareNetworkImageView created by
			// this method, since this method returns no other type.
			iv = (SquareNetworkImageView) convertView;
		}

		iv.setImageUrl(mPosts.get(position).getPhotoUrl(), StyleXStyleApplication.mImageLoader);
		
		View.OnClickListener onImageClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The post is looked up when the click happens, through the captured position, so
				// the listener reads whatever mPosts holds at that index at that moment.
				int postId = getItem(position).getId();
				
				parentActivity.loadFragment(PostAndTagPostsFragment.getInstance(postId, isMyProfile));
			}
		};
		
		iv.setOnClickListener(onImageClick);
		
		return iv;
	}

	/**
	 * The click listener reads this field when it fires, not when the row is bound.
	 */
	private boolean isMyProfile = false;
	
}
