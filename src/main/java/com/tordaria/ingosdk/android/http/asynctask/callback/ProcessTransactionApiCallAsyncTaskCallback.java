/*
 * Handles the result of processing a transaction on a TransactionActivity. On success it reads
 * ProcessingStatusResponse2: a response that needs KYC opens KycQuestionActivity, a declined one
 * has its decline details copied into a TransactionData, and any other clears the void check file
 * and opens ReviewActivity. The KYC and review paths finish the transaction screen. Failures set
 * RESULT_CLOSE_ALL and show a dialog, which is deferred through activity.apiCallRunnable while the
 * activity is not visible.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.content.DialogInterface;
import android.content.Intent;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.response.ProcessingStatusResponse2;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.KycQuestionActivity;
import com.tordaria.ingosdk.android.ui.activity.ReviewActivity;
import com.tordaria.ingosdk.android.ui.activity.TransactionActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowDialog;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

public final class ProcessTransactionApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

	private static final Logger logger = new Logger(ProcessTransactionApiCallAsyncTaskCallback.class);
	
	/**
	 * Holds the same object as getActivity(), typed so that apiCallRunnable and
	 * showManualVerificationRequiredDialog can be reached without casts.
	 */
	TransactionActivity activity;
	
	public ProcessTransactionApiCallAsyncTaskCallback(TransactionActivity activity) {
		super(activity);

		this.activity = activity;
	}
	
	@Override
	public void onSuccess(MobileStatusResponse response) {
		// Assumes the process call returns a ProcessingStatusResponse2.
		final ProcessingStatusResponse2 processingStatusResponse2 = (ProcessingStatusResponse2)response;
		// The KYC check comes first, so a response that needs KYC goes to the questions even if it
		// also carries a decline.
		if (processingStatusResponse2.requiresKyc) {
			Intent kycQuestionActivity = new Intent(activity, KycQuestionActivity.class);
			// The whole response is handed to the KYC screen as an extra.
			kycQuestionActivity.putExtra("com.zentavo.ingo.android.extra.processing.status.response.2", processingStatusResponse2);
			activity.startActivityForResult(kycQuestionActivity, AbstractIngoActivity.GENERIC_REQUEST_CODE);
			activity.finish();
		}
		else  if (processingStatusResponse2.declinedReasonCode > 0 || processingStatusResponse2.processingStatus == 1009) {
			TransactionData transactionData = new TransactionData();
			transactionData.declineReasonMessage = processingStatusResponse2.declineReasonMessage;
			transactionData.declineReasonCode = processingStatusResponse2.declinedReasonCode;
			transactionData.processingStatus = processingStatusResponse2.processingStatus;
			// The transaction id comes from the TransactionManager singleton, not from the
			// response.
			transactionData.transactionId = TransactionManager.getInstance().getTransactionId();
			
		}
		else {
			// The void check file is deleted only on the path that leads to review.
			FilesUtil.deleteVoidCheckFile(getContext());
			
			Intent reviewActivity = new Intent(activity, ReviewActivity.class);
			activity.startActivityForResult(reviewActivity, AbstractIngoActivity.GENERIC_REQUEST_CODE);
			activity.finish();
		}
	}
	
	@Override
	protected void onFailure(final MobileStatusResponse response) {
		// The result is set before any dialog, so the activity reports RESULT_CLOSE_ALL however it
		// is closed afterwards.
		activity.setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
		// While the activity is not visible, no dialog is shown now; the work is stored for the
		// activity to run later, replacing any earlier pending runnable.
		if (!ShowDialog.isActivityVisible(activity, activity.getClass())) {
			activity.apiCallRunnable = new Runnable() {
				@Override
				public void run() {
					doOnFailure(response);
				}
			};
		}
		else {
			doOnFailure(response);
		}
	}
	
	private void doOnFailure(MobileStatusResponse response) {
		if (response.errorCode == ErrorCode.CUSTOMER_REGISTRATION_FAILED) {
			if (activity instanceof AbstractIngoActivity) {
				activity.showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
			}
			else {
				logger.error("Need to do manual verification, but the holding activity doesn't implement manual verification dialog");
			}
		}
		// show dialog indicating session is invalid
		else if (response.errorCode == ErrorCode.INVALID_SESSION) {
			// Unlike the other dialogs, the server message fills the title slot here and a fixed
			// session text fills the body.
			ShowAlertDialog.showAlertDialog(activity, 
					activity.getClass(), 
					response.errorMessage,
					activity.getString(R.string.dialog_session_invalid_message),
					R.string.dialog_attention_dismiss_action,
					new SessionInvalidDismissOnClickListener(activity),
					0,
					null);
		}
		// show dialog indicating that the request failed with an error message and dismiss the activity on "OK"
		else {
			// OK finishes the activity, which already carries RESULT_CLOSE_ALL.
			ShowAlertDialog.showAlertDialog(activity, 
					activity.getClass(), 
					null, 
					response.errorMessage, 
					R.string.dialog_attention_dismiss_action,
					new ProcessTransactionFailureFollowUpActionListener(), 
					0,
					null);
		}
	}
	
	/**
	 * Finishes the activity held by the enclosing callback when the failure dialog is dismissed.
	 */
	private final class ProcessTransactionFailureFollowUpActionListener implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
		
	}
	
}
