/*
 * Collects sign-up details from a form, checks them one field at a time, and sends them as a
 * SignUpRequest on the shared Volley queue; a second button calls loginToFacebook instead. The
 * country comes from a dialog list built from the ISO country codes: the chosen display name is
 * written into etRegion and mapped back to its code on submit. validateInfo stops at the first bad
 * field and leaves a matching AlertDialogHelper in alertDialog for the click handler to show. A
 * true response records the confirmation and loginCompleted finishes with RESULT_OK, while error
 * code 802 shows the server's message and other errors go to VolleyErrorHelper.
 */
package com.evmelia.stylexstyle;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.custom_views.ButtonGothamBook;
import com.evmelia.stylexstyle.custom_views.EditTextGothamBook;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.AlertDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.UserInfo;
import com.evmelia.stylexstyle.request.SignUpRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.Locale;
import java.util.TreeMap;

public class SignUpActivity extends BaseFacebookActivity {
    EditTextGothamBook etEmail;
    EditTextGothamBook etFirstName, etLastName, etPassword, etConfirm;
    EditTextGothamBook etRegion;

    ButtonGothamBook btSignup;
    RelativeLayout btFacebok;
    AlertDialogHelper alertDialog;
    AlertDialog dialog;
    ListView lvCountry;
    String[] listCountry;
    String titleErrorDialog;

