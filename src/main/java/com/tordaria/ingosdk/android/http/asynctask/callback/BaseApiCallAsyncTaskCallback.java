/*
 * Routes each finished API call's MobileStatusResponse by its errorCode: 0 goes to the subclass's
 * onSuccess, several known codes get their own handling, and any other code goes to onFailure. The
 * known codes lead to alert dialogs, a session reset, an app store redirect, a transaction cancel
 * chain, a manual verification dialog or the KYC hard-fail screen. Every completed response first
 * stamps the shared UserSession with the time of the last server activity. The nested callbacks in
 * the funding-destination case are themselves instances of this class, so their responses pass
 * through the same dispatch.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.KycHardFailActivity;
import com.tordaria.ingosdk.android.ui.activity.TransactionActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * callback to use when calling an api method that returns a MobileStatusResponse
 */
public abstract class BaseApiCallAsyncTaskCallback extends AsyncTaskCallback<MobileStatusResponse> {
	
	/**
	 * Used only when the activity cannot show the manual verification dialog.
	 */
	private static final Logger logger = new Logger(BaseApiCallAsyncTaskCallback.class);

	public BaseApiCallAsyncTaskCallback(Activity activity) {
		super(activity);
	}
	
	/**
	 * isStartProgressDialog is passed through to the superclass; the one-argument constructor
	 * leaves that choice to the superclass.
	 */
	public BaseApiCallAsyncTaskCallback(Activity activity, boolean isStartProgressDialog) {
		super(activity, isStartProgressDialog);
	}
	
