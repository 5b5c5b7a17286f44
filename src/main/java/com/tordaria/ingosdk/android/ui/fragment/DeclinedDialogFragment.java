package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.ui.view.DeclineView;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * Tells the user the check was declined. "View details" reports true (the host opens the history
 * for the transaction), "Close" reports false. A decline view class given to
 * IngoSdkManager.initIngoSdk is shown in the custom view area.
 */
public class DeclinedDialogFragment extends BooleanDialogFragment {

	private static final Logger logger = new Logger(DeclinedDialogFragment.class);

	TransactionResponse transactionResponse;

	/**
	 * The response is set directly, as in the sibling dialogs, so it is not restored if the
	 * fragment is recreated.
	 */
	public static DeclinedDialogFragment newInstance(int requestCode, TransactionResponse transactionResponse) {
		DeclinedDialogFragment fragment = new DeclinedDialogFragment();
		fragment.requestCode = requestCode;
		fragment.transactionResponse = transactionResponse;
		// Not cancelable, so the host always gets a yes or no.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_declined, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The server's status message when there is one, the generic declined text otherwise.
		TextView message = view.findViewById(R.id.dialog_declined_message);
		if (transactionResponse != null && !TextUtils.isEmpty(transactionResponse.transactionStatusMessage)) {
			message.setText(transactionResponse.transactionStatusMessage);
		} else {
			message.setText(R.string.check_approval_status_declined_message);
		}

		ViewGroup customViewLayout = view.findViewById(R.id.dialog_declined_custom_view);
		Class<DeclineView> declineViewClass = IngoSdkManager.getInstance().getDeclineViewClass();
		if (declineViewClass != null) {
			try {
				DeclineView declineView = declineViewClass.getConstructor(android.content.Context.class).newInstance(getActivity());
				customViewLayout.addView(declineView);
				customViewLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				logger.error("Could not create the custom decline view", e);
				customViewLayout.setVisibility(View.GONE);
			}
		} else {
			customViewLayout.setVisibility(View.GONE);
		}

		view.findViewById(R.id.dialog_declined_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, true);
				DeclinedDialogFragment.this.dismiss();
			}
		});
		view.findViewById(R.id.dialog_declined_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, false);
				DeclinedDialogFragment.this.dismiss();
			}
		});
	}
}
