/*
 * Tests sign-up from the menu, through the login screen, to SignUpActivity, against the stub
 * server. openSignUp keeps both parent activities and the intents they started, so a test can pass
 * the results back along the same chain. submit fills the form fields in a fixed order and presses
 * Sign Up.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends JobTestBase {

    private BaseActivity base;
    private LoginActivity login;
    /**
     * Single-slot arrays act as out parameters. startedForResult fills them so deliverResult can
     * later answer the right request.
     */
    private ShadowActivity.IntentForResult[] toLogin = new ShadowActivity.IntentForResult[1];
    private ShadowActivity.IntentForResult[] toSignUp = new ShadowActivity.IntentForResult[1];

    /** Menu Log In, then the login screen's Sign up. */
    private SignUpActivity openSignUp() {
        base = launch();
        base.findViewById(R.id.btSMLogIn).performClick();
        login = startedForResult(base, LoginActivity.class, toLogin);
        login.findViewById(R.id.tvSignUp).performClick();
        return startedForResult(login, SignUpActivity.class, toSignUp);
    }

    /** Fills the fields given (email, first, last, password, confirmation, country) and presses Sign Up. */
    private static void submit(SignUpActivity signUp, String... fields) {
        int[] ids = {R.id.etEmail, R.id.etFirstName, R.id.etLastName, R.id.etPassword, R.id.etConfirm, R.id.etRegion};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) signUp.findViewById(ids[i])).setText(fields[i]);
        }
        signUp.findViewById(R.id.btSignup).performClick();
        settle();
    }

    @Test
    public void validFormWithAPickedCountryRegistersAndLogsIn() {
        SignUpActivity signUp = openSignUp();
        EditText region = (EditText) signUp.findViewById(R.id.etRegion);
        long now = SystemClock.uptimeMillis();
        // A touch-down on the region field, rather than typing, opens the country picker dialog.
        region.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        ListAdapter countries = list.getAdapter();
        int singapore = -1;
        for (int i = 0; i < countries.getCount(); i++) {
            String name = (String) countries.getItem(i);
            // Every name must sort strictly after the one before it, ignoring case, so the list is
            // alphabetical with no duplicates.
            if (i > 0) assertTrue(String.CASE_INSENSITIVE_ORDER.compare((String) countries.getItem(i - 1), name) < 0);
            if (name.equals("Singapore")) singapore = i;
        }
        // Clicking Singapore's row closes the picker and writes the name into the field.
        list.performItemClick(null, singapore, singapore);
        assertFalse(picker.isShowing());
        assertEquals("Singapore", region.getText().toString());

        // Five values leave the picked region in place.
        submit(signUp, "eve@example.com", "Eve", "Ho", "evepass12", "evepass12");
        assertTrue(signUp.isFinishing());
        // The server stores the country code "SG", not the name shown in the field.
        assertEquals("SG", db().userByEmail("eve@example.com").profile.get("country"));
        // Results go back in reverse order: sign-up to login, then login to the menu activity.
        // Each parent then shows Eve logged in.
        deliverResult(login, toSignUp[0], signUp);
        LoginTest.assertLoggedIn(login, db().userByEmail("eve@example.com").id, "Eve Ho");
        deliverResult(base, toLogin[0], login);
        LoginTest.assertMenuLoggedIn(base);
    }

    @Test
    public void withoutACountryTheFormStillReachesTheServer() {
        SignUpActivity signUp = openSignUp();
        submit(signUp, "eve@example.com", "Eve", "Ho", "evepass12", "evepass12");
        assertTrue(signUp.isFinishing());
        // Without a pick, the country is sent as an empty string instead of blocking the form.
        assertEquals("", db().userByEmail("eve@example.com").profile.get("country"));
    }

    @Test
    public void eachRuleStopsAtItsOwnDialogInOrder() {
        SignUpActivity signUp = openSignUp();
        // Each row is the expected message followed by the fields to type. Untyped fields keep
        // earlier rows' text, so each row fixes only the rule checked just before it.
        String[][] steps = {
                {"Enter a valid email", "eve@"},
                {"Enter a valid first name", "eve@example.com", " "},
                {"Enter a valid last name", "eve@example.com", "Eve", ""},
                {"Password should be at least 8 characters long.", "eve@example.com", "Eve", "Ho", "1234567"},
                {"Confirm your password", "eve@example.com", "Eve", "Ho", "12345678", ""},
                {"Password doesn't match", "eve@example.com", "Eve", "Ho", "12345678", "12345679"}};
        for (String[] step : steps) {
            String[] fields = new String[step.length - 1];
            // Drops the message so only the field values go to submit.
            System.arraycopy(step, 1, fields, 0, fields.length);
            submit(signUp, fields);
            assertEquals(step[0], LoginTest.latestMessage());
        }
        assertFalse(signUp.isFinishing());
        // Four users before and after, so none of the rejected forms created an account.
        assertEquals(4, db().users.size());
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        SignUpActivity signUp = openSignUp();
        // A sixth value types the country name straight into the field.
        submit(signUp, "anna@example.com", "Anna", "Lee", "annapass1", "annapass1", "Singapore");
        // The client checks pass. The server's own duplicate-email message is what gets shown.
        assertEquals("Email has already been taken", LoginTest.latestMessage());
        assertFalse(signUp.isFinishing());
        assertEquals(4, db().users.size());
    }
}