	@Override
	public void onComplete(Object response) {
		// Superclass handling runs before any dialog, onSuccess or onFailure below.
		super.onComplete(response);
		// Any response that is not a MobileStatusResponse throws ClassCastException here.
		final MobileStatusResponse innerResponse = (MobileStatusResponse)response;
		
		// The activity time is recorded for every response, success or error, before the switch.
		UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
		userSession.setLastServerActivityTime(System.currentTimeMillis());

		switch (innerResponse.errorCode) {
			case ErrorCode.LOCATION_ERROR:
				ShowAlertDialog.showAlertDialog(getActivity(), 
						getActivity().getClass(), 
						null,
						innerResponse.errorMessage,
						R.string.dialog_attention_dismiss_action,
						new SessionInvalidDismissOnClickListener(getActivity()),
						R.string.dialog_attention_retry_action,
						null);
				break;
			case 0:
				onSuccess(innerResponse);
				break;
			// The session is cleared at once, before the user sees or dismisses the dialog.
			case ErrorCode.INVALID_SESSION:
				userSession.reset();
				ShowAlertDialog.showAlertDialog(getActivity(),
						getActivity().getClass(),
						null,
						getActivity().getString(R.string.dialog_session_invalid_message),
						R.string.dialog_attention_dismiss_action,
						new SessionInvalidDismissOnClickListener(getActivity()),
						0,
						null);
				break;
			// The Update button resets the session, closes this activity with RESULT_CLOSE_ALL and
			// opens this app's store listing, built from the package name.
			case ErrorCode.UPDATE_REQUIRED:
				ShowAlertDialog.showAlertDialog(getActivity(),
						getActivity().getClass(),
						null,
						innerResponse.errorMessage,
						R.string.dialog_attention_dismiss_action,
						new SessionInvalidDismissOnClickListener(getActivity(), false),
						R.string.update,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This lookup is null-checked, unlike the one in onComplete.
								UserSession userSession = InstanceManager.getUserSession();
								if (userSession != null) {
									userSession.reset();
								}
								getActivity().setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
								getActivity().finish();
								
								String appPackageName = getActivity().getPackageName();
								try {
									getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
								if (getActivity() != null) {
									getActivity().setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
									getActivity().finish();
								}
							}
						});
				break;
			// Dismissing in a TransactionActivity cancels the transaction, then reloads the
			// registered accounts, then resets TransactionManager and finishes. In any other
			// activity the original response goes to onFailure.
			case ErrorCode.FUNDING_DESTINATION_NOT_SUPPORTED:
				ShowAlertDialog.showAlertDialog(getActivity(), 
						getActivity().getClass(), 
						null,
						innerResponse.errorMessage,
						R.string.dialog_attention_dismiss_action,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (getActivity() instanceof TransactionActivity) {
									((TransactionActivity)getActivity()).sendCancelTransactionRequest(null, null, new BaseApiCallAsyncTaskCallback(getActivity()) {

										@Override
										protected void onSuccess(MobileStatusResponse response) {
											((AbstractIngoActivity)getActivity()).getRegisteredAccounts(new BaseApiCallAsyncTaskCallback((AbstractIngoActivity)getActivity()) {

												@Override
												protected void onSuccess(MobileStatusResponse response) {
													// Assumes the accounts call returns a
													// GetRegisteredAccountsResponse; its accounts
													// replace those held by the session.
													InstanceManager.getUserSession().getCustomerWebApi().accounts = 
														((GetRegisteredAccountsResponse)response).accounts;
													
													TransactionManager.reset();
													getActivity().finish();
												}

												@Override
												protected void onFailure(MobileStatusResponse response) {
													// The dialog's only button re-issues the accounts
													// request with this same callback, so every failure
													// offers another attempt until one succeeds.
													BaseApiCallAsyncTaskCallback innerCallback = this;
													
													ShowAlertDialog.showAlertDialog(getActivity(), 
															getActivity().getClass(), 
															null, 
															response.errorMessage, 
															R.string.dialog_attention_dismiss_action, 
															new DialogInterface.OnClickListener() {

																public void onClick(DialogInterface dialog, int which) {
																	((AbstractIngoActivity)getActivity()).getRegisteredAccounts(innerCallback);
																}
															},
															0,
															null);
													
												}
												
											});
											
										}

										@Override
										protected void onFailure(MobileStatusResponse response) {
											// Same retry loop as above, but it repeats the cancel
											// request.
											BaseApiCallAsyncTaskCallback innerCallback = this;
											
											ShowAlertDialog.showAlertDialog(getActivity(), 
													getActivity().getClass(), 
													null, 
													response.errorMessage, 
													R.string.dialog_attention_dismiss_action,
													new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int which) {
															((TransactionActivity)getActivity()).sendCancelTransactionRequest(null, null, innerCallback);
														}
													},
													0,
													null);
										}
									});
								} else {
									// Resolves to the enclosing callback's onFailure, so a
									// subclass override applies here.
									onFailure(innerResponse);
								}
							}
						},
						0,
						null);
				break;
			// Activities that are not an AbstractIngoActivity cannot show the dialog, so they log
			// the error and are finished.
			case ErrorCode.CUSTOMER_REGISTRATION_FAILED:
				if(getActivity() instanceof AbstractIngoActivity) {
					((AbstractIngoActivity)getActivity()).showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
				} else {
					logger.error("Need to do manual verification, but the holding activity doesn't implement manual verification dialog");
					getActivity().finish();
				}
				break;
			case ErrorCode.KYC_HARD_FAIL:
				Intent kycHardFailActivity = new Intent(getActivity(), KycHardFailActivity.class);
				// The server message travels in an extra for the hard-fail screen to display.
				kycHardFailActivity.putExtra("com.zentavo.ingo.android.extra.hard_Fail_text", innerResponse.errorMessage);
				getActivity().startActivityForResult(kycHardFailActivity, AbstractIngoActivity.GENERIC_REQUEST_CODE);
				break;
			default:
				// Every non-zero code not matched above ends up here.
				onFailure(innerResponse);
				break;
		}
	}
	
	/**
	 * Default failure handling shows the message with only a dismiss button and no listener, so
	 * the activity stays open.
	 */
	@Override
	protected void onFailure(MobileStatusResponse response) {
		ShowAlertDialog.showAlertDialog(getActivity(),
				getActivity().getClass(),
				null,
				response.errorMessage,
				R.string.dialog_attention_dismiss_action,
				null,
				0,
				null);
	}
	
}
