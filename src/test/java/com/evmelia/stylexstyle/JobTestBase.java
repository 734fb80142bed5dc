/*
 * Base of the app tests here. The runner starts the seeded API server, and resetWorld restores
 * every static piece of app and library state a test can change. The helpers launch the app, wait
 * for its work, build activities started for a result, and hand results back. A usual test calls
 * launch, clicks views, calls settle so answers and posted work arrive, and then asserts on views,
 * on db and on recorded hits. startedForResult and deliverResult go as a pair: the out array keeps
 * the start so its result can later be returned to the starter.
 */
package com.evmelia.stylexstyle;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseAnalytics;
import com.uservoice.uservoicesdk.UserVoice;
import com.valnedor.stylexstyle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import apistub.ApiServer;
import apistub.Db;
import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts on the seeded API server stand-in with the app's and the stand-ins' static state
 * cleared (it outlives a test in Robolectric's sandbox).
 */
@RunWith(apistub.ServerTestRunner.class)
public abstract class JobTestBase {

    @Before
    public void resetWorld() {
        // Resets the server's data so one test's logins, posts and likes never reach the next.
        ApiServer.reset();
        // The session, the push set and the recorded hits live in static fields. Each must be
        // emptied here, or a test could pass or fail on the previous test's state.
        StyleXStyleApplication.currentUser = null;
        StyleXStyleApplication.getPushUuidSet().clear();
        AccessToken.setCurrentAccessToken(null);
        FacebookActivity.setSignedInAccountToken(null);
        ADMS_Measurement.sharedInstance(RuntimeEnvironment.getApplication()).getHits().clear();
        EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getHits().clear();
        UserVoice.getContactUsRequests().clear();
        ShareDialog.getSharedContents().clear();
        ParseAnalytics.getAppOpenedIntents().clear();
    }

    @After
    public void stopQueue() {
        // Stops the app's Volley queue so its dispatcher threads do not keep working into the next
        // test.
        StyleXStyleApplication.mRequestQueue.stop();
    }

    /** The screen shown in the activity's content_fragment. */
    protected static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_fragment);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static ListView feedList(BaseActivity base) {
        return ((PullToRefreshListView) base.findViewById(R.id.lvPosts)).getRefreshableView();
    }

    /** Runs {@code step} on a device whose digits are not Latin ones (Arabic's). */
    protected static void withArabicDigits(Runnable step) {
        Locale locale = Locale.getDefault();
        // This locale formats numbers with Arabic-Indic digits, so any number formatted with the
        // default locale shows in them. The finally block restores the locale even when an
        // assertion fails.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            step.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Whether a dialog of {@code type} is on screen. */
    protected static boolean showing(Class<? extends Dialog> type) {
        // Checks isShowing too, so a dialog that was shown once and then dismissed does not count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static Db db() {
        return ApiServer.db();
    }

    protected static void settle() {
        Host.settle();
    }

    /** The app's start: the launcher, then BaseActivity with its requests answered. */
    protected static BaseActivity launch() {
        return Host.launch();
    }

    /** Builds the activity that {@code from} started last for a result, up to onResume. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] out) {
        // Robolectric's next-started-for-result consumes the entry, so two calls read two
        // different starts, and a call with none left has nothing to return.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if a different screen was started, rather than building the wrong class.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        out[0] = started;
        // setup runs create, start, postCreate and resume with the recorded intent, so the child
        // sees the same extras it was started with.
        return (T) Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the result of a finished {@code child} back to {@code from}, as Android does. */
    protected static void deliverResult(Activity from, ShadowActivity.IntentForResult started, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // receiveResult calls the starter's onActivityResult with the child's result code and
        // data, matched to the original intent's request.
        shadowOf(from).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        // settle lets any requests the starter sends after the result be answered before the test
        // reads state.
        settle();
    }

    /** Logs in through the menu's Log In and LoginActivity, and hands its result back. */
    protected static LoginActivity logInThroughMenu(BaseActivity base, String email, String password) {
        base.findViewById(R.id.btSMLogIn).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LoginActivity login = startedForResult(base, LoginActivity.class, started);
        ((EditText) login.findViewById(R.id.etUsername)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogIn).performClick();
        settle();
        // Only a finished login has a result to hand back. A failed one stays open so the test can
        // read its dialog.
        if (login.isFinishing()) {
            deliverResult(base, started[0], login);
        }
        return login;
    }
}
