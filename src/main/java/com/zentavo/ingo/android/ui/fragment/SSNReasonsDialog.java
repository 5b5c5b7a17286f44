/*
 * Shows a fixed dialog with no title, in the White_Dialog style, holding the SSN reasons layout
 * and an OK button that dismisses it. It uses the framework android.app.DialogFragment, unlike the
 * androidx fragments beside it.
 */
package com.zentavo.ingo.android.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zentavo.ingo.android.R;

public class SSNReasonsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.White_Dialog);
		// The title feature is removed before any content is set, as the platform requires for
		// window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_ssn_reasons, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.dialog_ssn_reason_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

}
