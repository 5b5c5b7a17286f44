/*
 * Shows a notice that the KYC documents are in review. Its single dismiss button reports true to
 * the inherited callback under the caller's request code and then closes the dialog.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class KycDocumentsInReviewDialogFragment extends BooleanDialogFragment {
	
	IngoTextView dismissButton;
	
	public static KycDocumentsInReviewDialogFragment newInstance(int requestCode) {

		KycDocumentsInReviewDialogFragment fragment = new KycDocumentsInReviewDialogFragment();
		// The code is set in a field; BooleanDialogFragment saves it if the fragment is
		// recreated by the system.
		fragment.requestCode = requestCode;
		// Not cancelable, so the user can close it only with the button, which reports to the
		// callback.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_kyc_documents_in_review, container, false);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		dismissButton = (IngoTextView) view.findViewById(R.id.dialog_kyc_documents_in_review_dismiss);

		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports true because the dialog offers no way to refuse.
				callback.onDismiss(requestCode, true);
				KycDocumentsInReviewDialogFragment.this.dismiss();
			}
		});
	}
}
