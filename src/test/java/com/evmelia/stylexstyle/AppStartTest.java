/*
 * Checks a first launch and a later start after login. The first launch must show ten trending
 * rows and record the device on the server and in the Parse installation. A stored session must
 * bring the user back on the next start, with numbers sent in Latin digits even under an Arabic
 * locale.
 */
package com.evmelia.stylexstyle;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseInstallation;
import com.valnedor.stylexstyle.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends JobTestBase {

    @Test
    public void launcherOpensTheTrendingFeedAndSendsPushInfo() {
        BaseActivity base = launch();
        ListView list = ((PullToRefreshListView) base.findViewById(R.id.lvPosts)).getRefreshableView();
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(db().devices.containsKey("robolectric-device"));
        assertEquals("robolectric-device", ParseInstallation.getCurrentInstallation().get("androidID"));
    }

    @Test
    public void aStoredUserIsFetchedOnTheNextStart() {
        logInThroughMenu(launch(), "anna@example.com", "annapass1");
        // the next start, as a new process finds it
        StyleXStyleApplication.currentUser = null;
        // Resetting the installation's userID to 0 means the saved value 1 checked below can only
        // come from the relaunch.
        ParseInstallation.getCurrentInstallation().put("userID", 0);
        // on a device whose digits are not Latin ones, the numbers in the calls stay 0-9
        withArabicDigits(() -> assertEquals(10, feedList(launch()).getAdapter().getCount()));
        // currentUser was cleared above, so this name must have been fetched again during the
        // second launch.
        assertEquals("Anna Lee", StyleXStyleApplication.currentUser.getName());
        assertEquals(1, ParseInstallation.getCurrentInstallation().getSavedValues().get("userID"));
        assertEquals(Integer.valueOf(1), db().devices.get("robolectric-device"));
    }
}
