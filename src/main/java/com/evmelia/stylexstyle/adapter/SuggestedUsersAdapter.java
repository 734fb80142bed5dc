/*
 * Fills each row of a user list with name, profile photo, follower count, up to three post
 * thumbnails and a follow button, reusing row views through a holder kept in the view's tag. Taps
 * on the name, photo or thumbnails open a profile or post fragment only when type is 801 and the
 * activity is a BaseActivity. The follow button either sends the user to login, or queues a follow
 * or unfollow request and flips the user's follow state and count locally. setupFollowed then
 * redraws the button and the count.
 */
package com.evmelia.stylexstyle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.LoginActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.custom_views.RoundedImageView;
import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.FollowUserRequest;
import com.evmelia.stylexstyle.request.UnfollowUserRequest;

import java.util.List;

@SuppressLint({"InflateParams", "NewApi"})
public class SuggestedUsersAdapter extends ArrayAdapter<User> {

	Activity mActivity;
	// Compared with 801 in both click listeners; any other value makes those taps do nothing.
	int type;
	
	public SuggestedUsersAdapter(Activity activity, List<User> suggestedUsers, int type) {
		
		super(activity, R.layout.list_suggested_users, suggestedUsers);
		
		mActivity = activity;
		this.type = type;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final User user = getItem(position);	
		
		// This new holder is used only when a row is inflated; a recycled row swaps it for the one
		// stored in its tag.
		SuggestedUsersHolder holder = new SuggestedUsersHolder();
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_suggested_users, null);
			
			holder.btFollow = (Button) convertView.findViewById(R.id.btFollow);
			
			holder.ivPosts[0] = (NetworkImageView) convertView.findViewById(R.id.ivPost1);
			holder.ivPosts[1] = (NetworkImageView) convertView.findViewById(R.id.ivPost2);
			holder.ivPosts[2] = (NetworkImageView) convertView.findViewById(R.id.ivPost3);
			holder.ivProfilePhoto = (RoundedImageView) convertView.findViewById(R.id.ivProfilePhoto);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvFollowers = (TextView) convertView.findViewById(R.id.tvFollowers);
		
