/*
 * Final registration step: it collects a nine-digit SSN entered twice plus a birth date, writes
 * them into a Customer passed in the intent, and submits it. submitOnClick validates the form,
 * then registerCustomerInformation asks Dexter for fine location permission. Only the granted
 * branch reaches executeRegistrationApiCall, which sends a RegisterCustomerInformationRequest
 * through a LocationRequiredApiCallAsyncTask. A location-error retry runs the permission check
 * again, and success shows a dialog that finishes the activity. Long press is blocked on the birth
 * date and both SSN fields, the SSN fields also lose their selection toolbar, and the end of the
 * note text links to MoreContentActivity.
 */
package com.zentavo.ingo.android.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.fragment.BirthDatePickerDialogFragment;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.RegisterCustomerInformationRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;
import com.karumi.dexter.Dexter;

public final class RegistrationVerificationActivity extends AbstractIngoActivity {

    /**
     * The stop-registration confirmation appears every time, whether or not any field was edited.
     */
    public void actionOnClick(final View view) {
        ShowAlertDialog.showAlertDialog(this, RegistrationVerificationActivity.class, R.string.dialog_cancel_title, R.string.dialog_stop_registration_message, R.string.dialog_no_action, null, R.string.dialog_yes_action, new ConfirmCancelOnClickListener());
    }

    @Override
    public void onBackPressed() {
        // Back does not close directly; it opens the same confirmation dialog.
        actionOnClick(null);
    }

