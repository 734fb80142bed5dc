/*
 * Holds process-wide state in static fields that the activities share: the Volley queue, the image
 * loader, the access token and the current user. onCreate sets these up once per process before
 * any activity is created, then initializes Facebook, tracking and Parse push.
 */
package com.evmelia.stylexstyle;

import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.utils.Constants;
import com.evmelia.stylexstyle.utils.LruBitmapCache;
import com.evmelia.stylexstyle.utils.Utils;
import com.parse.Parse;
import com.parse.PushService;

import java.util.HashSet;

public class StyleXStyleApplication extends MultiDexApplication {

    /**
     * 10 * 1024 * 1024 = 10485760, the size handed to LruBitmapCache.
     */
    private static int MEMORY_IMAGECACHE_SIZE = 10 * 1024 * 1024;
    public static User currentUser;

    public static RequestQueue mRequestQueue;

    public static ImageLoader mImageLoader;

    public static String accessToken;

    public static StyleXStyleApplication appInstance;

    public static boolean IS_PLAY_STORE_VERSION = true;
    /**
     * Copied once when the class loads, so changing IS_PLAY_STORE_VERSION later does not change
     * this value.
     */
    public static boolean USE_PRODUCTION_URL = IS_PLAY_STORE_VERSION;

    public static int profilePlaceholder = R.drawable.profile_placeholder;

    private static HashSet<String> pushUuidSet;

    /**
     * Created on the first call; every later call returns that same set.
     */
    public static HashSet<String> getPushUuidSet() {
        if (pushUuidSet == null) {
            pushUuidSet = new HashSet<>();
        }
        return pushUuidSet;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        // Create queue
        appInstance = this;
        mRequestQueue = Volley.newRequestQueue(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Must follow the queue's creation, because the loader is built on mRequestQueue.
        mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(MEMORY_IMAGECACHE_SIZE));

        accessToken = Utils.getAccessToken(this);

        AdmsTrackingHelper.configureAppMeasurement(this);
        initParse();
    }

    private void initParse() {
        Parse.initialize(this, Constants.PARSE_APP_ID, Constants.PARSE_CLIENT_KEY);
        // The default callback is set only on a first init while online, and the flag is then
        // cleared; if the first launch is offline, the flag stays set and the next start tries
        // again.
        if (Utils.isFirstInitParse(this) && Utils.isOnline(this)) {
            PushService.setDefaultPushCallback(this, BaseActivity.class);

            Utils.setFirstInitParse(this, false);
        }

        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
    }

}
