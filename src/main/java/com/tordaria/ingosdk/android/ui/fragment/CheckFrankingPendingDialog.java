package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

/**
 * Shown instead of starting a new check while an earlier check still waits for its voided image.
 * "Continue" opens that transaction (or the history), "Cancel" only closes the dialog.
 */
public class CheckFrankingPendingDialog extends BooleanDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_franking_pending, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.dialog_franking_pending_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractIngoActivity activity = (AbstractIngoActivity) getActivity();
				CheckFrankingPendingDialog.this.dismiss();
				activity.goToIncompleteTransactionOrHistory(null);
			}
		});
		view.findViewById(R.id.dialog_franking_pending_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckFrankingPendingDialog.this.dismiss();
			}
		});
	}
}
