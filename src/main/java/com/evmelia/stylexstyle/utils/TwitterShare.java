/*
 * Builds one share intent per call, starts it from the held activity, and then queues TWEET_SENT
 * for whichever listener is set when the queued step runs. The install check picks the intent: a
 * plain-text send aimed at Twitter's package, or a view of the web tweet address with the text and
 * url encoded as query values. The result code only says the intent was started, not that anything
 * was posted.
 */
package com.evmelia.stylexstyle.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands a tweet to Twitter: its app when it is installed, otherwise its web tweet page in the
 * browser. The user sends it from there. The result reaches the TweetListener later on the main
 * thread, so a listener set right after sendTweet still hears it.
 */
public class TwitterShare {

	/** The tweet went out to Twitter's app or web page. */
	public static final int TWEET_SENT = 3;

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String TWEET_WEB_URL = "https://twitter.com/intent/tweet?text=";

	public interface TweetListener {
		void onSendTweet(int resultCode);
	}

	private Activity activity;
	private TweetListener tweetListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public TwitterShare(Activity activity) {
		this.activity = activity;
	}

	public void setTweetListener(TweetListener tweetListener) {
		this.tweetListener = tweetListener;
	}

	public void sendTweet(String text) {
		sendTweet(text, null);
	}

	/**
	 * @param url added after the text, or null for the text alone
	 */
	public void sendTweet(String text, String url) {
		Intent intent;
		if (isTwitterInstalled()) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(TWITTER_PACKAGE);
			intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		} else {
			// Uri.encode escapes spaces, '&' and '#', so a text such as "a&b #x" cannot end the
			// text value early or start a fragment.
			String webUrl = TWEET_WEB_URL + Uri.encode(text);
			if (url != null) {
				webUrl += "&url=" + Uri.encode(url);
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		}

		activity.startActivity(intent);

		// Posting rather than calling directly means the listener read is the one set when the
		// main looper next runs, whether it was set before or after this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (tweetListener != null) {
					tweetListener.onSendTweet(TWEET_SENT);
				}
			}
		});
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, and that is
	 * taken to mean the app is not installed.
	 */
	private boolean isTwitterInstalled() {
		try {
			activity.getPackageManager().getApplicationInfo(TWITTER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
