package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareDialog: a link shown to it is taken as shared. Every shared
 * content is kept (getSharedContents). The outcome comes back later on the main thread, through
 * the CallbackManager, as the share screen's result would.
 */
public class ShareDialog {
	public static final int REQUEST_CODE = 516;
	private static final List<ShareLinkContent> sharedContents = new ArrayList<>();

	private CallbackManager callbackManager;

	/**
	 * The fragment is ignored, while the SDK's dialog shows its screen from it.
	 */
	public ShareDialog(Fragment fragment) {
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public static List<ShareLinkContent> getSharedContents() {
		return sharedContents;
	}

	public static ShareLinkContent getLastShownContent() {
		return sharedContents.isEmpty() ? null : sharedContents.get(sharedContents.size() - 1);
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (NativeProtocol.isErrorResult(data)) {
					callback.onError(new FacebookException(data.getStringExtra(NativeProtocol.EXTRA_ERROR)));
				} else if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new Sharer.Result());
				}
			}
		});
	}

	public void show(ShareLinkContent content) {
		sharedContents.add(content);
		Intent result = new Intent();
		if (callbackManager != null) {
			callbackManager.postResult(REQUEST_CODE, result);
		}
	}
}
