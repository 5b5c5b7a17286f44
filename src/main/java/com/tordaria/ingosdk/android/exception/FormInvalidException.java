/*
 * Checked exception carrying a form validation message, which displayDialog shows through
 * ShowAlertDialog as the dialog text with the dismiss string resource, passing null or 0 for the
 * remaining arguments.
 */
package com.tordaria.ingosdk.android.exception;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;

public final class FormInvalidException extends Exception {

    private static final long serialVersionUID = -454253381627974723L;

    public FormInvalidException(String message) {
        super(message);
    }

    public void displayDialog(Context context, Class<?> classContext) {
        ShowAlertDialog.showAlertDialog(context, classContext, null, getMessage(), R.string.dialog_attention_dismiss_action, null, 0, null);
    }

}
