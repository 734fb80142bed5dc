package com.evmelia.stylexstyle.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.utils.Utils;
import com.parse.PushService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one system notification for each push whose data parses as JSON, whose receiver token is
 * absent or equals the logged-in token, and whose time_receive value is absent or accepted by
 * Utils.addPushUuid.
 */
public class ParseNotificationReceiver extends BroadcastReceiver {
    
    public static final String TAG = "SxS-Push";
    
    /**
     * Keys read from the push JSON. KEY_NOTIF_TYPE and KEY_DES_ID are also reused as extra names
     * on the activity intent.
     */
    public static final String KEY_NOTIF_TYPE = "notification_type";
    public static final String KEY_DES_ID = "destination_id";
    public static final String KEY_TIME_RECEIVE = "time_receive";
    public static final String KEY_RECEIVER_ACCESS_TOK = "receiver_token";
    
    /**
     * Extras names on the intent delivered by the Parse push broadcast.
     */
    public static final String KEY_DATA = "com.parse.Data";  
    public static final String KEY_CHANNEL = "com.parse.Channel";
    private static final String KEY_ALERT = "alert";
    


    public static String VAL_NOTIF_TYPE_TRENDING = "trending";
    public static String VAL_NOTIF_TYPE_COMM     = "comment";
    public static String VAL_NOTIF_TYPE_LIKE     = "like";
    public static String VAL_NOTIF_TYPE_FOLLOW   = "follow";
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Remove the callback to stop broadcasting again
    	PushService.setDefaultPushCallback(context, null);
    	
    	String action = intent.getAction();
    	// Assumes the intent has extras. Null extras throw NullPointerException here.
    	final String channel = intent.getExtras().getString(KEY_CHANNEL);
    	
        String userRecvAccToken = null;
        String uuid = null;
        JSONObject json = null;
        try {
            // A missing or malformed data extra leaves json null, and nothing is shown.
            json = new JSONObject(intent.getExtras().getString(KEY_DATA, ""));
            // The null fallback makes a missing key skip its check below.
            userRecvAccToken = json.optString(KEY_RECEIVER_ACCESS_TOK, null);
            uuid = json.optString(KEY_TIME_RECEIVE, null);
        } catch (JSONException e) {
        	e.printStackTrace();
        }

		if (json != null) { // show notification only if correct json value
			dumpNotificationData(action, channel, json);
			// Because of short-circuiting, addPushUuid runs only after the token check passes.
			if ((userRecvAccToken == null || isMatchLoggingUser(userRecvAccToken))
					&& (uuid == null || Utils.addPushUuid(uuid))) { // match receiver and logged in user
																	// and unique push. 
				// notification count is used as notif id
				int currCount = Utils.getNotificationCount(context);
				// The count doubles as the PendingIntent request code, so each notification keeps
				// its own intent.
				Notification notif = buildNotification(context, intent,
						json, currCount);
				NotificationManager notificationMan = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Post the notification!
				notificationMan.notify(currCount, notif);
				// Example: a count of 4 posts id 4 and stores 5, so the next push does not replace
				// this one.
				Utils.setNotificationCount(context, currCount + 1);
			}
		}
    }
    
    /**
     * With no logged-in token, every push that carries a receiver token is dropped.
     */
    private boolean isMatchLoggingUser(String userRecvAccToken) {
    	String loggingAccToken = StyleXStyleApplication.accessToken;
		return loggingAccToken != null
				&& loggingAccToken.equals(userRecvAccToken);
	}

	private void dumpNotificationData(String action, String channel, JSONObject json) {
	}

	private Intent createIntent(Context context, JSONObject jsonData) {
		if (jsonData == null) return null;
		
        // Create an intent for Notif Activity
        Intent nIntent = new Intent(context, BaseActivity.class);
        // Reuse the activity if it is already on top
        nIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // optString gives "" when the key is absent.
        String notifType = jsonData.optString(KEY_NOTIF_TYPE);

        // Falls back to -1 when the id is absent or not a number.
        int desId = jsonData.optInt(KEY_DES_ID, -1);
        nIntent.putExtra(KEY_NOTIF_TYPE, notifType);
        nIntent.putExtra(KEY_DES_ID, desId);
		return nIntent;
	}

	/** Return Notification instance
	 * @param context
	 * @param receiverIntent Intent received from parse PushBroadcast
	 * @param jsonData json data in the push send from the backend
	 * @param requestCode request id of pending intent. 
	 */
	private Notification buildNotification(Context context, Intent receiverIntent, JSONObject jsonData,
			int requestCode) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// Add the Intent as data for when the notification is clicked
		Intent intent = createIntent(context, jsonData);
		if (intent != null) {
			// Carries every extra of the broadcast, including the raw Parse data and channel, into
			// the activity.
			intent.putExtras(receiverIntent);
		}
		// FLAG_CANCEL_CURRENT replaces any PendingIntent with the same request code, so old extras
		// never reach the activity.
		PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);

		// An empty alert gives a notification with no text.
		String alert = jsonData.optString(KEY_ALERT);
		// Set the title, text, and icon
		builder.setContentTitle(context.getString(R.string.app_name)).setContentText(alert)
				.setSmallIcon(R.drawable.appicon) // set the small icon
				.setAutoCancel(true) // allow cancel when user touch it.
				.setDefaults(Notification.DEFAULT_ALL) // settings for Lights, Sounds, Vibrations
				.setTicker(alert) // ticker text
				.setContentIntent(pIntent); 
		return builder.build();
	}

    
}
