/*
 * Tests push handling by feeding Parse-style broadcasts to the app and reading what Robolectric's
 * notification manager holds. Every test goes through push, which builds the JSON payload,
 * broadcasts it, settles, and returns the shadow manager. The first test checks which pushes get
 * posted. The second sends each notification's content intent back into one running BaseActivity
 * and checks which screen it shows.
 */
package com.evmelia.stylexstyle;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelia.stylexstyle.fragment.NewsFeedFragment;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reach ParseNotificationReceiver as Parse's broadcast; a notification opens BaseActivity. */
public class PushTest extends JobTestBase {

	/**
	 * Builds the payload by string concatenation, so the values must not contain quotes. A null
	 * token leaves out receiver_token entirely rather than sending an empty one. The returned
	 * shadow holds every notification posted so far, so its size grows across calls within one
	 * test.
	 */
	private static ShadowNotificationManager push(String type, int destination, String token, String time) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.parse.push.intent.RECEIVE");
		intent.putExtra("com.parse.Channel", "");
		intent.putExtra("com.parse.Data", "{\"alert\":\"News\",\"notification_type\":\"" + type + "\",\"destination_id\":"
				+ destination + (token == null ? "" : ",\"receiver_token\":\"" + token + "\"") + ",\"time_receive\":\"" + time + "\"}");
		app.sendBroadcast(intent);
		// The receiver's work runs after the broadcast, so the manager is read only after
		// settle().
		settle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aPushForThisUserPostsOneNotification() {
		logInThroughMenu(launch(), "anna@example.com", "annapass1");
		String token = StyleXStyleApplication.accessToken;
		// a push without its data is skipped
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Channel", ""));
		// The count is cumulative. Zero here also shows that the data-less broadcast above posted
		// nothing.
		assertEquals(0, push("like", 1, "another-users-token", "1001").size());
		assertEquals(1, push("like", 1, token, "1002").size());
		// Repeats the push with the same time_receive "1002", and the count stays at one, not two.
		ShadowNotificationManager posted = push("like", 1, token, "1002");
		assertEquals(1, posted.size());
		// The notification's text is the payload's alert value.
		assertEquals("News", shadowOf(posted.getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void aNotificationOpensTheProfileThePostOrTheFeed() throws Exception {
		// One activity is built and reused. Each opened intent is handed to it with newIntent
		// instead of starting a fresh activity.
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		String[] types = {"follow", "comment", "trending"};
		// Expected screen per type: follow shows the profile name, comment shows the post's
		// caption, and null means the news feed (trending).
		String[] shown = {"Ben Tan", "Monday at the office #office #ootd", null};
		for (int i = 0; i < types.length; i++) {
			// Tokenless pushes are posted here with no login, so after push i the list holds i + 1
			// entries and get(i) is the newest.
			ShadowNotificationManager posted = push(types[i], 2, null, "t" + i);
			Notification notification = posted.getAllNotifications().get(i);
			notification.contentIntent.send();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(BaseActivity.class.getName(), opened.getComponent().getClassName());
			controller.newIntent(opened);
			settle();
			Fragment screen = controller.get().getFragmentManager().findFragmentById(R.id.content_fragment);
			if (shown[i] == null) {
				assertTrue(screen instanceof NewsFeedFragment);
			} else if (i == 0) {
				assertEquals(shown[i], ((TextView) screen.getView().findViewById(R.id.tvName)).getText().toString());
			} else {
				ListView posts = (ListView) screen.getView().findViewById(R.id.lvSearchResult);
				assertEquals(shown[i], text(MainScreenTest.row(posts, 0), R.id.tv_caption));
			}
		}
	}
}
