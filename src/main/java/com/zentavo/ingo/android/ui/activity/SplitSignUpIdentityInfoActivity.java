/*
 * Collects the birth date and SSN for the last sign-up step, stores them in the shared
 * RegistrationManager, builds an enrollment request from everything the manager holds and sends it
 * once fine location permission is granted. The request runs through a location-requiring async
 * task; on success the returned customer and session id go into the user session, some biometric
 * and email preferences are reset, and the activity finishes with RESULT_OK, which the
 * customer-info step relays upward. If the task reports a location error, the permission check and
 * send are repeated with the same request. Fields are prefilled from the manager and kept across
 * recreation through the saved-instance bundle.
 */
package com.zentavo.ingo.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.fragment.BirthDatePickerDialogFragment;
import com.zentavo.ingo.android.ui.fragment.SSNReasonsDialog;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.EnrollCustomerRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.RegistrationManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class SplitSignUpIdentityInfoActivity extends AbstractIngoActivity {

    /**
     * Bundle keys; the confirmation field has no key of its own and is restored from SSN.
     */
    public static final String SSN = "SSN";
    public static final String DATE_OF_BIRTH = "DATE_OF_BIRTH";

    /**
     * Same singleton as the customer-info step, so generateRequest sees the values from both
     * screens.
     */
    private RegistrationManager manager = RegistrationManager.getInstance();
    private ImageView backbutton;
    private IngoButton submitButton;

    private EditText dateOfBirth;
    private EditText ssn;
    private EditText ssnConfirmation;
    private TextView whyDoWeRequireTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_sign_up_identity_info);

        getSupportActionBar().hide();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SSN is trimmed but the date is stored untrimmed, in whatever form the date
                // picker wrote into the field.
                if (isFormValid() == true) {
                    manager.ssn = ssn.getText().toString().trim();
                    manager.dateOfBirth = dateOfBirth.getText().toString();

                    // Built only after the two assignments above so the request includes the birth
                    // date and SSN.
                    EnrollCustomerRequest request = manager.generateRequest();

                    getPermissionAndSendRequest(request);
                }
            }
        });

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        whyDoWeRequireTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSNReasonsDialog f = new SSNReasonsDialog();
                f.show(getFragmentManager(), "DIALOG_SSN_REASONS");
            }
        });

        ssn.addTextChangedListener(new IsSessionValidTextWatcher());
        ssnConfirmation.addTextChangedListener(new IsSessionValidTextWatcher());
        dateOfBirth.addTextChangedListener(new IsSessionValidTextWatcher());

        //birthdate pick up is a popup of the datepicker dialog fragment
        dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDateOnClick((EditText) v);
            }
        });

        //pre-populates fields with previous data entered
        if (!TextUtils.isEmpty(manager.dateOfBirth))
            dateOfBirth.setText(manager.dateOfBirth);

        // The confirmation gets the same value so a returning user passes the match check without
        // retyping.
        if (!TextUtils.isEmpty(manager.ssn)) {
            ssn.setText(manager.ssn);
            ssnConfirmation.setText(manager.ssn);
        }
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the primary SSN is saved; restore copies it into both fields, so a confirmation
        // that differed before recreation is replaced by the SSN.
        outState.putString(DATE_OF_BIRTH, dateOfBirth.getText().toString().trim());
        outState.putString(SSN, ssn.getText().toString().trim());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            dateOfBirth.setText(savedInstanceState.getString(DATE_OF_BIRTH));
            ssn.setText(savedInstanceState.getString(SSN));
            ssnConfirmation.setText(savedInstanceState.getString(SSN));
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets the default RESULT_CANCELED and stays open for
        // editing.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void initListView() {

    }

    /**
     * Requests fine location; the send happens only in the granted callback, so a denied
     * permission sends nothing. The listener is also given the permission-denied title, message
     * and dismiss strings and a denial action that does nothing.
     */
    private void getPermissionAndSendRequest(final EnrollCustomerRequest request) {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(
                        new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
                            @Override
                            public Unit invoke(PermissionGrantedResponse permissionGrantedResponse) {
                                executeRegistrationRequest(request);
                                return null;
                            }
                        },
                                SplitSignUpIdentityInfoActivity.this,
                                getString(R.string.dialog_title_permission_denied_location),
                                getString(R.string.dialog_message_location_permission_denied),
                                getString(R.string.dialog_attention_dismiss_action),
                                new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        return null;
                                    }
                                },
                                true,
                                true
                        ))
                .check();
    }

    /**
     * Wraps the request in a callback whose success path records the session and whose
     * location-error path reruns the permission check; that loop can repeat each time a location
     * error is reported.
     */
    private void executeRegistrationRequest(final EnrollCustomerRequest request) {
        LocationRequiredApiCallAsyncTaskCallback taskCallback = new LocationRequiredApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                // The success response for this request is read as a MobileAuthResponse to reach
                // its customer info and session id.
                MobileAuthResponse mobileAuthResponse = (MobileAuthResponse) mobileStatusResponse;

                UserSession userSession = InstanceManager.getUserSession();
                userSession.setCustomer(mobileAuthResponse.customerInfo);
                userSession.setSessionID(mobileAuthResponse.sessionId);

                // After enrollment, the stored biometric email and last-used email are set to
                // empty and biometrics are turned off.
                IngoPrefs.setBioEmailFingerprint("");
                IngoPrefs.setIsUsingBiometrics(false);
                IngoPrefs.setLastEmailUsed("");

                // RESULT_OK is what the customer-info step waits for before finishing itself.
                SplitSignUpIdentityInfoActivity.this.setResult(Activity.RESULT_OK);
                SplitSignUpIdentityInfoActivity.this.finish();
            }

            @Override
            protected void onLocationErrorRetry() {
                // Restarts from the permission check with the same request object instead of
                // sending it again directly.
                getPermissionAndSendRequest(request);
            }
        };

        executeAsyncTask(
                taskCallback,
                new LocationRequiredApiCallAsyncTask(taskCallback, request)
        );
    }

    @Override
    protected void gatherViews() {
        submitButton = findViewById(R.id.activity_split_sign_up_identity_info_submit_button);
        backbutton = findViewById(R.id.dialog_reset_password_x);

        dateOfBirth = findViewById(R.id.activity_split_sign_up_identity_info_dob);
        ssn = findViewById(R.id.activity_split_sign_up_identity_info_ssn);
        ssnConfirmation = findViewById(R.id.activity_split_sign_up_identity_info_confrim_ssn);
        whyDoWeRequireTextView = findViewById(R.id.activity_split_sign_up_identity_info_why_do_we_require);
    }

    //popup method for datepicker dialog method
    public void birthDateOnClick(View view) {
        // The view is cast back to EditText, so this method must only be called with an EditText;
        // the picker receives both the date field and the SSN field.
        BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment((EditText) view, ssn)
                .show(getSupportFragmentManager(), "birthday!");
    }

    //checks the form when the user hits submit for registration
    public boolean isFormValid() {
        // Checks birth date, then SSN, then the match, showing only the first failure; both sides
        // are trimmed, so "12 " and "12" match, while an empty confirmation against a filled SSN
        // gives the mismatch message.
        if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_enter_dob);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpIdentityInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        if (TextUtils.isEmpty(ssn.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_enter_ssn);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpIdentityInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        if (!ssn.getText().toString().trim().equals(ssnConfirmation.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_ssn_dont_match);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpIdentityInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        return true;
    }

}
