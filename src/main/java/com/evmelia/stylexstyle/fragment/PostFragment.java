/*
 * Lets the user edit a caption for the photo held by PostLookActivity and post it, then optionally
 * share it to Facebook and Instagram before returning to BaseActivity. Posting runs as a chain of
 * numbered steps driven by post(step): upload to the server, then the Facebook share, then
 * Instagram, then finish. Each step calls the next one either directly or from an asynchronous
 * callback. mCurrentPost is the draft from the activity, and mPostToShare is the post the server
 * returns, which is used for sharing and for the finish intent. pd stays open across the chain
 * until finishPosting or a failure closes it.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.PostLookActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.PostALookResponse;
import com.evmelia.stylexstyle.request.PostALookRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PostFragment extends Fragment {
	private CallbackManager callbackManager;
	private EditText mCaptionTv;
	private ImageView mPhotoIv;
	private ProgressDialogHelper pd;
	private CheckBox mShareFbBtn, mShareInstagramBtn;
	private Post mCurrentPost, mPostToShare;
	private PostLookActivity parent;
	private ShareDialog shareDialog;
	/**
	 * Step numbers for post(); each step moves on to the next one in this order, and the Facebook
	 * step passes straight through when its box is unchecked.
	 */
	private static final int STEP_POST_SERVER = 0;
	private static final int STEP_SHARE_FB = 1;
	private static final int STEP_SHARE_INSTAGRAM = 2;
	private static final int STEP_FINISH = 3;

	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AdmsTrackingHelper.track(AdmsConstants.PostALook.POST_PAGE);
		parent = (PostLookActivity) getActivity();
		return inflater.inflate(R.layout.fragment_post, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCaptionTv = (EditText) view.findViewById(R.id.tv_item_caption);
		mPhotoIv = (ImageView) view.findViewById(R.id.iv_photo);
		mShareFbBtn = (CheckBox) view.findViewById(R.id.btn_share_fb);
		mShareInstagramBtn = (CheckBox) view
				.findViewById(R.id.btn_share_instagram);

		// The draft post is owned by the parent activity; its photo url is a local file path,
		// which loadPhoto opens through a File.
		mCurrentPost = parent.getCurrentPost();
		if (mCurrentPost != null) {
			if (!TextUtils.isEmpty(mCurrentPost.getPhotoUrl())) {
				loadPhoto(mCurrentPost.getPhotoUrl());
			}
			if (!TextUtils.isEmpty(mCurrentPost.getCaption())) {
				mCaptionTv.setText(mCurrentPost.getCaption());
			}
		}
		mCaptionTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The keyboard request is deferred with post() so it runs after the focus
					// change completes.
					mCaptionTv.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) parent
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mCaptionTv, InputMethodManager.SHOW_IMPLICIT);
						}
					});

				} else {
					// Losing focus writes the edited caption back to the shared draft post.
					mCurrentPost.setCaption(mCaptionTv.getText().toString());
				}
			}
		});
		// Requesting focus on start triggers the listener above and so brings up the keyboard.
		mCaptionTv.requestFocus();

		initFacebookShare();

	}

	private void initFacebookShare() {
		// The callback manager must exist before the share dialog is used, because
		// onActivityResult forwards results to it. Each outcome, including cancel and error,
		// continues to the Instagram step, so a failed share does not stop the chain.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(parent, "Share to Facebook successfully", Toast.LENGTH_SHORT).show();
						AdmsTrackingHelper.track(AdmsConstants.PostALook.FACEBOOK_SHARE);
						post(STEP_SHARE_INSTAGRAM);
					}

					@Override
					public void onCancel() {
						Toast.makeText(getActivity(), R.string.share_facebook_unsuccess, Toast.LENGTH_SHORT).show();
						post(STEP_SHARE_INSTAGRAM);
					}

					@Override
					public void onError(FacebookException error) {
						Toast.makeText(getActivity(), R.string.share_facebook_unsuccess, Toast.LENGTH_SHORT).show();
						post(STEP_SHARE_INSTAGRAM);
					}
				});
	}

	private void postToFb() {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			if (mPostToShare != null) {
				// The shared link is the server post's url with an fb traffic tag added by Utils,
				// the quote is the current caption text, and the image is the server post's photo
				// url.
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(mCaptionTv.getText().toString())
						.setImageUrl(Uri.parse(mPostToShare.getPhotoUrl()))
						.setContentUrl(Uri.parse(Utils.appendTrafficTrackURL("fb", mPostToShare.getStylexstyleURL())))
						.build();
				shareDialog.show(content);
			}

		}
	}

	private void loadPhoto(String filePath) {
		Picasso.with(parent).load(new File(filePath)).noFade().into(mPhotoIv);
	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding removes the Post action from the shared action bar, and showing puts it back
		// through setup.
		if (!hidden) {
			setup();
		} else {
			parent.hideRightActionText();
		}

	}

	private View.OnClickListener mPostClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			post(STEP_POST_SERVER);
		}
	};

	private void setup() {
		parent.setActionBarTitle("");
		parent.showRightActionText("Post", mPostClickListener);
	}

	/**
	 * Each case either does its work and calls the next step, or hands off to an async callback
	 * that does. E.g. with both boxes unchecked, server success calls step 1, which calls step 2,
	 * which calls step 3 and finishes.
	 */
	private void post(int step) {
		switch (step) {
			case STEP_POST_SERVER:
				postToSxs();
				break;
			case STEP_SHARE_FB:
				if (mShareFbBtn.isChecked()) {
					postToFb();
				} else {
					post(STEP_SHARE_INSTAGRAM);
				}
				break;
			case STEP_SHARE_INSTAGRAM:
				if (mShareInstagramBtn.isChecked()) {
					handleShareToInstagram();
				}
				// The finish step runs right after the Instagram hand-off, without waiting for
				// Instagram to return.
				post(STEP_FINISH);
				break;
			case STEP_FINISH:
				finishPosting();
				break;
		}
	}

	private void finishPosting() {
		pd.dismiss();
		Intent intent = new Intent(parent, BaseActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing BaseActivity to the front, closing the
		// activities above it, and delivers this intent to it instead of stacking a new one;
		// finish then closes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(BaseActivity.ACTION_POST_FINISHED);
		intent.putExtra(BaseActivity.EXTRA_POST_ID, mPostToShare.getId());
		// show instagram dialog ?
		if(mShareInstagramBtn.isChecked() && Utils.getShowInstagramDialog(parent)) {
			// When set, BaseActivity is told to show the Instagram dialog with the local photo
			// path; in this case handleShareToInstagram did not launch Instagram itself.
			intent.putExtra(BaseActivity.EXTRA_SHOW_INSTAGRAM_DIALOG, true);
			intent.putExtra(BaseActivity.EXTRA_SHARED_IMAGE_PATH, mCurrentPost.getPhotoUrl());
		}
		parent.startActivity(intent);
		parent.finish();
	}

	private void postToSxs() {
		String caption = mCaptionTv.getText().toString();
		// Failing the first check is reported as a missing caption and failing the second as a
		// missing valid hashtag; either way only a toast is shown and nothing is sent.
		if(!Utils.isValidString(caption)) {
			Toast.makeText(parent, "You must enter the caption", Toast.LENGTH_SHORT).show();
		} else if(!Utils.isValidCaption(caption)) {
			Toast.makeText(parent, "You must provide a valid hashtag", Toast.LENGTH_SHORT).show();
		} else  {
			mCurrentPost
					.setCaption(caption);

			pd = new ProgressDialogHelper(parent);
			pd.show();
			// Cleared so a post from an earlier attempt is not shared or reported if this one
			// fails, since only the success listener sets it.
			mPostToShare = null;
			PostALookRequest request = new PostALookRequest(mCurrentPost,
					mPostSuccessListener, mErrorListener);
			// 60 second timeout, one retry, and backoff multiplier 1 for the upload.
			RetryPolicy rp = new DefaultRetryPolicy(
					60000, 1, 1f);
			request.setRetryPolicy(rp);

			StyleXStyleApplication.mRequestQueue.add(request);
		}
	}

	private Response.Listener<PostALookResponse> mPostSuccessListener = new Response.Listener<PostALookResponse>() {
		@Override
		public void onResponse(PostALookResponse result) {
			// On success the returned post becomes the one that is shared and passed on, and the
			// progress dialog stays open through the share steps. On a failed result the dialog is
			// closed and an alert is shown.
			if (result.isSuccess()) {
				mPostToShare = result.getPost();
				Toast.makeText(parent, "Posted successfully",
						Toast.LENGTH_SHORT).show();
				post(STEP_SHARE_FB);
			} else {
				pd.dismiss();
				AlertDialogFragment alert = AlertDialogFragment.getInstance("Post failed. Please try again later");
				alert.show(parent.getFragmentManager(), null);
			}
		}
	};

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			VolleyErrorHelper.handleError(error, parent
					.getFragmentManager());
		}
	};

	private boolean isSubsetOf(Collection<String> subset,
							   Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private void handleShareToInstagram() {
		// copy caption to clipboard, then open Instagram unless the dialog will be shown

		ClipboardManager clipboardManager = (ClipboardManager)
				parent.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("caption",
				mCurrentPost.getCaption());
		clipboardManager.setPrimaryClip(clipData);
		// When BaseActivity will show the Instagram dialog, launching is left to that dialog;
		// either way the caption is already on the clipboard, so it can be pasted.
		if(!Utils.getShowInstagramDialog(parent)) {
			Utils.launchInstagram(parent, mCurrentPost.getPhotoUrl());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the callback manager routes the Facebook share result to the callback
		// registered in initFacebookShare.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
