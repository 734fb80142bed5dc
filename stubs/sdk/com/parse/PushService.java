package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Parse SDK's PushService: keeps the activity a push opens (null: none). Pushes
 * reach the app as the broadcast that push.ParseNotificationReceiver handles.
 */
public final class PushService {
	private static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}

	public static Class<? extends Activity> getDefaultPushCallback() {
		return defaultPushCallback;
	}
}
