/*
 * Asks a yes or no question about manual verification and reports the answer, true or false, to
 * the inherited callback under the caller's request code before closing. The caller chooses the
 * sub-header text by passing a string resource id.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class ManualVerificationDialogFragment extends BooleanDialogFragment {
	
	IngoTextView no;
	IngoTextView yes;
	/**
	 * This default is used unless newInstance sets another id. The value lives only in this field,
	 * not in the arguments bundle, so an instance built through the no-argument constructor shows
	 * the default.
	 */
	int subHeaderResourceId = R.string.dialog_manual_verification_sub_header;
	
	public static ManualVerificationDialogFragment newInstance(int requestCode, int subHeaderResId) {

		ManualVerificationDialogFragment fragment = new ManualVerificationDialogFragment();
		fragment.requestCode = requestCode;
		// Not cancelable, so the user can close it only with the two buttons.
		fragment.setCancelable(false);
		fragment.subHeaderResourceId = subHeaderResId;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_manual_verification, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		IngoTextView subHeader = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_sub_header);
		// The id must name a string resource, or getString throws Resources.NotFoundException.
		subHeader.setText(getString(subHeaderResourceId));
		
		no = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_no);
		yes = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_yes);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, false);
				ManualVerificationDialogFragment.this.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, true);
				ManualVerificationDialogFragment.this.dismiss();
			}
		});
	}
}