			// Keeping the holder in the tag lets later binds of a recycled row skip the
			// findViewById lookups.
			convertView.setTag(holder);
		}
		else {

			holder = (SuggestedUsersHolder) convertView.getTag();
		}
		
		holder.userId = user.getId();
		holder.tvName.setText(user.getName());
		holder.ivProfilePhoto.setImageUrl(user.getProfilePhotoUrl(), StyleXStyleApplication.mImageLoader);
		
		holder.tvName.setTag(user.getId());
		holder.tvName.setOnClickListener(mShowProfileListener);
		
		holder.ivProfilePhoto.setTag(user.getId());
		holder.ivProfilePhoto.setOnClickListener(mShowProfileListener);
		
		// A recycled row may still carry post listeners from a user with more posts, so all are
		// cleared first and only filled slots get one back.
		for(NetworkImageView miv : holder.ivPosts)
			miv.setOnClickListener(null);
			
		// and set onclick listener for each post ImageView
		List<Post> posts = user.getPosts();
		// With five posts count is 3, so only three are bound; with one post only slot 0 is bound,
		// and the visibility loop below hides slots 1 and 2.
		int count = Math.min(holder.ivPosts.length, posts.size());
		for(int i=0; i<count; i++) {
			
			Post p = posts.get(i);
			
			NetworkImageView iv = holder.ivPosts[i];
			
			iv.setTag(p);
			iv.setImageUrl(p.getPhotoUrl(), StyleXStyleApplication.mImageLoader);
			
			iv.setOnClickListener(mViewSinglePostListener);
		}
		
		// Unfilled slots keep whatever image they last had, so they are made INVISIBLE, which
		// hides stale thumbnails while keeping their space in the row.
		if(holder.ivPosts != null)
			for(int i=0; i<holder.ivPosts.length; i++)
				holder.ivPosts[i].setVisibility(i < posts.size() ? View.VISIBLE : View.INVISIBLE);
		
		// handleFollowClick reads this holder back from the clicked view's tag to redraw the row.
		holder.btFollow.setTag(holder);
		setupFollowed(holder, user);
		
		holder.btFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This listener and mErrorListener both ignore the result, so the local state set
				// by handleFollowClick stays whatever the server answers.
				Response.Listener<Boolean> responeListener = new Response.Listener<Boolean>() {

					@Override
					public void onResponse(Boolean result) {}
				};
				
				// Without an access token no request is sent and the local follow state is left
				// alone; the user id goes to LoginActivity in the pending_follow_user extra with
				// request code 517.
				if(StyleXStyleApplication.accessToken == null) {
					
					Intent loginIntent = new Intent(mActivity, LoginActivity.class);
					loginIntent.putExtra("pending_follow_user", user.getId());
					mActivity.startActivityForResult(loginIntent, 517);
				}
				else {
					
					// The request is chosen from the state before the click; handleFollowClick
					// runs after it, so the flip comes second.
					if(user.getIsFollowed()) {
						
						UnfollowUserRequest request = new UnfollowUserRequest(user.getId(), responeListener, mErrorListener);
						StyleXStyleApplication.mRequestQueue.add(request);
					}
					else {
						
						FollowUserRequest request = new FollowUserRequest(user.getId(), responeListener, mErrorListener);
						StyleXStyleApplication.mRequestQueue.add(request);
					}
					
					handleFollowClick(user, v);
				}
			}
		});
		
		return convertView;
	}

	// The count is adjusted from the old flag before the flag is flipped. For example, 10
	// followers while not followed becomes 11 and followed; flipping first would move the count
	// the wrong way.
	private void handleFollowClick(User user, View v) {

		if(user.getIsFollowed())
			user.setTotalFollowers(user.getTotalFollowers() - 1);
		else
			user.setTotalFollowers(user.getTotalFollowers() + 1);
		
		user.setIsFollowed(!user.getIsFollowed());

		setupFollowed((SuggestedUsersHolder) v.getTag(), user);
	}
	
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {}
	};

	// Button text and selected state follow the user's flag. The count line is the total, a space
	// and the followers string.
	@SuppressLint("NewApi")
	private void setupFollowed(SuggestedUsersHolder holder, User user) {
		
		if(!user.getIsFollowed()) {
			
			holder.btFollow.setText(R.string.follow);
			holder.btFollow.setSelected(false);
		}
		else {
			
			holder.btFollow.setText(R.string.following);
			holder.btFollow.setSelected(true);
		}
			
		holder.tvFollowers.setText(String.valueOf(user.getTotalFollowers()) + " " + mActivity.getString(R.string.followers));
	}
	
	// Holds one row's views; ivPosts has three slots, matching the three post image ids looked up
	// in getView.
	public class SuggestedUsersHolder {
		
		public int userId;
		public Button btFollow;
	    public RoundedImageView ivProfilePhoto;
		public TextView tvName, tvFollowers;
		public NetworkImageView[] ivPosts = new NetworkImageView[3];
	}
	
	// show profile onclick listener
	private View.OnClickListener mShowProfileListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(type == 801 && mActivity instanceof BaseActivity) {

				// This is the Integer user id that getView set as the tag on the name and the
				// photo.
				int userId = (Integer) v.getTag();
				((BaseActivity) mActivity).loadFragment(UserProfileFragment.getInstance(userId, false));
			}
		}
	};
	
	// single post onclick listener
	private View.OnClickListener mViewSinglePostListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(type == 801 && mActivity instanceof BaseActivity) {
				
				// The tag is the Post that getView set on this thumbnail; its id selects the post
				// to show.
				Post p = (Post) v.getTag();
				((BaseActivity) mActivity).loadFragment(PostAndTagPostsFragment.getInstance(100, p.getId(), null));
			}
		}
	};
}
