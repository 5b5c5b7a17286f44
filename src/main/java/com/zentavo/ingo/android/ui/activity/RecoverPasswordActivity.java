/*
 * Takes the last four SSN digits and a birth date and requests a password reset for an email that
 * arrives in the launching intent, not from the form. doneOnClick validates both fields locally,
 * builds a ResetPasswordRequest and passes it to executeApiCallAsyncTask. The callback handles
 * success by showing a dialog that finishes the activity when dismissed. Cancel and back both go
 * through actionOnClick, which asks for confirmation only if a field was edited. Views are looked
 * up by id on each use, so gatherViews and initListView stay empty.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.ui.fragment.BirthDatePickerDialogFragment;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.ResetPasswordRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.HideKeyboardOnEnterKeyListener;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;

public final class RecoverPasswordActivity extends AbstractIngoActivity {
	
	/**
	 * The back button also calls this, with a null view. If ViewUtils.isFormDirty reports either
	 * field edited, a yes/no dialog opens with ConfirmCancelOnClickListener on the yes button;
	 * otherwise the activity finishes at once.
	 */
	public void actionOnClick(final View view) {
		if(ViewUtils.isFormDirty(findSSNLastFourEditText(), findBirthDateEditText())) {
			ShowAlertDialog.showAlertDialog(this, RecoverPasswordActivity.class, R.string.dialog_cancel_title, R.string.dialog_cancel_message, R.string.dialog_no_action, null, R.string.dialog_yes_action, new ConfirmCancelOnClickListener());
		} else finish();
	}

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the screen only through actionOnClick.
        actionOnClick(null);
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_password);
		
		// A single watcher instance is shared by both fields.
		final IsSessionValidTextWatcher isSessionValidTextWatcher = new IsSessionValidTextWatcher();
		findSSNLastFourEditText().addTextChangedListener(isSessionValidTextWatcher);
		findBirthDateEditText().addTextChangedListener(isSessionValidTextWatcher);
		findSSNLastFourEditText().setOnKeyListener(new HideKeyboardOnEnterKeyListener());
		// Long press is blocked on the birth date field; its value is set through the picker that
		// birthDateOnClick opens.
		findBirthDateEditText().setOnLongClickListener(new PreventOnLongClickListener());
	}
	
	@Override
	protected void initListView() {}
	
	public final void birthDateOnClick(final View view) {
		// The picker is given the birth date field to write the chosen date into; the tag passed
		// to show only names the fragment in the manager.
		final BirthDatePickerDialogFragment birthDatePickerDialog = BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment(findBirthDateEditText(), null);
		birthDatePickerDialog.show(getSupportFragmentManager(), "RegistrationBirthDatePickerDialogFragment");
	}
	
	@Override
	protected void gatherViews() {}
	
	public final void doneOnClick(final View view) {
		// The keyboard is hidden before validation runs and before any error dialog appears.
		ViewUtils.hideKeyboardForView(view);
		if(validateForm()) {
			final ResetPasswordRequest request = new ResetPasswordRequest();
			// getStringExtra returns null if the launcher did not put this extra.
			request.email = getIntent().getStringExtra(IntentExtras.RECOVER_PASSWORD_EMAIL);
			// The displayed date text is converted by DateUtils into the format the request
			// carries.
			request.dateOfBirth = DateUtils.convertDOBToCustomerInfo(findBirthDateEditText().getText().toString().trim());
			request.lastFourOfSsn = findSSNLastFourEditText().getText().toString().trim();
			
			// The request runs asynchronously; the callback overrides only onSuccess, so other
			// outcomes are handled by BaseApiCallAsyncTaskCallback.
			executeApiCallAsyncTask(new ResetPasswordInGoAsyncTaskCallback(), request);
		}
	}
	
	/**
	 * Each check throws FormInvalidException at its first failure, so a single catch block shows
	 * that message and returns false. For example, a trimmed SSN value of "123" has length 3 and
	 * fails the first check, so the birth date is never checked.
	 */
	private final boolean validateForm() {
		try {
			//validate ssn last four is four
			if(ViewUtils.getTrimmedString(findSSNLastFourEditText()).length() != 4) {
				throw new FormInvalidException(getString(R.string.form_validation_ssn_last_four_invalid));
			}
			
			//validate birth date is not missing
			if(ViewUtils.getTrimmedString(findBirthDateEditText()).length() == 0) {
				throw new FormInvalidException(getString(R.string.form_validation_birth_date_missing));
			}
			
			return true;
		} catch(FormInvalidException e) {
			e.displayDialog(this, getClass());
			return false;
		}
	}
	
	/**
	 * This finder and the next one call findViewById each time instead of caching the view in a
	 * field.
	 */
	private final EditText findSSNLastFourEditText() { return (EditText) findViewById(R.id.recover_password_ssn_last_four_edittext); }
	
	private final EditText findBirthDateEditText() { return (EditText) findViewById(R.id.recover_password_birth_date_edittext); }
	
	private final class ResetPasswordInGoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
		
		public ResetPasswordInGoAsyncTaskCallback() { super(RecoverPasswordActivity.this); }
		
		@Override
		public void onSuccess(final MobileStatusResponse response) {
			// Dismissing the success dialog finishes the activity.
			ShowAlertDialog.showAlertDialog(RecoverPasswordActivity.this, RecoverPasswordActivity.class, R.string.password_reset_title, R.string.password_reset_message, R.string.dialog_attention_dismiss_action, new DialogInterface.OnClickListener() { @Override public void onClick(final DialogInterface dialog, final int which) { RecoverPasswordActivity.this.finish(); } }, -1, null);
		}
		
	}
	
}
