/*
 * Checks the email verification code the user types and lets them ask for a new one. The target
 * address comes from the VERIFY_EMAIL intent extra and appears in the header and dialogs. Submit
 * sends a non-empty trimmed code. Once the server accepts it, a dialog confirms the account is
 * active, and its dismiss action saves remember-me and the email in preferences, marks the session
 * customer verified and finishes with RESULT_OK. Resend sends a code request with no fields set
 * and confirms with a dialog naming the address.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.ResendCustomerEmailCodeRequest;
import com.tordaria.ingosdk.android.http.json.request.ValidateCustomerEmailCodeRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;

/**
 * Activity that allows the user to verify their email address with the code sent to them via email.
 */
public class EmailVerificationActivity extends AbstractIngoActivity {

	private View root;
	private IngoButton resend, submit;
	private IngoTextView header;
	private EditText verificationCode;

	@Override
	protected void gatherViews() {
		root = findViewById(R.id.activity_email_verification_root);
		resend = (IngoButton) findViewById(R.id.activity_email_verification_resend);
		submit = (IngoButton) findViewById(R.id.activity_email_verification_submit);
		header = (IngoTextView) findViewById(R.id.activity_email_verification_header);
		verificationCode = (EditText) findViewById(R.id.activity_email_verification_code);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding iData = IngoBranding.getInstance();

		// set background
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(iData.getContentBackgroundColor()));
		// The color set just before stays when no background image is found, since that failure is
		// only logged.
		try {
			Drawable mBgDrawable = getResources()
					.getDrawable(
							getResources().getIdentifier(iData.getContentBackgroundImage(), "drawable",
									getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(mBgDrawable);
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verification);
		setActionBarTitle(getString(R.string.activity_email_verification_title));

		verificationCode.addTextChangedListener(new IsSessionValidTextWatcher());
		// The header is a format string filled with the email address from the starting intent.
		header.setText(String.format(getString(R.string.activity_email_verification_header),
				getIntent().getStringExtra(IntentExtras.VERIFY_EMAIL)));
		submit.setOnClickListener(new SubmitVerificationClickListener());
		resend.setOnClickListener(new ResendVerificationCodeClickListener());
	}

	private class ResendVerificationCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The callback only defines success handling; the request carries no fields of its
			// own.
			BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(EmailVerificationActivity.this) {

				public void onSuccess(MobileStatusResponse response) {
					String message = String.format(getString(R.string.email_code_resent),
							getIntent().getStringExtra(IntentExtras.VERIFY_EMAIL));
					ShowAlertDialog.showAlertDialog(EmailVerificationActivity.this, EmailVerificationActivity.class,
							R.string.email_code_resent_title, message, R.string.dialog_attention_dismiss_action, null,
							-1, null);
				}
			};
			ResendCustomerEmailCodeRequest request = new ResendCustomerEmailCodeRequest();
			executeApiCallAsyncTask(callback, request);
		}
	}

	private class SubmitVerificationClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A code that is blank after trimming is not sent; the user gets an alert asking for
			// it instead.
			if (ViewUtils.getTrimmedString(verificationCode).length() != 0) {
				ViewUtils.hideKeyboardForView(v);
				BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(
						EmailVerificationActivity.this) {
					@Override
					public void onSuccess(MobileStatusResponse response) {
						ShowAlertDialog.showAlertDialog(EmailVerificationActivity.this,
								EmailVerificationActivity.class, R.string.registration_account_active_title,
								R.string.registration_account_active_message, R.string.dialog_attention_dismiss_action,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// Stores the verified address as the last email used, with
										// remember-me checked.
										IngoPrefs.setRememberMeChecked(true);
										IngoPrefs.setLastEmailUsed(getIntent().getStringExtra(IntentExtras.VERIFY_EMAIL));
										UserSession us =
												InstanceManager.getInstance().retrieveInstance(
														UserSession.class);
										// When the session has a customer, it is marked verified
										// in place; otherwise isSessionValid is called instead.
										if (us.getCustomerWebApi() != null) {
											us.getCustomerWebApi().isEmailVerified = true;
										} else {
											isSessionValid();
										}

										// RESULT_OK reports success to the activity that started
										// this one, just before it finishes.
										setResult(RESULT_OK);
										EmailVerificationActivity.this.finish();
									}
								}, -1, null);
					}
				};

				ValidateCustomerEmailCodeRequest request = new ValidateCustomerEmailCodeRequest();
				// The code is sent trimmed, matching the emptiness check above.
				request.code = ViewUtils.getTrimmedString(verificationCode);
				executeApiCallAsyncTask(callback, request);
			} else {
				ShowAlertDialog.showAlertDialog(EmailVerificationActivity.this, EmailVerificationActivity.class, null,
						getString(R.string.activity_email_verification_enter_code),
						R.string.dialog_attention_dismiss_action, null, 0, null);
			}
		}
	}

	@Override
	protected void initListView() {
	}
}
