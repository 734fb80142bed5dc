/*
 * Binds a list of Comment items to comment_row views that show the author's name, the comment text
 * and how long ago it was posted. Each new row caches its three TextViews in a CommentHolder kept
 * as the view's tag, so a recycled row reuses them. Tapping the author's name asks the hosting
 * activity to load that author's profile fragment.
 */
package com.evmelia.stylexstyle.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.evmelia.stylexstyle.models.Comment;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment>{

	private BaseCustomActionbarActivity parentActivity;
	public CommentsAdapter(BaseCustomActionbarActivity activity, List<Comment> comments) {
		super(activity, R.layout.comment_row, comments);
		parentActivity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = getItem(position);
		// A fresh row looks up its TextViews once and stores the holder as its tag, so a recycled
		// convertView skips the findViewById calls and reads the holder back.
		CommentHolder holder = null;
		if (convertView == null) {
			holder = new CommentHolder();
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.comment_row, null);
			holder.tvCommentUser = (TextView)convertView.findViewById(R.id.tvCommentUser);
			holder.tvCommentTime = (TextView)convertView.findViewById(R.id.tvCommentTime);
			holder.tvCommentContent = (TextView)convertView.findViewById(R.id.tvComment);
			
			convertView.setTag(holder);
		}else{
			holder = (CommentHolder) convertView.getTag();
		}
		
		holder.tvCommentUser.setText(comment.getCommentFrom().getName());
		// A new listener is set on every bind and replaces the one from the row's previous
		// comment, so a recycled row opens the profile of the comment it now shows.
		holder.tvCommentUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.loadFragment(UserProfileFragment.getInstance(comment.getCommentFrom().getId(), false));
			}
		});
		holder.tvCommentContent.setText(comment.getContent());
		// getPostedAt is multiplied by 1000, so it is read as seconds: 1,700,000,000 becomes
		// 1,700,000,000,000 ms. It is then compared with the current time, using abbreviated
		// wording at one-second resolution.
		holder.tvCommentTime.setText(DateUtils.getRelativeTimeSpanString(comment.getPostedAt()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		holder.tvCommentTime.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	public class CommentHolder{
		TextView tvCommentUser;
		TextView tvCommentContent;
		TextView tvCommentTime;
	}
}
