/*
 * Confirms leaving the transaction before franking. Yes reports true to the inherited callback
 * under the caller's request code and closes the dialog; no only closes it without telling the
 * caller.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class LeaveReviewBeforeFrankingDialogFragment extends BooleanDialogFragment {
	
	IngoTextView no;
	IngoTextView yes;
	
	public static LeaveReviewBeforeFrankingDialogFragment newInstance(int requestCode) {

		LeaveReviewBeforeFrankingDialogFragment fragment = new LeaveReviewBeforeFrankingDialogFragment();
		fragment.requestCode = requestCode;
		// Not cancelable, so the user can close it only with the two buttons.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout differs from the after-franking dialog but is read through the same yes and
		// no view ids, so both layouts must keep those ids.
		View view = inflater.inflate(R.layout.dialog_leave_transaction_before_franking, container, false);		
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
				callback.onDismiss(requestCode, true);
				LeaveReviewBeforeFrankingDialogFragment.this.dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without a callback call means the caller learns nothing when the user
				// says no.
				LeaveReviewBeforeFrankingDialogFragment.this.dismiss();
			}
		});
	}
}
