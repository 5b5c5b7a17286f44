/*
 * Collects the login part of a sign-up: email, password with confirmation, an optional referral
 * code, and acceptance of the privacy policy. The user fills the form and taps next. isFormValid
 * checks it, and a dialog then asks the user to confirm the email. On confirmation, onDismiss
 * copies the trimmed values into the shared RegistrationManager instance and opens the
 * customer-info screen. When the email field loses focus, a background GET asks the server for a
 * referral code tied to that email and fills it in if one comes back. A RESULT_OK from the next
 * screen is passed back up and this screen closes.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.fragment.ConfirmRegistrationEmailDialog;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.RegistrationManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.EmailUtils;
import com.tordaria.ingosdk.android.util.PasswordUtils;

import java.net.URLEncoder;

public class SplitSignUpLoginInfoActivity extends AbstractIngoActivity {
    
    /**
     * Tag for the email confirmation dialog fragment, given to the fragment manager in
     * showEmailConfirmationDialog.
     */
    public static final String DIALOG_CONFIRM_EMAIL = "DIALOG_CONFIRM_EMAIL";
    /**
     * Bundle keys under which onSaveInstanceState writes the form values and
     * onRestoreInstanceState reads them back.
     */
    public static final String EMAIL = "EMAIL";
    public static final String CONFIRM_PASSWORD = "CONFIRM_PASSWORD";
    public static final String REFERRAL_CODE = "REFERRAL_CODE";
    public static final String USER_PW = "USER_PW";
    public static final String PRIVACY_POLICY_ACCEPTED = "PRIVACY_POLICY_ACCEPTED";
    
    private ImageView closeButton;
    private IngoButton nextButton;
    
    private EditText email;
    private EditText pEditText;
    private EditText pConfirmationEditText;
    private EditText referralCode;
    private CheckBox privacyPolicySwitch;
    private View privacyPolicyLabel;
    
    /**
     * Every text value is trimmed before it is stored, so after a restore any leading or trailing
     * spaces the user typed are gone, and both password fields come back as well.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putString(EMAIL, email.getText().toString().trim());
        outState.putString(USER_PW, pEditText.getText().toString().trim());
        outState.putString(CONFIRM_PASSWORD, pConfirmationEditText.getText().toString().trim());
        outState.putString(REFERRAL_CODE, referralCode.getText().toString().trim());
        outState.putBoolean(PRIVACY_POLICY_ACCEPTED, privacyPolicySwitch.isChecked());
    }
    
    /**
     * Puts the saved values back into views that already exist; PRIVACY_POLICY_ACCEPTED is read as
     * a boolean, so a missing key leaves the box unchecked.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        email.setText(savedInstanceState.getString(EMAIL));
        pEditText.setText(savedInstanceState.getString(USER_PW));
        pConfirmationEditText.setText(savedInstanceState.getString(CONFIRM_PASSWORD));
        referralCode.setText(savedInstanceState.getString(REFERRAL_CODE));
        privacyPolicySwitch.setChecked(savedInstanceState.getBoolean(PRIVACY_POLICY_ACCEPTED));
    }
    
    /**
     * Back does not leave at once; it goes through the same cancel dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        showCancelRegistrationDialog();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_sign_up_login_info);
        
        getSupportActionBar().hide();
        
        // nextButton and the other view fields must already be set by gatherViews before this
        // point, or these listener calls fail on null.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog opens only once every check in isFormValid passes;
                // otherwise isFormValid has already shown the error.
                if (isFormValid()) {
                    showEmailConfirmationDialog();
                }
            }
        });
        
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelRegistrationDialog();
            }
        });
        
        this.pConfirmationEditText.addTextChangedListener(new IsSessionValidTextWatcher());
        this.pEditText.addTextChangedListener(new IsSessionValidTextWatcher());
        this.email.addTextChangedListener(new IsSessionValidTextWatcher());
        
        // The lookup runs each time the email field loses focus, even if the text is empty or has
        // not changed since the last lookup.
        this.email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getReferralCodeByEmail();
                }
            }
        });
        
        privacyPolicyLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplitSignUpLoginInfoActivity.this,
                        PrivacyPolicyActivity.class);
                // Passes false for the accept/decline extra when opening the policy screen, and
                // GENERIC_REQUEST_CODE is not handled in onActivityResult here; the checkbox stays
                // the only record of acceptance.
                intent.putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false);
                SplitSignUpLoginInfoActivity.this.startActivityForResult(intent, GENERIC_REQUEST_CODE);
            }
        });
    }
    
    @Override
    protected void initListView() {
        //do nothing
    }
    
    @Override
    protected void gatherViews() {
        this.nextButton = (IngoButton) findViewById(R.id.activity_sign_up_next_button);
        this.closeButton = (ImageView) findViewById(R.id.dialog_reset_password_x);
        
        this.email = (EditText) findViewById(R.id.activity_split_sign_up_login_info_email);
        this.pEditText = (EditText) findViewById(R.id.activity_split_sign_up_login_info_password);
        this.pConfirmationEditText = (EditText) findViewById(R.id.activity_split_sign_up_login_info_confirm_password);
        this.privacyPolicyLabel = findViewById(R.id.activity_sign_up_privacy_policy_link);
        this.privacyPolicySwitch = (CheckBox) findViewById(R.id.activity_sign_up_privacy_policy_switch);
        this.referralCode = (EditText) findViewById(R.id.activity_split_sign_up_login_info_referral);
    }
    
    @Override
    protected void applyBranding() {
        super.applyBranding();
    }
    
    /**
     * The listener after the first button label sets RESULT_CANCELED and finishes this screen; the
     * listener after the second label does nothing.
     */
    private void showCancelRegistrationDialog() {
    	ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                R.string.cancel_registration_title,
                R.string.cancel_registration_message,
                R.string.cancel_registration_negative,
                new DialogInterface.OnClickListener() {
                    // yes case
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        SplitSignUpLoginInfoActivity.this.finish();
                    }
                }, R.string.cancel_registration_positive,
                new DialogInterface.OnClickListener() { // no case
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }
    
    public void getReferralCodeByEmail() {
        String domain = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
		String restService = domain + "ReferralCode" + "?email=" + URLEncoder.encode(email.getText().toString());

		BaseRequest referralRequest = new BaseRequest() {
			
			@Override
			public Class<? extends MobileStatusResponse> getResponseClass() {
				return StringResponse.class;
			}
			
			@Override
			public String getMethodName() {
				return null;
			}
		};
		
		// Clears the progress-message flag, so this background lookup shows no progress message
		// while the user keeps typing.
		referralRequest.showProgressMessage = false;
		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {
			
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				StringResponse referralResponse = (StringResponse) response;
				
				// A non-empty value replaces whatever the user already typed in the referral
				// field; a null or empty value leaves the field unchanged.
				if (referralResponse != null && !TextUtils.isEmpty(referralResponse.value)) 
				{
					// fill in the referral code found for this email
					referralCode.setText(referralResponse.value);
				}
				
			}
			
			// Failures are ignored on purpose, so a failed lookup leaves the referral field as it
			// was.
			@Override
			protected void onFailure(MobileStatusResponse response) {}
		};
		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, referralRequest, restService, false, false, "GET");
		executeAsyncTask(callback, asyncTask);		
	}
    
    /**
     * Runs the checks in a fixed order and stops at the first failure, which gets a single-button
     * alert. The order is: email present, email format, password present, at least 8, at most 32,
     * confirmation match, policy accepted, PasswordUtils rule. Every check uses trimmed text.
     */
    public boolean isFormValid() {
        if (TextUtils.isEmpty(this.email.getText().toString().trim())) {
            
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_error_email),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        if (!EmailUtils.isEmailValid(email.getText().toString().trim())) {
            ShowAlertDialog.showAlertDialog(
                    SplitSignUpLoginInfoActivity.this, 
                    SplitSignUpLoginInfoActivity.class, 
                    null, 
                    getString(R.string.activity_sign_up_invalid_email),
                    R.string.dialog_attention_dismiss_action, 
                    null, 
                    0, 
                    null);
            
            return false;
        }
        
        if (TextUtils.isEmpty(pEditText.getText().toString().trim())) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_enter_password),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        // The length is measured after trimming: "  abc1234 " trims to 7 characters and fails
        // here, even though the raw text is longer.
        if (pEditText.getText().toString().trim().length() < 8) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_password_8_chars),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        if (pEditText.getText().toString().trim().length() > 32) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_password_32_chars),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        // Both fields are compared after trimming, so "pass1234 " and "pass1234" count as a match.
        if (!pEditText.getText().toString().trim().equals(pConfirmationEditText.getText().toString().trim())) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_passwords_dont_match),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        if (!this.privacyPolicySwitch.isChecked()) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_you_must_agree),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        // The general password rule runs last, so the length, match and policy messages take
        // priority over this one.
        if (!PasswordUtils.isPasswordValid(pEditText.getText().toString().trim())) {
            ShowAlertDialog.showAlertDialog(
                SplitSignUpLoginInfoActivity.this,
                SplitSignUpLoginInfoActivity.class,
                null,
                getString(R.string.activity_sign_up_invalid_password),
                R.string.dialog_attention_dismiss_action, 
                null, 
                0, 
                null);
            
            return false;
        }
        
        return true;
    }
    
    /**
     * The request code is always 0, and onDismiss ignores the request code, so only the confirmed
     * flag decides what happens next.
     */
    public void showEmailConfirmationDialog() {
        ConfirmRegistrationEmailDialog dialog =
            ConfirmRegistrationEmailDialog.newInstance(0, this.email.getText().toString().trim());
        dialog.show(getSupportFragmentManager(), DIALOG_CONFIRM_EMAIL);
    }
	
	/**
	 * If the user declines, nothing changes and the form stays editable. On confirmation the
	 * values are read from the views again, not from the validated copies, so they reflect the
	 * fields as they are now.
	 */
	@Override
    public void onDismiss(int requestCode, boolean confirmed) {
        if (confirmed) {
            // store login info, go to next screen
            RegistrationManager instance = RegistrationManager.getInstance();
            instance.email = this.email.getText().toString().trim();
            instance.pWord = this.pEditText.getText().toString().trim();
            // The referral code is stored even when empty, since it is optional and isFormValid
            // does not check it.
            instance.referralCode = this.referralCode.getText().toString().trim();
            
            Intent intent = new Intent(this, SplitSignUpCustomerInfoActivity.class);
            startActivityForResult(intent, REQUEST_REGISTRATION);
            // Runs right after startActivityForResult, so the custom slide animation replaces the
            // default transition to the customer-info screen.
            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
        }
	}
	
	/**
	 * Only a REQUEST_REGISTRATION result of RESULT_OK closes this screen and passes RESULT_OK
	 * back. Any other result keeps the form open so the user can edit and try again.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTRATION
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
