/*
 * Hosts a CommentFragment for one post, built from the edit mode, post id and caption in the
 * Intent. It reports the fragment's latest comments back when the user leaves. Edit mode 2 opens
 * with the keyboard visible and any other mode hides it. The mode defaults to 1 and the post id to
 * -1 when absent. The first fragment is placed without a back-stack entry, while fragments loaded
 * later through the public loadFragment are pushed onto the back stack.
 */
package com.evmelia.stylexstyle;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.fragment.CommentFragment;

public class CommentActivity extends BaseCustomActionbarActivity {
	public static final String EXTRA_EDIT_COMMENT_MODE = "com.sxs.comment.extra.EDIT_COMMENT_MODE";
	public static final String EXTRA_POST_ID = "com.sxs.comment.extra.POST_ID";
	public static final String EXTRA_POST_CAPTION = "com.sxs.comment.extra.POST_CAPTION";
	public static final String EXTRA_NEW_COMMENTS = "com.sxs.comment.extra.NEW_COMMENTS";
	
	private int mEditMode;
	private int mPostId;
	private String mPostCaption;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableSlidingMenu();
		mEditMode = getIntent().getIntExtra(EXTRA_EDIT_COMMENT_MODE, 1);
		mPostId = getIntent().getIntExtra(EXTRA_POST_ID, -1);
		mPostCaption = getIntent().getStringExtra(EXTRA_POST_CAPTION);
		if (mEditMode == 2)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The initial fragment is not added to the back stack, so Back cannot pop the container
		// empty.
		loadFragment(CommentFragment.getInstance(mEditMode, mPostId, mPostCaption), false);
	}
	
	@Override
	public void loadFragment(Fragment fragment) {
		// The public override always pushes onto the back stack, so fragments opened from the
		// comment screen can be popped back to it.
		loadFragment(fragment, true);
	}
	
	private void loadFragment(Fragment fragment, boolean addToBackStack) {
		final FragmentManager fragmentManager = getFragmentManager();
		// mCurrFragment is updated before the transaction is committed, so it names the most
		// recently requested fragment.
		mCurrFragment = fragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_fragment, mCurrFragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Back on CommentFragment always finishes with RESULT_OK, the latest comments and the post
		// id. Fragments added later are popped by super, so the shown one is looked up.
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_fragment);
		if (shown instanceof CommentFragment) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra(EXTRA_NEW_COMMENTS,
					((CommentFragment) shown).getLatestComments());
			data.putExtra(EXTRA_POST_ID, mPostId);
			setResult(RESULT_OK, data);
			finish();
		} else
			super.onBackPressed();
	}

}
