/*
 * Static helpers for the app: input checks, a session and flag store, image and file helpers,
 * share intents, Volley error parsing and push bookkeeping. Every stored value lives in one
 * private SharedPreferences file, so each getter reads what its setter wrote, and logout removes
 * the session keys. Some helpers also read or change static state on StyleXStyleApplication: the
 * in-memory access token, the request queue and the push id set. Most writes use commit, which
 * writes to disk before returning; setFirstInitParse uses apply instead.
 */
package com.evmelia.stylexstyle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.facebook.login.LoginManager;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.request.UpdatePushTokenRequest;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class Utils {
	
	/**
	 * Whitespace-only input counts as invalid, so "   " gives false even though it is not empty.
	 */
	public static boolean isValidString(String str) {
		return str != null && !TextUtils.isEmpty(str.trim()); 
				
	}
	
	public static boolean isValidEmail(String email) {
        // Null and empty strings return before any regex work; the rest must match the platform's
        // EMAIL_ADDRESS pattern in full, not just contain an address.
        if (email == null || email.length() == 0)
        	return false;
        
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
	
	public static boolean isValidPassword(String pwd) {
		// The length is measured after trimming, so "  abc12  " has 5 characters and fails the
		// minimum of 8.
		return pwd!=null && pwd.trim().length() >= 8; 
	}
	
	public static boolean isValidCaption(String caption) {
		boolean result = true;
		
		if (!isValidString(caption)) result = false;
		else {
			caption = caption.trim();
			// After trimming, a caption fails if it ends in '#', has "##" anywhere, or has a '#'
			// followed by a space. For example, "#ootd #" and "# summer" both fail, while "#ootd
			// #summer" passes.
			if (caption.matches(".*#$") || caption.contains("##") || caption.contains("# ")) result = false;
		}
		
		return result;
	}
	
	
    public static void setAccessToken(Context context, String token) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putString("access_token", token).commit();
	}
	
	public static String getAccessToken(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    String accessToken = settings.getString("access_token", null);
	    return accessToken;
	}
	
	/**
	 * Returns the result of commit, so false means the token pair was not written to disk.
	 */
	public static boolean saveTwitterAuthorizationToken(AccessToken at, Context context) {

		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	    
		editor.putString("twitter_access_token", at.getToken());
		editor.putString("twitter_access_token_secret", at.getTokenSecret());
	    
	    return editor.commit();
	}
	
	public static boolean restoreTwitterAuthorizationToken(Twitter session, Context context) {
	    boolean result = false;
		SharedPreferences savedSession = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
		String token = savedSession.getString ("twitter_access_token", null);
		String token_secret = savedSession.getString ("twitter_access_token_secret", null);
	    // The session is only set up when both halves of the stored pair exist; if either is
	    // missing, the session is left alone and false is returned.
	    if ( token != null && token_secret != null ) {
	    	AccessToken at = new AccessToken (token, token_secret);
	    	session.setOAuthAccessToken(at);
	    	result = true;
	    }
	    return result;
	}
	
	public static void setUserId(Context context, int id) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putInt("user_id", id).commit();
	}
	
	public static int getUserId(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    // Gives 0 when no user id has been stored, such as before login or after logout.
	    return settings.getInt("user_id", 0);
	}
	
	public static void setShowInstagramDialog(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("instagram_dialog", value).commit();
	}
	
	public static boolean getShowInstagramDialog(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    // The dialog flags default to true, so a dialog shows until its setter stores false.
	    return settings.getBoolean("instagram_dialog", true);
	}
	
	public static void setShowQuestionnaireDialog(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("questionnaire_dialog", value).commit();
	}
	
	public static boolean getShowQuestionnaireDialog(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    return settings.getBoolean("questionnaire_dialog", true);
	}
	
	/**
	 * Onboarding state is one-way: the show methods return true until the matching done method
	 * stores false, and logout does not reset it.
	 */
	public static void firstOnBoardingDone(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("first_onboarding", false).commit();
	}
	
	public static boolean showFirstOnBoarding(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    return settings.getBoolean("first_onboarding", true);
	}
	
	public static void secondOnBoardingDone(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("second_onboarding", false).commit();
	}
	
	public static boolean showSecondOnBoarding(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    return settings.getBoolean("second_onboarding", true);
	}
	
	/**
	 * Only the user id, access token and token pair are removed here; onboarding, dialog,
	 * notification and init flags survive logout.
	 */
	public static void logout(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // remove all user related keys 
        editor.remove("user_id");
        editor.remove("access_token");
        editor.remove("twitter_access_token");
        editor.remove("twitter_access_token_secret");
        
        // remove from application
        StyleXStyleApplication.accessToken = null;
        
        // clear facebook session
        LoginManager.getInstance().logOut();
           
        // None of the removals above reach the file until this commit runs; the static token and
        // the Facebook session are already cleared by then.
        editor.commit();
	}
	
	/**
	 * Clear twitter authorization
	 */
	public static void clearTwitterAuthorizationToken(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
    
        editor.remove ("twitter_access_token");
        editor.remove ("twitter_access_token_secret");
        editor.commit();
	}
	
	/**
	 * Crops to a circle, not rounded corners: it uses the top-left square whose side is the
	 * shorter edge. Returns null for null input or when the new bitmap runs out of memory.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap rounded = null;
		
		if (bitmap != null) {
			try {
				// For a 200x100 bitmap the side is 100, so only the square from (0,0) to (100,100)
				// of the source is drawn.
				int minSize = bitmap.getWidth();
				if (bitmap.getHeight() < minSize) minSize = bitmap.getHeight(); 
				
			    rounded = Bitmap.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(rounded);
			    Paint paint = new Paint();
			    Rect rect = new Rect(0, 0, minSize, minSize);
			    paint.setAntiAlias(true);
			    canvas.drawARGB(0, 0, 0, 0);
			    paint.setColor(0xff424242);
			    // Integer division sets the centre and radius; for a side of 101 both are 50, so
			    // the circle leaves out the last row and column.
			    canvas.drawCircle(minSize / 2, minSize / 2, minSize / 2, paint);
			    // SRC_IN keeps the bitmap pixels only where the circle was drawn, and the rest of
			    // the ARGB_8888 canvas stays transparent.
			    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    canvas.drawBitmap(bitmap, rect, rect, paint);
			    
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				rounded = null;
			}
		}
		
		return rounded;
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    try {
	    	// If no view has focus, getCurrentFocus returns null; the exception that follows is
	    	// swallowed, so the call does nothing.
	    	inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    } catch (Exception ex) {}
	}
	
	public static File createPictureFolder() {
		File result = null;
		
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (dir != null) {
			File folder = new File (dir, "StyleXStyle"); 
			// If the public Pictures folder is not available, or the app subfolder can't be made,
			// the root of external storage is used instead.
			if (folder.exists() || folder.mkdirs()) result = folder;
			else result = Environment.getExternalStorageDirectory();
		} else result = Environment.getExternalStorageDirectory();
		
		return result;
	}
	
	public static File getNextPictureFile() {
		File result = null;
		
		File dir = createPictureFolder();
		// The name comes from the current millisecond, so two calls in the same millisecond give
		// the same path. Only the path is built; no file is created.
		if (dir != null && dir.exists()) result = new File(dir, "sxs_" + System.currentTimeMillis() + ".jpg");
		
		return result;
	}
	
	/**
	 * Resolves a content URI to a file path through its data column, or null when the provider
	 * gives no row.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if (cursor == null) return null;
            // Throws IllegalArgumentException if the provider has no data column; the finally
            // block still closes the cursor on that path and on every return.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
	
	/**
	 * Checks whether the app is installed by asking for its launch intent. If it is, the image is
	 * sent straight to that package; if not, its store listing is opened instead.
	 */
	public static void launchInstagram(Activity activity, String path) {
	    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
	    if (launchIntent != null) {
           Intent shareIntent = new Intent();
           shareIntent.setAction(android.content.Intent.ACTION_SEND);
           shareIntent.setPackage("com.instagram.android");
           // The file at the given path is shared as a file-scheme URI.
           Uri uri = Uri.fromFile(new File(path));
           shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
           shareIntent.setType("image/*");
           activity.startActivity(shareIntent);
           
           // track
           AdmsTrackingHelper.track(AdmsConstants.PostALook.INSTAGRAM_SHARE);
        } else {
           Intent launchIntentToGetInstagram = new Intent(Intent.ACTION_VIEW);  
           // NEW_TASK is set only on the store intent, not on the share intent.
           launchIntentToGetInstagram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           launchIntentToGetInstagram.setData(Uri.parse("market://details?id=com.instagram.android"));
           activity.startActivity(launchIntentToGetInstagram);
        }
	}
	
	/**
	 * Returns -1 for a null response, a body that is not JSON, or a body without "error_code".
	 */
	public static int getErrorCodeFromErrorResponse (NetworkResponse response) {
		int result = -1;
		
		if (response != null) {
		    try {
		    	String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		    	Log.d("2359", "data error: " + data);
		    	JSONObject json = new JSONObject(data);
		    	result = json.optInt("error_code", -1);
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
		
		return result;
	}
	
	public static String getErrorMessageFromErrorResponse (NetworkResponse response) {
		String result = "";
		
		if (response != null) {
		    try {
		    	String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		    	Log.d("2359", "data error: " + data);
		    	JSONObject json = new JSONObject(data);
		    	// The "message" field is expected to hold a nested JSON string with an "error"
		    	// field. For example, {"message":"{\"error\":\"bad\"}"} gives "bad". If the
		    	// message is plain text, the inner parse throws and that text is returned as is.
		    	result = json.optString("message", "");
		    	if (result != "") {
					json = new JSONObject(result);
			    	result = json.optString("error", "");
		    	}
		    	
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
		
		return result;
	}


    public static String appendTrafficTrackURL(String shareMedium, String shareContentUrl) {
        String TRAFFIC_URL_APPEND = "?utm_source=sXsapp&utm_medium=mobileapp&utm_campaign=%s";

        // The tracking query is always added with '?'. The medium fills the campaign slot, and
        // String.format writes a null medium as "null".
        return shareContentUrl + String.format( TRAFFIC_URL_APPEND, shareMedium );
    }
	
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting already counts as online.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public static void requestUpdatePushInfo(Context context, String userToken) {
		if(context != null) {
			// A null token is sent as an empty string. The request goes onto the shared
			// application queue, and the context is only used for the null check.
			String token = userToken == null ? "" : userToken;
			UpdatePushTokenRequest updateReq = new UpdatePushTokenRequest(token, null, null);
			StyleXStyleApplication.mRequestQueue.add(updateReq);
		}
	}
	
	public static void setNotificationCount(Context context, int count) {
		// Counts above 101 are reset to 1 before they are stored; 101 itself is kept. The getter
		// also returns 1 when nothing has been stored.
		count = count > 101 ? 1:count;
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        settings.edit().putInt("NOTIF_COUNT", count).commit();
	}
	
	public static int getNotificationCount(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    return settings.getInt("NOTIF_COUNT", 1);
	}
	
	public static boolean addPushUuid(String uuid) {
		boolean result = false;
		if(!TextUtils.isEmpty(uuid)) {
			HashSet<String> uuidSet = StyleXStyleApplication.getPushUuidSet();
			if(!uuidSet.contains(uuid)) {
				// Keeps the seen-id set bounded: once it holds 101 ids, the next new id clears it
				// first, so older ids can then be accepted again as new.
				if(uuidSet.size() >= 101) {
					uuidSet.clear();
				}
				uuidSet.add(uuid);
				result = true;
			}
		}
		return result;
	}
	
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static boolean isMatchLoggingUser(String userToken) {
		boolean result = false;
		// Compares against the in-memory static token, not the stored one, so the result is false
		// whenever that field is null, as it is after logout.
		String token = StyleXStyleApplication.accessToken;
		if(token != null) {
			result = token.equals(userToken);
		}
		return result;
	}
	
	public static void setFirstInitParse(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
        // Unlike the other setters, apply writes to disk in the background, so the value is
        // readable in memory at once but may not be on disk yet.
        settings.edit().putBoolean("PARSE_FIRST_INIT", value).apply();
	}
	
	public static boolean isFirstInitParse(Context context) {
	    SharedPreferences settings = context.getSharedPreferences("sxs", Context.MODE_PRIVATE);
	    return settings.getBoolean("PARSE_FIRST_INIT", true);
	}
}
