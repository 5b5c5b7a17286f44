/*
 * A dialog that collects an email address, the last four SSN digits and a date of birth for a
 * password reset, then hands them to the host activity. onAttach requires the host to implement
 * ResetPasswordInterface, and onViewCreated binds the fields, opens a date picker from the birth
 * date field and wires the exit and submit buttons. Submit runs validateForm and, only if it
 * passes, calls onDismiss with the trimmed values before closing. newInstance can store an email
 * that is copied into the field once the view exists.
 */
package com.zentavo.ingo.android.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.fragment.BirthDatePickerDialogFragment;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.EmailUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;

public class ResetPasswordDialog extends BooleanDialogFragment {
	
	private ImageView exitButton;
	private IngoButton submit;
	private EditText email;
	private EditText lastFourSsn;
	private EditText dateOfBirth;
	private ResetPasswordInterface callback;
    /**
     * Set by newInstance before any view exists, then copied into the email field in
     * onViewCreated.
     */
    String inputEmail;

	public interface ResetPasswordInterface
	{
		void onDismiss(String email, String dateOfBirth, String lastFourSsn);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here with a RuntimeException as
            // soon as the dialog is attached.
            callback = (ResetPasswordInterface) activity;
        } catch (Exception e) {
            throw new RuntimeException("Activity must implement Reset Password Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_reset_password, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
		email = (EditText) view.findViewById(R.id.dialog_reset_password_email);
		lastFourSsn = (EditText) view.findViewById(R.id.dialog_reset_password_last_four_ssn);
		dateOfBirth = (EditText) view.findViewById(R.id.dialog_reset_password_date_of_birth);

		exitButton = (ImageView) view.findViewById(R.id.dialog_reset_password_x);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit closes the dialog without calling the host, so the host never learns the
				// user backed out.
				dismiss();
			}
		});
		
		dateOfBirth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker is given the birth date field itself and is shown through the child
				// fragment manager under the tag "birthday!".
				BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment(dateOfBirth, null)
						.show(getChildFragmentManager(), "birthday!");
			}
		});
		
		submit = (IngoButton) view.findViewById(R.id.dialog_reset_password_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm()) {
					callback.onDismiss(getEmail(), getDateOfBirth(), getLastFourSsn());
					dismiss();
				}
			}
		});
		// Applied here rather than in newInstance because the EditText exists only after the view
		// is created.
		if (inputEmail != null) {
			email.setText(inputEmail);
		}
    }

	/**
	 * Check to make sure that all an email has been entered and it is valid. Also check that other necessary fields have been entered. Provide an alert dialog showing what's wrong, if something is.
	 *
	 * @return true if the form is valid
	 */
	public boolean validateForm() {
		// Checks run in order and only the first failure is alerted: email validity, then fewer
		// than 4 SSN characters, then an empty birth date. For example, a valid email with SSN
		// "12" (length 2) shows the SSN alert, and the birth date is never checked. Lengths over 4
		// are not rejected here.
		boolean valid = true;
		if (!EmailUtils.isEmailValid(getEmail())) {
			valid = false;
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, getString(R.string.activity_sign_up_error_email), R.string.dialog_attention_dismiss_action, null, 0, null);
		} else {
			if (getLastFourSsn() != null && getLastFourSsn().length() < 4) {
				valid = false;
				ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, getString(R.string.dialog_reset_password_enter_ssn), R.string.dialog_attention_dismiss_action, null, 0, null);
			} else if (getDateOfBirth() != null && getDateOfBirth().length() < 1) {
				valid = false;
				ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, getString(R.string.activity_sign_up_enter_dob), R.string.dialog_attention_dismiss_action, null, 0, null);
			}
		}

		return valid;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		// Read through ViewUtils.getTrimmedString, as are the other two fields.
		return ViewUtils.getTrimmedString(email);
	}

	/**
	 * @return the lastFourSsn
	 */
	public String getLastFourSsn() {
		return ViewUtils.getTrimmedString(lastFourSsn);
	}

	/**
	 * @return the dateOfBirth
	 */
	public String getDateOfBirth() {
		return ViewUtils.getTrimmedString(dateOfBirth);
	}
	
	public static ResetPasswordDialog newInstance(String email)
	{
		ResetPasswordDialog dialog = new ResetPasswordDialog();
        // With a null email, the field is left as the layout inflates it.
        if (email != null) {
            dialog.inputEmail = email;
        }

		return dialog;
	}
	
}
