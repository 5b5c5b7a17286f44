/*
 * A non-cancelable dialog that collects an old password, a new password and its confirmation, then
 * passes them to the host activity. onAttach requires the host to implement
 * NewPasswordDialogInterface, and onViewCreated binds the fields, sets the header text and wires
 * the two buttons. Submit runs validateForm and, only if it passes, calls onDismiss with the three
 * strings and closes the dialog. Cancel only notifies the host, which is then responsible for
 * closing it.
 */
package com.zentavo.ingo.android.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.google.android.material.textfield.TextInputLayout;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.PasswordUtils;

public class NewPasswordDialog extends BooleanDialogFragment {

    private ImageView cancel;
    private IngoButton submit;
    private EditText oldPassword;
    private EditText password;
    private EditText confirmPassword;
    private NewPasswordDialogInterface callback;
    private TextInputLayout oldPasswordTextInputLayout;
    /**
     * Default header, replaced by the id given to newInstance.
     */
    private int headerStringId = R.string.dialog_new_password_header;


    public interface NewPasswordDialogInterface {
        void cancelNewPassword(NewPasswordDialog dialogFragment);
        void onDismiss(String oldPassword, String password, String confirmPassword);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            // A host that does not implement the interface fails here with a RuntimeException as
            // soon as the dialog is attached.
            callback = (NewPasswordDialogInterface) activity;

        } catch (Exception e) {

            throw new RuntimeException("Activity must implement Reset Password Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        password = (EditText) view.findViewById(R.id.dialog_new_password_password);
        confirmPassword = (EditText) view.findViewById(R.id.dialog_new_password_confirm_password);
        oldPassword = (EditText) view.findViewById(R.id.dialog_new_password_old_password);

        cancel = (ImageView) view.findViewById(R.id.dialog_new_password_cancel);
        submit = (IngoButton) view.findViewById(R.id.dialog_new_password_submit);

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog does not close itself here; since newInstance makes it
                // non-cancelable, the host must dismiss the instance it receives.
                callback.cancelNewPassword(NewPasswordDialog.this);
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(validateForm()) {
                    // The host gets the values before dismiss(), while the fields still exist.
                    callback.onDismiss(getOldPassword(), getPassword(), getConfirmPassword());
                    dismiss();
                }
            }
        });

        oldPasswordTextInputLayout = (TextInputLayout) view.findViewById(R.id.dialog_new_password_old_password_text_input_layout);
        TextView header = (TextView) view.findViewById(R.id.dialog_new_password_header);
        header.setText(getString(headerStringId));

        // For a customer who has a temporary password, the old-password field hint asks for that
        // temporary password instead.
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomerWebApi() != null) {
            if (InstanceManager.getUserSession().getCustomerWebApi().hasTemporaryPassword) {
                 oldPasswordTextInputLayout.setHint(getString(R.string.dialog_new_password_old_temp_hint));
            }
        }
    }

    /**
     * Check that the new password matches its confirmation and is valid.
     * Provide an alert dialog showing what's wrong, if something is.
     *
     * @return true if the form is valid
     */
    public boolean validateForm() {
        // Checks run in order and only the first failure is alerted: for "abc" and "abd" the
        // mismatch alert appears and PasswordUtils is never called. The old password is not
        // checked at all.
        boolean valid = true;

        // Check for matching passwords
        if(!getConfirmPassword().equals(getPassword())) {
            valid = false;
            ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, getString(R.string.activity_sign_up_passwords_dont_match), R.string.dialog_attention_dismiss_action, null, 0, null);
        // Check for valid password
        } else if (!PasswordUtils.isPasswordValid(getPassword())) {
            valid = false;
            ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, getString(R.string.activity_sign_up_invalid_password), R.string.dialog_attention_dismiss_action, null, 0, null);
        }

        return valid;
    }

    /**
     * @return the oldPassword
     */
    public String getOldPassword() {
        // Values are read untrimmed, so surrounding spaces are part of the password passed on.
        return oldPassword.getText().toString();
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password.getText().toString();
    }

    /**
     * @return the confirmPassword
     */
    public String getConfirmPassword() {
        return confirmPassword.getText().toString();
    }

    public static NewPasswordDialog newInstance(int headerStringId)
    {
        NewPasswordDialog dialog = new NewPasswordDialog();
        // Back presses and outside taps cannot close the dialog, leaving cancel and a successful
        // submit as the only exits.
        dialog.setCancelable(false);

        dialog.headerStringId = headerStringId;

        return dialog;
    }
}
