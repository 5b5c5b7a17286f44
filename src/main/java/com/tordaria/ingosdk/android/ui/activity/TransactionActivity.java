/*
 * Base for the transaction screens: it builds and sends the transaction PUT, process POST and
 * cancel requests to the web API, reading the transaction id, amount and funding destinations from
 * the TransactionManager singleton. The PUT requests go through a Dexter location-permission check
 * first, and their callbacks either open the next screen or show a failure alert. Dialogs carry
 * numeric ids: the cancel dialog (1119), the leave-review dialogs (1120) and the declined dialog
 * (1115) all come back through onDismiss, which picks the next step. A failure that arrives while
 * the screen is hidden is kept in apiCallRunnable and replayed in onStart, which also checks that
 * a transaction id and a valid user session exist. Subclasses supply getCancellingWhere, which
 * selects the cancel reasons and lets the KYC screen skip some checks.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.CustomLocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.AvailableFundingDestination;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.request.CancelTransactionRequest;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.request.TransactionRequest;
import com.tordaria.ingosdk.android.http.json.response.CancelReasonsResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowDialog;
import com.tordaria.ingosdk.android.ui.fragment.CancelDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.CancelReasonsDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.DeclinedDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.LeaveReviewAfterFrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.LeaveReviewBeforeFrankingDialogFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Abstract Activity that all of the Transaction Screens will extend
 *
 */
public abstract class TransactionActivity extends AbstractIngoActivity implements CancelReasonsDialogFragment.CancelReasonsCallback {

	ProgressDialog progressDialog;
	/**
	 * Set in onStart when the transaction id or the user session is missing, and cleared at the
	 * start of each onStart.
	 */
	boolean isMissingNeccessaryValue;

	/**
	 * Set when the KYC questions return MANUAL_VERIFICATION_RESULT. onResume shows the
	 * manual-verification dialog once and clears the flag, which works because onActivityResult
	 * runs before onResume.
	 */
	protected boolean showManualVerification;

	// If true we sign out instead of calling cancel after a confirmed cancel
	protected boolean signOut;

	// The navigation class is used to determine what screen is resumed after a
	// cancel
	protected Class navigationClass;
	/**
	 * Returns whatever ImageCaptureExperience is registered with InstanceManager, which may be
	 * null.
	 */
	public ImageCaptureExperience getImageCaptureExperience() {
		return InstanceManager.getInstance().retrieveInstance(ImageCaptureExperience.class);
	}
	/**
	 * Needs both a registered ImageCaptureExperience and the pref equal to "true" in any letter
	 * case. A null pref, or any other value, gives false.
	 */
	protected boolean isImageCaptureExperienceEnabled() {
		return getImageCaptureExperience() != null && "true".equalsIgnoreCase(AppPrefs.getInstance().getIsMitekEnabled());
	}

	/**
	 * Asks for CAMERA through Dexter and hands callback to the listener. The listener also gets
	 * the camera-denied title, the message, the dismiss label and a Function0 that does nothing.
	 */
	protected void getCameraPermissionAndProceed(final Function1<PermissionGrantedResponse, Unit> callback) {
		Dexter.withContext(this)
			.withPermission(android.Manifest.permission.CAMERA)
			.withListener(new ConfigurablePermissionListener(
				callback,
				TransactionActivity.this,
				getString(R.string.dialog_title_permission_denied_camera),
				getString(R.string.dialog_message_camera_denied),
				getString(R.string.dialog_attention_dismiss_action),
                new Function0<Unit>() {
					@Override
					public Unit invoke() {
						return null;
					}
				},
				true,
				true
			))
			.check();
	}

