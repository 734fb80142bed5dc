package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Parse SDK's PushService: pushes reach the app as the broadcast that
 * push.ParseNotificationReceiver handles, so the activity a push opens goes unused.
 */
public final class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
