/*
 * Confirms leaving the transaction after franking. Yes reports true to the inherited callback
 * under the caller's request code and closes the dialog; no only closes it.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class LeaveReviewAfterFrankingDialogFragment extends BooleanDialogFragment {
	
	IngoTextView no;
	IngoTextView yes;
	
	public static LeaveReviewAfterFrankingDialogFragment newInstance(int requestCode) {

		LeaveReviewAfterFrankingDialogFragment fragment = new LeaveReviewAfterFrankingDialogFragment();
		fragment.requestCode = requestCode;
		// Not cancelable, so the user can close it only with the two buttons.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_leave_transaction, container, false);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		yes = (IngoTextView) view.findViewById(R.id.dialog_leave_transaction_yes);
		no = (IngoTextView) view.findViewById(R.id.dialog_leave_transaction_no);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's request code identifies which prompt the answer belongs to.
				callback.onDismiss(requestCode, true);
				LeaveReviewAfterFrankingDialogFragment.this.dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no callback call here, so a caller waiting on onDismiss hears nothing
				// when the user says no.
				LeaveReviewAfterFrankingDialogFragment.this.dismiss();
			}
		});
	}
}