	/**
	 * Matches by accountId first. Failing that, for issuer codes 6 and 7, any used destination
	 * with the same issuer counts. Example: fd {accountId "A", issuer 6} checked against
	 * [{accountId "B", issuer 6}] returns true. An empty list returns false.
	 */
	public static boolean isAUsedFundingDestination(AvailableFundingDestination fd) {
		List<TransactionFundingDestination> tfds = TransactionManager.getInstance().getFundingDestinations();

		for(int i = 0; i < tfds.size(); i++) {
			if(fd.accountId.equals(tfds.get(i).accountId)) {
				return true;
			} else if(fd.accountIssuer == 7 || fd.accountIssuer == 6) {
				if(fd.accountIssuer == tfds.get(i).issuer) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Uses the same matching as isAUsedFundingDestination and returns the first match's
	 * destinationAmount. It returns 0 when nothing matches or the list is empty.
	 */
	public static long getAmountFromFundingDestination(AvailableFundingDestination fd) {
		List<TransactionFundingDestination> tfds = TransactionManager.getInstance().getFundingDestinations();

		for(int i = 0; i < tfds.size(); i++) {
			TransactionFundingDestination tfd = tfds.get(i);
			if(fd.accountId.equals(tfd.accountId)) {
				return tfd.destinationAmount;
			} else if(fd.accountIssuer == 7 || fd.accountIssuer == 6) {
				if(fd.accountIssuer == tfd.issuer) {
					return tfd.destinationAmount;
				}
			}
		}

		return 0;
	}

	/**
	 * Removes only the first match, using the same rules, and returns at once, so the index shift
	 * caused by remove never affects the loop. When nothing matches, the list is left untouched.
	 */
	public static void removeDestinationFromTransactionManager(AvailableFundingDestination fd) {
		List<TransactionFundingDestination> tfds = TransactionManager.getInstance().getFundingDestinations();

		for(int i = 0; i < tfds.size(); i++) {
			TransactionFundingDestination tfd = tfds.get(i);
			if(fd.accountId.equals(tfd.accountId)) {
				tfds.remove(i);
				return;
			} else if(fd.accountIssuer == 7 || fd.accountIssuer == 6) {
				if(fd.accountIssuer == tfd.issuer) {
					tfds.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Called by CancelReasonsDialogFragment with the chosen reason. The location sent is this
	 * screen's getCancellingWhere value.
	 */
	@Override
	public void cancelReasonSelected(String cancelReason) {
		sendCancelTransactionRequest(getCancellingWhere(), cancelReason);
	}

	/**
	 * Shows response.errorMessage with a dismiss button tied to clazz. On dismiss, a
	 * NETWORK_DISABLED_ERROR only closes the alert and keeps both the transaction and the screen.
	 * Any other error resets TransactionManager and finishes.
	 */
	protected void showPutTransactionFailureResponse(final MobileStatusResponse response, Class clazz){
		ShowAlertDialog.showAlertDialog(
				this,
				clazz,
				null,
				response.errorMessage,
				R.string.dialog_attention_dismiss_action,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(response.errorCode == ErrorCode.NETWORK_DISABLED_ERROR) {
							return;
						}
						TransactionManager.reset();
						TransactionActivity.this.finish();
					}
				},
				0,
				null);
	}

	/**
	 * Stores the account id of the destinations with issuer 6 and 7 in their own fields, then
	 * replaces the manager's destinations with the response's list. If several destinations share
	 * one of these issuers, the last one wins.
	 */
	protected void updateTransactionManagerFromResponse(TransactionResponse response){
		for(TransactionFundingDestination tfd : response.fundingDestinations) {
			if(tfd.issuer == 6) {
				AMAZON_ACCOUNT_ID = tfd.accountId;
			} else if(tfd.issuer == 7) {
				MONEYGRAM_ACCOUNT_ID = tfd.accountId;
			}
		}

		TransactionManager.getInstance().setFundingDestinations(response.fundingDestinations);
	}

	/**
	 * Helper method to build a TransactionRequest for the put, build the URL wanted, build the asyncTask
	 * @param callback
	 */
	protected void putTransaction(final BaseApiCallAsyncTaskCallback callback) {

		// The PUT is built and sent inside the permission-granted callback. The remaining
		// arguments set up the location-denied dialog.
		Dexter.withContext(this)
			.withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
			.withListener(new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
			@Override
			public Unit invoke(PermissionGrantedResponse permissionGrantedResponse) {
				// The URL is webApiURL + Customers/{customerId}/Transactions/{transactionId}, so
				// the session must already hold a customer and TransactionManager a transaction
				// id.
				final String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
				final String customerId = InstanceManager.getUserSession().getCustomer().customerId;
				final String transactionId = TransactionManager.getInstance().getTransactionId();

				TransactionRequest transactionRequest = new TransactionRequest(TransactionResponse.class);
				transactionRequest.depositType = TransactionManager.getInstance().getTransactionType()/100;
				transactionRequest.userEnteredAmount = TransactionManager.getInstance().getAmount();
				// Unlike putTransactionAmount, this PUT also carries depositType and the funding
				// destinations.
				transactionRequest.fundingDestinations = TransactionManager.getInstance().getFundingDestinations();
				transactionRequest.transactionId = TransactionManager.getInstance().getTransactionId();

				CustomLocationRequiredApiCallAsyncTask asyncTask = new CustomLocationRequiredApiCallAsyncTask(callback, transactionRequest, (webApiURL + "Customers/" + customerId + "/Transactions/" + transactionId), true, true, "PUT");
				TransactionActivity.this.executeAsyncTask(callback, asyncTask);

				return null;
			}
		},
				TransactionActivity.this,
				getString(R.string.dialog_title_permission_denied_location),
				getString(R.string.dialog_message_location_permission_denied),
				getString(R.string.dialog_attention_dismiss_action),
				new Function0<Unit>() {
					@Override
					public Unit invoke() {
						return null;
					}
				},
				true,
				true
			))
			.check();


	}


	/**
	 * Helper method to build a processTransaction, build the URL wanted, build the asyncTask
	 * @param callback
	 */
	protected void processTransaction(BaseApiCallAsyncTaskCallback callback) {

		// This overload leaves the result to the caller's callback. The no-argument
		// processTransaction below supplies its own callback.
		final String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
		final String customerId = InstanceManager.getUserSession().getCustomer().customerId;
		final String transactionId = TransactionManager.getInstance().getTransactionId();

		GenericRestRequest transactionRequest = new GenericRestRequest(MobileStatusResponse.class);
		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, transactionRequest, (webApiURL + "Customers/" + customerId + "/Transactions/" + transactionId + "/Process"), "POST");
		// Maps the HTTP status: 200 gives an empty MobileStatusResponse, and any other status
		// gives null.
		asyncTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
			@Override
			public MobileStatusResponse handleHttpStatus(int httpStatus) {
				if(httpStatus != 200) {
					return null;
				} else {
					return new MobileStatusResponse();
				}
			}
		});
		executeAsyncTask(callback, asyncTask);

	}


