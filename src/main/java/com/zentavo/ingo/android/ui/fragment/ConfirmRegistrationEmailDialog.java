/*
 * Shows a dialog that cannot be cancelled, displaying an email address, and reports the user's yes
 * or no through the BooleanDialogFragment callback with the request code given at creation.
 * newInstance sets the request code and email directly on the fragment. onViewCreated fills in the
 * text and wires both buttons, each of which reports its answer and then dismisses the dialog.
 */
package com.zentavo.ingo.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class ConfirmRegistrationEmailDialog extends BooleanDialogFragment {

	/**
	 * Held in a plain field set by newInstance, not in the arguments bundle, so it is not restored
	 * if the system recreates the fragment.
	 */
	private String email;

	IngoTextView yes;
	IngoTextView no;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_confirm_registration_email, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final IngoTextView emailTextview = view.findViewById(R.id.dialog_confirm_registration_email);
		emailTextview.setText(email);

		yes = view.findViewById(R.id.dialog_confirm_registration_email_yes);
		no = view.findViewById(R.id.dialog_confirm_registration_email_no);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The answer is reported before dismissing. callback and requestCode come from
				// BooleanDialogFragment.
				callback.onDismiss(requestCode, true);
				dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				callback.onDismiss(requestCode, false);
				dismiss();
			}
		});
	}

	public static ConfirmRegistrationEmailDialog newInstance(final int requestCode, final String email) {
		ConfirmRegistrationEmailDialog confirmRegistrationEmailDialog = new ConfirmRegistrationEmailDialog();
		confirmRegistrationEmailDialog.requestCode = requestCode;
		confirmRegistrationEmailDialog.email = email;
		// Not cancelable, so the back key or a tap outside cannot close it without an answer.
		confirmRegistrationEmailDialog.setCancelable(false);
		return confirmRegistrationEmailDialog;
	}
}