    /**
     * Maps each country display name to its ISO code, ordered ignoring case; it feeds the dialog
     * list and is also the lookup used on submit.
     */
    private TreeMap<String, String> mRegionParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdmsTrackingHelper.track(AdmsConstants.Registration.SIGN_UP);
        setContentView(R.layout.activity_signup);
        initUIComponents();
        // Read after the layout is set; only the validation and error handlers use it, and they
        // run later on clicks or responses.
        titleErrorDialog = getResources().getString(R.string.signup_error_title);
    }

    private void initUIComponents() {
        etEmail = (EditTextGothamBook) findViewById(R.id.etEmail);
        etFirstName = (EditTextGothamBook) findViewById(R.id.etFirstName);
        etLastName = (EditTextGothamBook) findViewById(R.id.etLastName);
        etPassword = (EditTextGothamBook) findViewById(R.id.etPassword);
        etConfirm = (EditTextGothamBook) findViewById(R.id.etConfirm);
        etRegion = (EditTextGothamBook) findViewById(R.id.etRegion);
        btSignup = (ButtonGothamBook) findViewById(R.id.btSignup);
        btSignup.setOnClickListener(onSignupClickListener);
        btFacebok = (RelativeLayout) findViewById(R.id.btFacebook);
        btFacebok.setOnClickListener(onFacebookClickListener);
        setUpRegion();
    }

    private void setUpRegion() {
        // Keys compare ignoring case, so names that differ only in case, or two codes with the
        // same display name, end up as one entry holding the last code put.
        mRegionParams = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String[] countryCodes = Locale.getISOCountries();
        for (String code : countryCodes) {
            // An empty language gives a country-only locale, so getDisplayCountry returns the name
            // in the device's default language, e.g. "DE" becomes "Germany" on an English device.
            mRegionParams.put(new Locale("", code).getDisplayCountry(), code);
        }

        etRegion.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // show popup
                if (dialog == null || !dialog.isShowing()) {
                    AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(SignUpActivity.this);
                    View convertView = getLayoutInflater().inflate(R.layout.listview, null);
                    dialogBuiler.setView(convertView);
                    dialogBuiler.setCancelable(true);
                    dialogBuiler.setTitle(R.string.choose_your_country);
                    lvCountry = (ListView) convertView.findViewById(R.id.listView);
                    // Rebuilt from the map's key order each time, so an adapter position indexes
                    // the same name in listCountry.
                    listCountry = mRegionParams.keySet().toArray(new String[mRegionParams.size()]);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUpActivity.this,
                            android.R.layout.simple_list_item_1, listCountry);
                    lvCountry.setAdapter(adapter);
                    dialog = dialogBuiler.create();
                    dialog.show();

                    lvCountry.setOnItemClickListener(onListClickListner);
                }

                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch as usual.
                return false;
            }
        });
    }

    private boolean validateInfo() {
        // Checks run in form order and stop at the first failure, so only that field gets setError
        // and alertDialog is replaced only on failure.
        boolean result = true;
        if (!Utils.isValidEmail(etEmail.getText().toString())) {
            result = false;
            etEmail.setError("Enter a valid email");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Enter a valid email", "OK");
        } else if (!Utils.isValidString(etFirstName.getText().toString())) {
            result = false;
            etFirstName.setError("Enter a valid name");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Enter a valid first name", "OK");
        } else if (!Utils.isValidString(etLastName.getText().toString())) {
            result = false;
            etLastName.setError("Enter a valid name");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Enter a valid last name", "OK");
        } else if (!Utils.isValidPassword(etPassword.getText().toString())) {
            result = false;
            etPassword.setError("Enter a valid password");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Password should be at least 8 characters long.", "OK");
        } else if (!Utils.isValidString(etConfirm.getText().toString())) {
            result = false;
            etConfirm.setError("Confirm your password");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Confirm your password", "OK");
        } else if (!etConfirm.getText().toString().equals(etPassword.getText().toString())) {
            result = false;
            etConfirm.setError("Password doesn't match");
            alertDialog = new AlertDialogHelper(this, titleErrorDialog, "Password doesn't match", "OK");
        }

        return result;
    }

    AdapterView.OnItemClickListener onListClickListner = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // dialog is not null here, because this listener is only attached after the dialog has
            // been created and shown.
            dialog.cancel();
            // position indexes listCountry, which is in the same order as the
            // adapter.
            etRegion.setText(listCountry[position]);
        }
    };

    private View.OnClickListener onSignupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When validation fails, the alertDialog shown in the else branch is always the one
            // just built, because validateInfo assigns it before returning false.
            if (validateInfo()) {
                pd.show();
                String email = etEmail.getText().toString();
                String firstName = etFirstName.getText().toString();
                String lastName = etLastName.getText().toString();
                String password = etPassword.getText().toString();
                String confirmPassword = etConfirm.getText().toString();
                // Turns the shown name back into its code through the case-insensitive map; text
                // that is not a key, such as an empty field, gives null.
                String region = mRegionParams.get(etRegion.getText().toString());

                UserInfo info = new UserInfo(email, password, confirmPassword, firstName, lastName, "yyyy-mm-dd", region,
                        "",
                        "", UserInfo.Gender.male);
                SignUpRequest request = new SignUpRequest(SignUpActivity.this, info, mResponseSignUpListener,
                        mErrorSignUpListener);
                // Volley's DefaultRetryPolicy: a 60000 ms initial timeout, one retry, and a
                // backoff multiplier of 1, so the retry keeps the same timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        60000, 1, 1
                ));
                StyleXStyleApplication.mRequestQueue.add(request);
            } else {
                alertDialog.show();
            }
        }
    };

    Response.ErrorListener mErrorSignUpListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            pd.dismiss();
            int code = Utils.getErrorCodeFromErrorResponse(error.networkResponse);
            // Only this code shows the message taken from the response body; every other failure,
            // including one without a network response, is handled by VolleyErrorHelper.
            if (code == 802) {
                alertDialog = new AlertDialogHelper(SignUpActivity.this, titleErrorDialog,
                        Utils.getErrorMessageFromErrorResponse(error.networkResponse), "OK");
                alertDialog.show();
            } else {
                VolleyErrorHelper.handleError(error, getFragmentManager());
            }
        }
    };

    Response.Listener<Boolean> mResponseSignUpListener = new Response.Listener<Boolean>() {

        @Override
        public void onResponse(Boolean result) {
            pd.dismiss();
            // A false result only dismisses the progress, leaving the form open.
            if (result) {
                AdmsTrackingHelper.track(AdmsConstants.Registration.CONFIRMATION);
                loginCompleted();
            }
        }
    };

    private View.OnClickListener onFacebookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loginToFacebook();
        }
    };

    @Override
    protected void loginCompleted() {
        // Tells the calling activity that sign-up or login succeeded; the success listener above
        // also reaches this.
        setResult(RESULT_OK);
        finish();
    }
}
