/*
 * Shows a list of suggested users fetched with GetSuggestedUsersRequest, with a progress dialog
 * shown while it loads. When onActivityResult gets request code 517 with RESULT_OK, it sends a
 * FollowUserRequest for the user id in the "pending_follow_user" extra. It then finishes with
 * RESULT_OK on any response or RESULT_FIRST_USER on error. The progress dialog is created during
 * onCreate and reused by the follow flow.
 */
package com.evmelia.stylexstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.adapter.SuggestedUsersAdapter;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.FollowUserRequest;
import com.evmelia.stylexstyle.request.GetSuggestedUsersRequest;

import java.util.ArrayList;

public class SuggestedUsersActivity extends FragmentActivity {
    ListView lvSuggestedUsers;
    TextView tvTitle;
    SuggestedUsersAdapter adapter;

    /**
     * Created only in getSuggestedUsers, so the follow flow in onActivityResult relies on onCreate
     * having run first.
     */
    ProgressDialogHelper pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initUIComponents();
        getSuggestedUsers();
    }

    private void initUIComponents() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.find_people);
        lvSuggestedUsers = (ListView) findViewById(R.id.lvSuggestedUsers);
    }

    private void getSuggestedUsers() {
        pd = new ProgressDialogHelper(this);
        pd.show();
        // This constructor takes the error listener first and the response listener second.
        GetSuggestedUsersRequest request = new GetSuggestedUsersRequest(mErrorListener, mResponseListener);
        StyleXStyleApplication.mRequestQueue.add(request);
    }

    Response.Listener<ArrayList<User>> mResponseListener = new Response.Listener<ArrayList<User>>() {

        @Override
        public void onResponse(ArrayList<User> suggestedUsers) {
            // A new adapter replaces the list contents on each response.
            adapter = new SuggestedUsersAdapter(SuggestedUsersActivity.this, suggestedUsers,
                    800);
            lvSuggestedUsers.setAdapter(adapter);
            // Dismissed only after the adapter is set, so the progress stays up until the list is
            // filled.
            pd.dismiss();
        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            pd.dismiss();
            VolleyErrorHelper.handleError(error, getFragmentManager());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result does nothing here.
        if (requestCode == 517 && resultCode == RESULT_OK) {
            Response.Listener<Boolean> responeListener = new Response.Listener<Boolean>() {

                @Override
                public void onResponse(Boolean result) {
                    // The Boolean result is not checked: any response finishes with RESULT_OK.
                    pd.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    // RESULT_FIRST_USER lets the caller tell a failed follow apart from a
                    // successful one.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            };

            // If the extra is missing, -1 is used and the request is still sent with it.
            int pendingFollowUserId = data.getIntExtra("pending_follow_user", -1);
            // Reuses the dialog from the list load; it stays up until one of the two listeners
            // above dismisses it.
            pd.show();
            FollowUserRequest request = new FollowUserRequest(pendingFollowUserId, responeListener, errorListener);
            StyleXStyleApplication.mRequestQueue.add(request);
        }
    }

}
