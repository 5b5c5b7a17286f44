/*
 * Checks an email address with a code the user types in, and can ask the server to send the code
 * again. The email shown in the text and saved afterwards comes from the IntentExtras.VERIFY_EMAIL
 * intent extra. Submitting checks only that the code is not blank, then sends a
 * ValidateCustomerEmailCodeRequest. Success shows an alert whose button saves remember-me and the
 * email, marks the session's customer as verified and returns RESULT_OK. Back and the cancel
 * action both open a stop-registration confirmation instead of leaving at once.
 */
package com.zentavo.ingo.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.ResendCustomerEmailCodeRequest;
import com.tordaria.ingosdk.android.http.json.request.ValidateCustomerEmailCodeRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ViewUtils;

/**
 * Lets the user enter the code sent to their email address to verify it.
 */
public final class VerifyEmailActivity extends AbstractIngoActivity {

    /**
     * The view argument is never read, so onBackPressed can pass null. The first button label has
     * no listener; ConfirmCancelSessionOnClickListener is attached to the dialog_yes_action
     * button.
     */
    public void actionOnClick(View view) {
        ShowAlertDialog.showAlertDialog(VerifyEmailActivity.this,
                VerifyEmailActivity.class, R.string.dialog_cancel_title,
                R.string.dialog_stop_registration_message,
                R.string.dialog_no_action, null, R.string.dialog_yes_action,
                new ConfirmCancelSessionOnClickListener());
    }

    @Override
    public void onBackPressed() {
        this.actionOnClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_email);

        findEmailCodeEditText().addTextChangedListener(
                new IsSessionValidTextWatcher());

        // The verify_email_note string is used as a format string with the email from the intent
        // inserted into it.
        findTopNoteTextView().setText(
                String.format(
                        getString(R.string.verify_email_note),
                        getIntent().getStringExtra(
                                IntentExtras.VERIFY_EMAIL)));

    }

    /**
     * Nothing is sent when validateForm fails. The keyboard is hidden before the request goes out,
     * and only onSuccess is overridden here.
     */
    public void submitOnClick(View view) {
        if (this.validateForm()) {
            ViewUtils.hideKeyboardForView(view);
            BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(
                    this) {

                @Override
                public void onSuccess(MobileStatusResponse response) {
                    ShowAlertDialog.showAlertDialog(VerifyEmailActivity.this,
                            VerifyEmailActivity.class,
                            R.string.registration_account_active_title,
                            R.string.registration_account_active_message,
                            R.string.dialog_attention_dismiss_action, 
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                	// The steps after the dismiss run only when the user presses
                                	// the alert's button, so the screen stays open until then.
                                	dialog.dismiss();
                                	IngoPrefs.setRememberMeChecked(true);
                                	IngoPrefs
                                            .setLastEmailUsed(VerifyEmailActivity.this
                                                    .getIntent()
                                                    .getStringExtra(
                                                            IntentExtras.VERIFY_EMAIL));
                                    // Sets isEmailVerified on the CustomerWebApi of the
                                    // UserSession held by InstanceManager.
                                    InstanceManager.getInstance()
                                            .retrieveInstance(
                                                    UserSession.class)
                                            .getCustomerWebApi().isEmailVerified = true;
                                    VerifyEmailActivity.this
                                            .setResult(Activity.RESULT_OK);
                                    VerifyEmailActivity.this.finish();
                                }
                            },

                            -1, null);
                }
            };

            ValidateCustomerEmailCodeRequest request = new ValidateCustomerEmailCodeRequest();
            // The code is trimmed, the same way validateForm reads it, so a code that passed the
            // blank check is sent without surrounding spaces.
            request.code = ViewUtils.getTrimmedString(this
                    .findEmailCodeEditText());
            this.executeApiCallAsyncTask(callback, request);

        }
    }

    /**
     * Resending skips validateForm, since no input is needed. The confirmation message fills the
     * email_code_resent format with the same intent email.
     */
    public void resendEmail(View view) {
        this.executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
            @Override
            public void onSuccess(MobileStatusResponse response) {
                String dialogMessage = String.format(
                        VerifyEmailActivity.this
                                .getString(R.string.email_code_resent),
                        VerifyEmailActivity.this.getIntent().getStringExtra(
                                IntentExtras.VERIFY_EMAIL));
                ShowAlertDialog.showAlertDialog(VerifyEmailActivity.this,
                        VerifyEmailActivity.class,
                        R.string.email_code_resent_title, dialogMessage,
                        R.string.dialog_attention_dismiss_action, null,
                        -1, null);
            }
        }, new ResendCustomerEmailCodeRequest());
    }

    /**
     * A blank code is reported by throwing FormInvalidException and catching it at once, so the
     * exception's displayDialog shows the form_validation_email_code_invalid message. Any
     * non-blank code passes, and its format is left to the server.
     */
    private boolean validateForm() {
        try {
            if (ViewUtils
                    .getTrimmedString(this.findEmailCodeEditText()).length() == 0) {
                throw new FormInvalidException(
                        this.getString(R.string.form_validation_email_code_invalid));
            }

            return true;
        } catch (FormInvalidException e) {
            e.displayDialog(VerifyEmailActivity.this, getClass());
            return false;
        }

    }

    /**
     * Views are looked up on each call instead of being cached, because gatherViews collects
     * nothing for this screen.
     */
    private TextView findTopNoteTextView() {
        return (TextView) this.findViewById(R.id.verify_email_top_note_textview);
    }

    private EditText findEmailCodeEditText() {
        return (EditText) this.findViewById(R.id.verify_email_code_edittext);
    }

    @Override
    protected void initListView() {
        // We don't have a list view or do anything with it
    }

    @Override
    protected void gatherViews() {
        // Views are looked up when needed
    }

}
