/*
 * Runs the Post A Look flow in one activity that owns a single Post, which the step fragments read
 * through getCurrentPost and replace through updateCurrentPost. onCreate turns off the sliding
 * menu, starts an empty post and then shows the first step. loadHomeFragment can be called again
 * later to restart the flow from that step.
 */
package com.evmelia.stylexstyle;

import android.os.Bundle;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.fragment.TagALookFragment;
import com.evmelia.stylexstyle.models.Post;

/**
 * Hosts the Post A Look steps (TagALookFragment, AddItemUrlFragment, AddItemDescFragment,
 * PostFragment) and holds the post they build together.
 */
public class PostLookActivity extends BaseCustomActionbarActivity {

	private Post mCurrentPost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableSlidingMenu();
		// The post has to exist before loadHomeFragment, because the fragment it shows reads the
		// current post.
		mCurrentPost = new Post();
		loadHomeFragment();
	}

	public Post getCurrentPost() {
		return mCurrentPost;
	}

	public void updateCurrentPost(Post post) {
		mCurrentPost = post;
	}

	/**
	 * Empties the back stack and puts a new TagALookFragment in the container, so it reads the
	 * photo and the items of the current post again. It skips the back stack, so back on it
	 * finishes the activity.
	 */
	public void loadHomeFragment() {
		clearFragmentBackStack();
		mCurrFragment = new TagALookFragment();
		getFragmentManager().beginTransaction().replace(R.id.content_fragment, mCurrFragment).commit();
	}
}