	/**
	 * Shows the dialog with id 1120, keeps it in leaveTransactionDialog and sets
	 * isLeaveTransactionDialogShowing, which onDismiss clears.
	 */
	public void showLeaveReviewBeforeFrankingDialog() {
		final LeaveReviewBeforeFrankingDialogFragment fragment = LeaveReviewBeforeFrankingDialogFragment.newInstance(1120);

		leaveTransactionDialog = fragment;
		fragment.show(getSupportFragmentManager(), "dialog");
		isLeaveTransactionDialogShowing = true;
	}

	/**
	 * Same flow as the before-franking variant, using the after-franking fragment and the same id
	 * 1120.
	 */
	public void showLeaveReviewAfterFrankingDialog() {
		final LeaveReviewAfterFrankingDialogFragment fragment = LeaveReviewAfterFrankingDialogFragment.newInstance(1120);

		leaveTransactionDialog = fragment;
		fragment.show(getSupportFragmentManager(), "dialog");
		isLeaveTransactionDialogShowing = true;
	}

	/**
	 * Returns the cancel location reported for this screen.
	 */
	public abstract String getCancellingWhere();

	/**
	 * Routes dialog results by id: 1119 is the cancel confirmation, 1120 the leave-review dialogs
	 * and 1115 the declined dialog. Any other id goes to the parent class.
	 */
	@Override
	public void onDismiss(int dialogId, boolean acceptedTask) {
		if(dialogId == 1119) {
			if(acceptedTask) {
				// On the KYC screen, or when build configs exist and have cancel questions
				// disabled, the cancel goes through at once. A null build config still shows the
				// reasons dialog.
				if(!getCancellingWhere().equals("CANCEL_ON_KYC") && (InstanceManager.getBuildConfigs() == null || InstanceManager.getBuildConfigs().isCancelQuestionsEnabled())) {
					showCancelReasonsDialog(getCancellingWhere());
				} else {
					resetTransactionManagerAndFinishWithCancel();
				}
			}
		} else if(dialogId == 1120){
			isLeaveTransactionDialogShowing = false;
			if(acceptedTask){
				// Accepting the review dialog returns RESULT_OK. Either way the screen finishes.
				setResult(RESULT_OK);
			}
			finish();
		} else if(dialogId == 1115){
			if(acceptedTask) {
				// Accepting the declined dialog opens history for this transaction id. Declining
				// returns RESULT_CANCELED.
				final Intent historyIntent = new Intent(this, HistoryActivity.class);
				historyIntent.putExtra("com.zentavo.ingo.android.extratransactionId", TransactionManager.getInstance().getTransactionId());
				startActivityForResult(historyIntent, GENERIC_REQUEST_CODE);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			super.onDismiss(dialogId, acceptedTask);
		}
	}

	/**
	 * Cancels without asking for a reason. Unless signOut is set, it sends a
	 * CancelTransactionRequest holding only the transaction id, with empty callbacks, and goes on
	 * at once without waiting for the reply.
	 */
	private void resetTransactionManagerAndFinishWithCancel() {
		if(signOut) {
			signOut();
		} else {
			CancelTransactionRequest request = new CancelTransactionRequest();
			// The id is taken here, before TransactionManager.reset runs below.
			request.transactionId = TransactionManager.getInstance().getTransactionId();
			executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
				@Override
				protected void onSuccess(MobileStatusResponse instanceResponse) {
				}

				@Override
				protected void onFailure(MobileStatusResponse instanceResponse) {
				}

                @Override
                public void onComplete(Object task) {
                }
			}, request);
			
			// When a subclass has set navigationClass, that screen is opened before this one
			// finishes.
			if (navigationClass != null) {
				Intent i = new Intent(this, navigationClass);
				startActivityForResult(i, GENERIC_REQUEST_CODE);
			}
			
			// Cleanup order: delete the captured images, reset the manager, then report
			// RESULT_CANCELED and finish.
			deleteImageFiles();
			TransactionManager.reset();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Handles KYC_QUESTIONS_REQUEST results. RESULT_OK processes the transaction on the UI thread,
	 * and MANUAL_VERIFICATION_RESULT defers a dialog to onResume. Every other result, and every
	 * other request, goes to the parent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == KYC_QUESTIONS_REQUEST) {

			if (resultCode == RESULT_OK){

				runOnUiThread(new Runnable() {
					public void run() {
						processTransaction();
					}
				});
			} else if(resultCode == MANUAL_VERIFICATION_RESULT) {
				showManualVerification = true;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Default callback. Success resets the manager and finishes. Failure resets first, then shows
	 * the error full screen and finishes when it is dismissed.
	 */
	public void sendCancelTransactionRequest(String cancelLocation, String cancelReason) {	
		sendCancelTransactionRequest(cancelLocation, cancelReason, new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse instanceResponse) {
				TransactionManager.reset();
				TransactionActivity.this.finish();
			}

			@Override
			protected void onFailure(MobileStatusResponse instanceResponse) {
				TransactionManager.reset();
				showErrorMessageFullScreen(instanceResponse.errorMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						TransactionActivity.this.finish();
					}
				});
			}
		});
	}

	/**
	 * With a transaction id, the request carries the id, location and reason, and api_callback
	 * gets the result. With a null or empty id nothing is sent: the manager is reset, the screen
	 * finishes and api_callback is not called.
	 */
	public void sendCancelTransactionRequest(String cancelLocation, String cancelReason, BaseApiCallAsyncTaskCallback api_callback) {	
		CancelTransactionRequest data = new CancelTransactionRequest();
		if(!TextUtils.isEmpty(TransactionManager.getInstance().getTransactionId())) {
			data.transactionId = TransactionManager.getInstance().getTransactionId();
			data.cancelLocation = cancelLocation;			
			data.cancelReason = cancelReason;
			
			executeApiCallAsyncTask(api_callback, data);	
		} else {
			TransactionManager.reset();
			//just finish there is no transactionId, so there is no point in attempting to notify the server
			finish();
		}
	}

	public void showCancelDialog() {
		//ensure there is only one dialog on at a time
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The "dialog" tag is shared with the declined and leave-review dialogs on the same
		// support manager, so any of them already showing is removed first.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		CancelDialogFragment dialog = CancelDialogFragment.newInstance(1119);
		dialog.show(ft, "dialog");	
	}
    
    /**
     * Only CANCEL_BEFORE_CHECK, CANCEL_ON_FEES and CANCEL_ON_FRANKING load a stored reasons list
     * from AppPrefs. Any other location sends the cancel at once with a null location and reason.
     */
    public void showCancelReasonsDialog(String cancelLocation) {

    	CancelReasonsDialogFragment cancelDialog = null;
    	CancelReasonsResponse cancelReasonResponse = null;

    	if("CANCEL_BEFORE_CHECK".equals(cancelLocation)) {
    		cancelReasonResponse = AppPrefs.getInstance().getCancelTransactionBeforeCheckReasons();
        }
    	else if("CANCEL_ON_FEES".equals(cancelLocation)) {
    		cancelReasonResponse = AppPrefs.getInstance().getCancelOnFeesReasons();
    	}
    	else if("CANCEL_ON_FRANKING".equals(cancelLocation)) {
    		cancelReasonResponse = AppPrefs.getInstance().getCancelOnFrankingReasons();
    	} else {
    		sendCancelTransactionRequest(null, null);
    		return;
    	}

    	cancelDialog = buildCancelChoiceDialog(cancelReasonResponse, cancelLocation);
    	cancelDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Subclasses can override this to supply their own reasons dialog for the given response and
     * location.
     */
    protected CancelReasonsDialogFragment buildCancelChoiceDialog(CancelReasonsResponse cancelReasonResponse, String cancelLocation) {
        return CancelReasonsDialogFragment.newInstance(cancelReasonResponse, cancelLocation);
    }

    /**
     * A failure alert saved in apiCallRunnable while the screen was hidden is shown here once and
     * then cleared. The checks below run on every start.
     */
    @Override
	public void onStart() {
		super.onStart();

		if(apiCallRunnable != null){
			apiCallRunnable.run();
			apiCallRunnable = null;
		}
		
		// Reset on each start so the flag reflects only this start's checks.
		isMissingNeccessaryValue = false;
		
		final UserSession userSession = InstanceManager.getUserSession();		
		
		// A missing transaction id resets the session and shows the invalid-session alert, except
		// on the CANCEL_ON_KYC screen. Returning here skips the session check.
		if(TransactionManager.getInstance().getTransactionId() == null && !getCancellingWhere().equals("CANCEL_ON_KYC")) {
			isMissingNeccessaryValue = true;				
			logger.error("Error! Approval Review Activity is Missing Transaction Id!");
			if(userSession != null) {
				userSession.reset();
			}						
			ShowAlertDialog.showAlertDialog(this, getClass(), null, getString(R.string.dialog_session_invalid_message), R.string.dialog_attention_dismiss_action, new SessionInvalidDismissOnClickListener(this), 0, null);
			return;
		}
		
		// The session must exist, be valid and hold a registered-accounts response. Otherwise it
		// is reset, if present, and the same alert is shown.
		if(userSession == null || !userSession.isSessionValid() || userSession.getRegisteredAccountsResponse() == null) {
			isMissingNeccessaryValue = true;				
			logger.error("Error! TransactionActivity Needs User Session!");
			if(userSession != null) {
				userSession.reset();
			}
			ShowAlertDialog.showAlertDialog(this, getClass(), null, getString(R.string.dialog_session_invalid_message), R.string.dialog_attention_dismiss_action, new SessionInvalidDismissOnClickListener(this), 0, null);
		}
	}
	
	/**
	 * Replaces any "dialog" fragment with the declined dialog (id 1115). Its result is handled in
	 * onDismiss.
	 */
	public void showDeclinedDialog(TransactionResponse activityResponse) {
		logger.debug("showDeclinedDialog with " + activityResponse);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		final DeclinedDialogFragment fragment = DeclinedDialogFragment.newInstance(1115, activityResponse);
	    fragment.show(ft, "dialog");
	}

	@Override
	protected void onResume() {
		super.onResume();

        if(showManualVerification) {
            showManualVerification = false;
            showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
        }
	}

	/**
	 * Back never leaves the screen directly; it asks for cancel confirmation instead.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * Location-gated PUT that sends only the amount and the transaction id. On success the
	 * response is stored as the last transaction response, and FundsTimingActivity opens before
	 * this screen finishes with RESULT_OK.
	 */
	public void putTransactionAmount(final Class currentClass) {
		Dexter.withContext(this)
			.withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
			.withListener(new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
			@Override
			public Unit invoke(PermissionGrantedResponse permissionGrantedResponse) {
				final String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
				final String customerId = InstanceManager.getUserSession().getCustomer().customerId;
				final String transactionId = TransactionManager.getInstance().getTransactionId();

				TransactionRequest transactionRequest = new TransactionRequest(TransactionResponse.class);
				transactionRequest.userEnteredAmount = TransactionManager.getInstance().getAmount();
				transactionRequest.transactionId = TransactionManager.getInstance().getTransactionId();

				final BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(TransactionActivity.this) {
					@Override
					protected void onSuccess(MobileStatusResponse instanceResponse) {
						TransactionResponse response = (TransactionResponse) instanceResponse;
						TransactionManager.getInstance().setLastTransactionResponse(response);

						final Intent intent = new Intent(TransactionActivity.this, FundsTimingActivity.class);
						TransactionActivity.this.startActivityForResult(intent, GENERIC_REQUEST_CODE);
						TransactionActivity.this.setResult(RESULT_OK);
						TransactionActivity.this.finish();
					}

					@Override
					protected void onFailure(final MobileStatusResponse instanceResponse) {
						// If currentClass is not the visible screen, the alert is kept in
						// apiCallRunnable and shown by the next onStart. A later failure replaces
						// any earlier saved alert.
						if(ShowDialog.isActivityVisible(getActivity(), currentClass)) {
							showPutTransactionFailureResponse(instanceResponse, currentClass);
						}
						else {
							apiCallRunnable = new Runnable() {
								@Override
								public void run() {
									showPutTransactionFailureResponse(instanceResponse, currentClass);
								}
							};
						}
					}
				};

				CustomLocationRequiredApiCallAsyncTask asyncTask = new CustomLocationRequiredApiCallAsyncTask(callback, transactionRequest, (webApiURL + "Customers/" + customerId + "/Transactions/" + transactionId), true, true, "PUT");
				TransactionActivity.this.executeAsyncTask(callback, asyncTask);

				return null;
			}
		},
				TransactionActivity.this,
				getString(R.string.dialog_title_permission_denied_location),
				getString(R.string.dialog_message_location_permission_denied),
				getString(R.string.dialog_attention_dismiss_action),
				new Function0<Unit>() {
					@Override
					public Unit invoke() {
						return null;
					}
				},
				true,
				true
			))
			.check();
	}
	
	/**
	 * Posts to the Process endpoint with this screen's own callback. Success deletes the image
	 * files, opens ReviewActivity and finishes. Failure shows the alert now, or defers it through
	 * apiCallRunnable in the same way as putTransactionAmount.
	 */
	protected void processTransaction() {
		final String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
		final String customerId = InstanceManager.getUserSession().getCustomer().customerId;
		final String transactionId = TransactionManager.getInstance().getTransactionId();

		GenericRestRequest transactionRequest = new GenericRestRequest(MobileStatusResponse.class);

		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {
			@Override
			protected void onSuccess(MobileStatusResponse instanceResponse) {
				TransactionActivity.this.deleteImageFiles();
				Intent intent = new Intent(TransactionActivity.this, ReviewActivity.class);
				TransactionActivity.this.startActivityForResult(intent, GENERIC_REQUEST_CODE);
				TransactionActivity.this.finish();
			}

			@Override
			protected void onFailure(final MobileStatusResponse instanceResponse) {
				// Visibility is checked against the running activity's own class, while the alert
				// is tied to TransactionConfirmationActivity.
				if (ShowDialog.isActivityVisible(getActivity(), getActivity().getClass()))
					showPutTransactionFailureResponse(instanceResponse, TransactionConfirmationActivity.class);
                else
					apiCallRunnable = new Runnable() {
					@Override
					public void run() {
						showPutTransactionFailureResponse(instanceResponse, TransactionConfirmationActivity.class);
					}
				};
			}
		};

		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, transactionRequest, (webApiURL + "Customers/" + customerId + "/Transactions/" + transactionId + "/Process"), "POST");
		// Same status mapping as the callback overload: only status 200 yields a response object.
		asyncTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
			@Override
			public MobileStatusResponse handleHttpStatus(int httpStatus) {
				if (httpStatus != 200) {
					return null;
				} else {
					return new MobileStatusResponse();
				}
			}
		});
		executeAsyncTask(callback, asyncTask);
	}
}
