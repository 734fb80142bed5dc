/*
 * Hosts the main screen, a single content container whose fragment is swapped by sliding-menu
 * buttons, push notifications and post-finished intents. On creation it shows the news feed,
 * routes any notification in the launching intent, fetches the signed-in user, checks the app
 * version and registers the Parse installation. Top-level navigation uses switchTabGroup, which
 * empties the back stack and replaces the content; onNewIntent's post view uses loadFragment so
 * Back returns to the previous screen. The static accessToken and currentUser decide which menu
 * entries show and whether posting needs a login first.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.internal.NativeProtocol;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.fragment.FindALookFragment;
import com.evmelia.stylexstyle.fragment.InstagramShareDialogFragment;
import com.evmelia.stylexstyle.fragment.MyLikesFragment;
import com.evmelia.stylexstyle.fragment.NewsFeedFragment;
import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.fragment.QuestionnaireDialogFragment;
import com.evmelia.stylexstyle.fragment.SearchUsersFragment;
import com.evmelia.stylexstyle.fragment.ShareDialogFragment;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.push.ParseNotificationReceiver;
import com.evmelia.stylexstyle.request.CheckAppVersionRequest;
import com.evmelia.stylexstyle.request.GetUserInfoRequest;
import com.evmelia.stylexstyle.utils.Utils;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class BaseActivity extends BaseCustomActionbarActivity implements View.OnClickListener {

	/**
	 * Intent action and extras that onNewIntent checks to open a just-finished post and optionally
	 * offer an Instagram share of the saved image.
	 */
	public static final String ACTION_POST_FINISHED = "com.sxs.intent.action.POST_FINISHED";
	public static final String EXTRA_POST_ID = "com.sxs.extra.EXTRA_POST_ID";
	public static final String EXTRA_SHOW_INSTAGRAM_DIALOG = "com.sxs.extra.EXTRA_SHOW_INSTAGRAM_DIALOG";
	public static final String EXTRA_SHARED_IMAGE_PATH = "com.sxs.extra.EXTRA_SHARED_IMAGE_PATH";
	/**
	 * Version-check callback: a false response shows the non-cancelable upgrade dialog, and true
	 * does nothing.
	 */
	private Response.Listener<Boolean> mCheckAppListener = new Response.Listener<Boolean>() {
		
		@Override
		public void onResponse(Boolean response) {
			if(!response) {
				showUpgradeDialog();
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the restored back stack is discarded; popBackStack is asynchronous, so
		// the count stays fixed during the loop and one pop is queued per entry before the news
		// feed replaces the content.
		if(savedInstanceState != null) {
			FragmentManager fm = getFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
		    	fm.popBackStack();
			}
		}
		// Runs before handlePushNotification, so a notification's target is committed last and
		// replaces the default news feed rather than the reverse.
		navigateNewsFeed();
		handlePushNotification(getIntent());
		getUserInfo();
		checkAppVersion();
		
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("userID", Utils.getUserId(this));
        installation.put("androidID", Utils.getDeviceId(this));
        installation.saveInBackground();
        PushService.setDefaultPushCallback(this, null);
	}
	
	private void navigateNewsFeed() {
		switchTabGroup(new NewsFeedFragment());
	}
	
	/**
	 * Records the app open with Parse analytics, then routes by type: follow opens the profile of
	 * desId, trending opens the news feed, and comment or like opens post desId, with desId -1
	 * when the extra is absent. Returns true whenever a type string is present, even an unknown
	 * one that navigates nowhere; an empty or missing type returns false and leaves the screen
	 * unchanged.
	 */
	private boolean handlePushNotification(Intent intent) {
		ParseAnalytics.trackAppOpened(intent);
		String notifType = intent.getStringExtra(ParseNotificationReceiver.KEY_NOTIF_TYPE);
		boolean handled = false;
		if(!TextUtils.isEmpty(notifType)) {
			int desId = intent.getIntExtra(ParseNotificationReceiver.KEY_DES_ID, -1);
			if(ParseNotificationReceiver.VAL_NOTIF_TYPE_FOLLOW.equals(notifType)) {
				navigateProfile(desId);
			} else if(ParseNotificationReceiver.VAL_NOTIF_TYPE_TRENDING.equals(notifType)) {
				navigateNewsFeed();
			} else if(ParseNotificationReceiver.VAL_NOTIF_TYPE_COMM.equals(notifType) || ParseNotificationReceiver.VAL_NOTIF_TYPE_LIKE.equals(notifType)) {
				navigateSinglePost(desId);
			}
			handled = true;
		}
		return handled;
	}
	
	private void navigateSinglePost(int postId) {
		switchTabGroup(PostAndTagPostsFragment.getInstance(100, postId, null, true));
	}

	@Override
	protected void setupCustomActionBar() {
		super.setupCustomActionBar();
		mBtnMenuLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(BaseActivity.this);
				toggle();
			}
		});
		// Safe to run here because the base onCreate calls setupSlidingMenu first, so the menu
		// layout holding these buttons already exists.
		configureSlidingMenu();
	}
	
	/**
	 * Routes every menu button to onClick, then shows Likes and My Profile only with an access
	 * token and the login button only without one; it runs again after a successful login result.
	 */
	public void configureSlidingMenu() {
		findViewById(R.id.btSMLogIn).setOnClickListener(this);
		findViewById(R.id.btHome).setOnClickListener(this);
		findViewById(R.id.btFindALook).setOnClickListener(this);
		findViewById(R.id.btLooksIHaveLiked).setOnClickListener(this);
		findViewById(R.id.btMyProfile).setOnClickListener(this);
		findViewById(R.id.btPostALook).setOnClickListener(this);
		findViewById(R.id.btSearchUsers).setOnClickListener(this);
		findViewById(R.id.btFeedback).setOnClickListener(this);
		if (StyleXStyleApplication.accessToken == null) {
			findViewById(R.id.btLooksIHaveLiked).setVisibility(View.GONE);
			findViewById(R.id.btMyProfile).setVisibility(View.GONE);
			findViewById(R.id.btSMLogIn).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.btLooksIHaveLiked).setVisibility(View.VISIBLE);
			findViewById(R.id.btMyProfile).setVisibility(View.VISIBLE);
			findViewById(R.id.btSMLogIn).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * If the package lookup fails, the exception is swallowed and no version check is sent.
	 */
	private void checkAppVersion() {
		PackageManager packageManager = getPackageManager();
		try {
			String versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
			CheckAppVersionRequest request = new CheckAppVersionRequest(versionName, null, mCheckAppListener);
			StyleXStyleApplication.mRequestQueue.add(request);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Back cannot dismiss this prompt; Cancel finishes the activity, and OK opens this package's
	 * market details page and then finishes.
	 */
	private void showUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle("Upgrade required");
		builder.setMessage("A new version of the app with some critical updates is available. Press OK to get the update!");
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent goMarket = new Intent(Intent.ACTION_VIEW);
			    goMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
			    startActivity(goMarket);
			    finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Intent loginIntent = new Intent(this, LoginActivity.class);
		switch (v.getId()) {
		case R.id.btPostALook: {
			if(StyleXStyleApplication.accessToken == null) {
				startActivityForResult(loginIntent, 517);
				break;
			}
			// else go to post look activity
			intent = new Intent(this, PostLookActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btHome: {
			navigateNewsFeed();
			break;
		}
		case R.id.btFindALook: {
			switchTabGroup(new FindALookFragment());
			break;
		}
		case R.id.btSearchUsers:
			switchTabGroup(new SearchUsersFragment());
			break;
		case R.id.btSMLogIn:
			startActivityForResult(loginIntent, 517);
			break;
		case R.id.btLooksIHaveLiked: {
			switchTabGroup(new MyLikesFragment());
			break;
		} case R.id.btMyProfile: {
			navigateMyProfile();
			break;
		} case R.id.btFeedback: {
			// Opens the UserVoice contact form alone, with the knowledge base, forum and idea
			// posting turned off.
			Config config = new Config("support-site.example");
			config.setShowKnowledgeBase(false);
			config.setShowForum(false);
			config.setShowPostIdea(false);
			UserVoice.init(config, this);
			UserVoice.launchContactUs(this);
			break;
		}
		}
		toggle();
		Utils.hideSoftKeyboard(this);
	}
	
	private void navigateMyProfile() {
		// Without a loaded user there is no profile id to open, so the menu is toggled instead.
		if(StyleXStyleApplication.currentUser == null) {
			menu.toggle(true);
			return;
		}
		navigateProfile(StyleXStyleApplication.currentUser.getId());
	}
	
	private void navigateProfile(int userId) {
		switchTabGroup(UserProfileFragment.getInstance(userId, true));
	}
	
	/**
	 * Makes newFragment the new root: clearing the back stack first sends Back from it to
	 * onBackPressed's empty-stack branch instead of earlier screens, and the replace itself is not
	 * added to the stack.
	 */
	public void switchTabGroup(Fragment newFragment) {
		clearFragmentBackStack();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content_fragment, newFragment);
		ft.commit();
		mCurrFragment = newFragment;
	}
	
	@Override
	public void onBackPressed() {
		if(menu.isMenuShowing()) {
			super.onBackPressed();
			return;
		}
		FragmentManager fm = getFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count == 0) {
			Fragment fr = getFragmentManager().findFragmentById(R.id.content_fragment);
			if(fr instanceof NewsFeedFragment) {
				Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("Would you like to exit the app now?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
				return;
			}
			navigateNewsFeed();
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * Shared by getUserInfo and its two listeners; it is created before the request is queued so
	 * either listener can dismiss it.
	 */
	ProgressDialogHelper pd;
	
	/**
	 * On success the loaded user becomes the app-wide currentUser that navigateMyProfile reads.
	 */
	Response.Listener<User> mResponseListener = new Response.Listener<User>() {

		@Override
		public void onResponse(User response) {
			pd.dismiss();
			StyleXStyleApplication.currentUser = response;
		}

	};
	
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			VolleyErrorHelper.handleError(error, getFragmentManager());
		}
	};
	
	private void getUserInfo() {
		// With a stored user id of 0, no request is sent and no progress dialog appears.
		if(Utils.getUserId(this) != 0) {
			pd = new ProgressDialogHelper(this);
			pd.show();
			GetUserInfoRequest request = new GetUserInfoRequest(mResponseListener, mErrorListener, Utils.getUserId(this));
			StyleXStyleApplication.mRequestQueue.add(request);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(ACTION_POST_FINISHED.equals(intent.getAction())) {
			int postID = intent.getIntExtra(EXTRA_POST_ID, 0);
			boolean showInstagramDialog = intent.getBooleanExtra(EXTRA_SHOW_INSTAGRAM_DIALOG, false);
			if(showInstagramDialog) {
				String imagePath = intent.getStringExtra(EXTRA_SHARED_IMAGE_PATH);
				InstagramShareDialogFragment.newInstance(imagePath).show(getFragmentManager(), "instagram-dialog");
			}
			loadFragment(PostAndTagPostsFragment.getInstance(100, postID, null, true));
		} else {
			handlePushNotification(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 516 counts a share only when the result is not a Facebook error and the fragment
		// tagged fb-share-dialog is a ShareDialogFragment. Code 517 with RESULT_OK refreshes the
		// menu for the logged-in state and the news feed on screen.
		if(requestCode == 516 && !NativeProtocol.isErrorResult(data)) {
			Fragment fragment = getFragmentManager().findFragmentByTag("fb-share-dialog");
			if(fragment != null && fragment instanceof ShareDialogFragment) {
				((ShareDialogFragment) fragment).trackShareFbSuccessfully();
			}
		} else if (requestCode == 517 && resultCode == RESULT_OK) {
			configureSlidingMenu();
			Fragment fragment = getFragmentManager().findFragmentById(R.id.content_fragment);
			if (fragment instanceof NewsFeedFragment) {
				((NewsFeedFragment) fragment).loadCurrentTab();
			}
		}
	}

	/**
	 * Callers need not check the preference flag themselves; when it is false nothing is shown.
	 */
	public final void showQuestionnaireDialog() {
		if (!Utils.getShowQuestionnaireDialog(this)) {
			return;
		}
		new QuestionnaireDialogFragment().show(getFragmentManager(), "questionnaire-dialog");
	}
}
