/*
 * Shows a not-now notice whose single button reports false to the inherited callback under the
 * caller's request code and then closes the dialog. The dialog is not cancelable, so that button
 * is the user's only way out.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;

public class NotNowDialogFragment extends BooleanDialogFragment {
	
	public static NotNowDialogFragment newInstance(int requestCode) {

		NotNowDialogFragment fragment = new NotNowDialogFragment();
		fragment.requestCode = requestCode;
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_not_now, container, false);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.dialog_not_now_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports false because the only choice offered is to decline for now.
				callback.onDismiss(requestCode, false);
				NotNowDialogFragment.this.dismiss();
			}
		});
	}
}
