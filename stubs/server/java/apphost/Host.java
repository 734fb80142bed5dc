package apphost;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.SplashActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric: the device (its ANDROID_ID), the launcher, and the
 * main looper turned until the app's requests to the API server stand-in are answered.
 */
public final class Host {

    private Host() {
    }

    /** Starts the launcher as Android does and returns the activity it opens. */
    public static BaseActivity launch() {
        ApiServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        settle();
        return base;
    }

    /** Turns the main looper until no request of the app's queue is in flight (10 s at most). */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (inFlight() == 0) {
                // Volley's ImageLoader hands its answers on after a delay of 100 ms
                ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
                // inFlight is checked again because work run during those 150 ms may have queued
                // new requests.
                if (inFlight() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("requests still in flight after 10 s");
    }

    private static int inFlight() {
        try {
            Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            // Reads Volley's private mCurrentRequests set by reflection, and locks it the way
            // RequestQueue itself does while adding and finishing requests.
            Set<?> current = (Set<?>) f.get(StyleXStyleApplication.mRequestQueue);
            synchronized (current) {
                return current.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
