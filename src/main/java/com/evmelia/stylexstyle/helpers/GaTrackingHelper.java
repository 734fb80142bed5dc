package com.evmelia.stylexstyle.helpers;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GaTrackingHelper {
	
	/** Track the screen 
	 * @param context
	 * @param screenId
	 */
	public static void trackScreen(Context context, String screenId) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		if (easyTracker != null) {
			// The screen name is set on the tracker itself, so it stays on later hits until it is
			// set again.
			easyTracker.set("&cd", screenId);
			easyTracker.send(MapBuilder.createAppView().build());
		}
	}
	
	/** Call when a region is tapped
	 * @param context
	 * @param regionId
	 */
	public static void trackRegionTapped(Context context, String regionId) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		if (easyTracker != null) {
			// Sent as category "UX" with the region id as the action, an empty label and no value.
			easyTracker.send(MapBuilder.createEvent("UX", regionId, "", null).build());
		}
	}  
	
	/** Track an answered questionnaire question as a "Survey" event
	 * @param context
	 * @param questionId
	 */
	public static void trackQuestionnaireAnswer(Context context, String questionId) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		if (easyTracker != null) {
			// Same layout as the region event, but under the "Survey" category.
			easyTracker.send(MapBuilder.createEvent("Survey", questionId, "", null).build());
		}
	}
}