    /**
     * Holds the first SSN field and the birth date field, set in onCreate. The confirmation SSN
     * field is not in this array, so it gets no session watcher.
     */
    private EditText[] formFields;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_verification);

        // This has to come after setContentView, because findViewById returns null before the
        // layout is inflated.
        formFields = new EditText[]{findSSNEditText(), findBirthDateEditText()};

        final IsSessionValidTextWatcher isSessionValidTextWatcher = new IsSessionValidTextWatcher();
        for (EditText e : formFields) {
            e.addTextChangedListener(isSessionValidTextWatcher);
        }

        //make the tail of the note a link to the more content screen
        SpannableString spannableString = new SpannableString(getString(R.string.registration_verification_note));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The link opens MoreContentActivity for a result, using request code 3.
                MoreContentActivity.startActivityForResult(RegistrationVerificationActivity.this, 3);
            }
        };
        // The span starts 15 characters before the end and stops before the last character. For a
        // 100-character note it covers indices 85 to 98, leaving the final character plain. A note
        // shorter than 15 characters gives a negative start, which setSpan rejects.
        spannableString.setSpan(clickableSpan, spannableString.length() -15, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findNoteTextView().setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the span
        // is only drawn.
        findNoteTextView().setMovementMethod(LinkMovementMethod.getInstance());

        findBirthDateEditText().setOnLongClickListener(new PreventOnLongClickListener());
        disableCopyPasteForSSNEditTexts();
    }

    /**
     * Both SSN fields get this treatment, including the confirmation field, so the second entry
     * cannot be pasted from the first.
     */
    public void disableCopyPasteForSSNEditTexts() {
        findSSNEditText().setOnLongClickListener(new PreventOnLongClickListener());
        findSSNConfirmationEditText().setOnLongClickListener(new PreventOnLongClickListener());
        disableContextMenusForPaste(findSSNEditText());
        disableContextMenusForPaste(findSSNConfirmationEditText());
    }

    /**
     * Because onCreateActionMode returns false, the selection action mode never starts, so no
     * copy, cut or paste toolbar appears for this field. The other callback methods do nothing.
     */
    public void disableContextMenusForPaste(EditText editText) {
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode actionMode) {
            }

            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }
        };
        editText.setCustomSelectionActionModeCallback(callback);
    }

    public final void birthDateOnClick(final View view) {
        // The tag only names the fragment in the manager; it is the same tag the recover-password
        // screen uses.
        final BirthDatePickerDialogFragment birthDatePickerDialog = BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment(findBirthDateEditText(), null);
        birthDatePickerDialog.show(getSupportFragmentManager(), "RegistrationBirthDatePickerDialogFragment");
    }

    @Override
    protected void gatherViews() {
    }

    @Override
    protected void initListView() {
    }

    /**
     * If validation fails, a dialog is shown and nothing is sent.
     */
    public final void submitOnClick(final View view) {
        if (validateForm()) {
            registerCustomerInformation();
        }
    }

    private void registerCustomerInformation() {
        // This runs on every submit and again on each location-error retry. On grant, the request
        // is built and sent. The three strings set the denied-permission dialog's title, message
        // and dismiss label, and the denied lambda only returns null.
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new ConfigurablePermissionListener(
                        grantedResponse -> {
                            executeRegistrationApiCall();
                            return null;
                        },
                        this,
                        getString(R.string.dialog_title_permission_denied_location),
                        getString(R.string.dialog_message_location_permission_denied),
                        getString(R.string.dialog_attention_dismiss_action),
                        () -> null,
                        true,
                        true)
                )
                .check();
    }

    private void executeRegistrationApiCall() {
        // Besides success, this callback overrides only onLocationErrorRetry.
        LocationRequiredApiCallAsyncTaskCallback callback = new LocationRequiredApiCallAsyncTaskCallback(this) {
            @Override
            public void onSuccess(MobileStatusResponse response) {
                ShowAlertDialog.showAlertDialog(
                        RegistrationVerificationActivity.this,
                        RegistrationVerificationActivity.class,
                        R.string.registration_complete_toast_title,
                        R.string.registration_complete_toast,
                        R.string.dialog_attention_dismiss_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                                RegistrationVerificationActivity.this.finish();
                            }
                        },
                        -1,
                        null
                );
            }

            @Override
            protected void onLocationErrorRetry() {
                // A retry goes back through the permission check instead of resending, so the
                // request is rebuilt from the current field values.
                registerCustomerInformation();
            }
        };

        // The launching activity has to supply the Customer under this extra key; without it,
        // customer is null here.
        final Customer customer = (Customer) getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.customer");
        // The Customer from the intent is changed in place with the form values before it is
        // wrapped in the request.
        customer.dateOfBirth = DateUtils.convertDOBToCustomerInfo(findBirthDateEditText().getText().toString().trim());
        // Only the first SSN field is sent; the confirmation field was used only for the match
        // check in validateForm.
        customer.ssn = ViewUtils.getTrimmedString(findSSNEditText());

        final RegisterCustomerInformationRequest request = new RegisterCustomerInformationRequest();
        request.customer = customer;

        // The same callback object goes both to executeAsyncTask and to the task's constructor.
        executeAsyncTask(callback, new LocationRequiredApiCallAsyncTask(callback, request));
    }

    /**
     * Checks run in order and the first failure is shown. For example, SSN "123456789" with
     * confirmation "123456780" passes the length check, fails the match, and the birth date is
     * never checked.
     */
    private boolean validateForm() {
        try {
            //validate ssn is nine
            if (ViewUtils.getTrimmedString(findSSNEditText()).length() != 9) {
                throw new FormInvalidException(getString(R.string.form_validation_ssn_invalid));
            }

            //validate ssn and confirmation match
            if (!ViewUtils.getTrimmedString(findSSNEditText()).equals(ViewUtils.getTrimmedString(findSSNConfirmationEditText()))) {
                throw new FormInvalidException(getString(R.string.form_validation_ssn_mismatch));
            }

            //validate birth date is not missing
            if (ViewUtils.getTrimmedString(findBirthDateEditText()).length() == 0) {
                throw new FormInvalidException(getString(R.string.form_validation_birth_date_missing));
            }

            return true;
        } catch (FormInvalidException e) {
            e.displayDialog(this, getClass());
            return false;
        }
    }

    /**
     * These finders call findViewById on each use; none of the views is cached except through
     * formFields.
     */
    private TextView findNoteTextView() {
        return (TextView) findViewById(R.id.registration_verification_note_textview);
    }

    private EditText findSSNEditText() {
        return (EditText) findViewById(R.id.registration_ssn_edittext);
    }

    private EditText findSSNConfirmationEditText() {
        return (EditText) findViewById(R.id.registration_ssn_edittext_confirmation);
    }

    private EditText findBirthDateEditText() {
        return (EditText) findViewById(R.id.registration_birth_date_edittext);
    }

}
