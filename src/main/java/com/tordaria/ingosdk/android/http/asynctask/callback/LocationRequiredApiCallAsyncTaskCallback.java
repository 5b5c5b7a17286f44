package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;

/**
 * callback to use when calling an api method that returns a MobileStatusResponse 
 * and requires a location to be retrieved from the GPS prior to calling the API method
 */
public abstract class LocationRequiredApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

	/**
	 * Defaults to true, so the single-argument constructor always offers the retry button.
	 */
	protected boolean isRetryAllowed = true;
	
	/**
	 * creates a new LocationRequiredApiCallAsyncTaskCallback
	 * 
	 * @param activity the activity to associate the callback with
	*/
	public LocationRequiredApiCallAsyncTaskCallback(Activity activity) {
		super(activity);
	}
	
	/**
	 * creates a new LocationRequiredApiCallAsyncTaskCallback
	 * 
	 * @param activity the activity to associate the callback with
	 * @param isRetryAllowed indicates if the dialog shown to the user should allow them to attempt location retrieval again
	 */
	public LocationRequiredApiCallAsyncTaskCallback(Activity activity, boolean isRetryAllowed) {
		super(activity);
		
		this.isRetryAllowed = isRetryAllowed;
	}
	
	@Override
	public void onComplete(Object response) {
		final MobileStatusResponse innerResponse = (MobileStatusResponse)response;
		
		// The location-failure code -1337 is handled here, ahead of BaseApiCallAsyncTaskCallback,
		// where it would instead open the session-invalid dialog.
		if (innerResponse.errorCode == ErrorCode.LOCATION_ERROR) {
			// we weren't able to get a location
			safeDismissProgressDialog();
			
			// Only this path passes a listener for the retry button, and that listener calls
			// onLocationErrorRetry.
			if (isRetryAllowed) {
				ShowAlertDialog.showAlertDialog(getActivity(), 
						getActivity().getClass(), 
						null, 
						innerResponse.errorMessage, 
						R.string.dialog_attention_dismiss_action, 
						null,
						R.string.dialog_attention_retry_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onLocationErrorRetry();
							}
						});
			}
			else {
				// Passing -1 as the second button resource distinguishes this dialog from the
				// retry version; only the dismiss button does anything.
				ShowAlertDialog.showAlertDialog(getActivity(), 
						getActivity().getClass(), 
						null, 
						innerResponse.errorMessage, 
						R.string.dialog_attention_dismiss_action, 
						null, 
						-1, 
						null);
			}
		}
		else {
			// we were able to get a location
			super.onComplete(response);
		}
	}
	
	/**
	 * called when the user selects the "Retry" button 
	 * after being shown a dialog indicating that their location could not be determined
	 */
	protected abstract void onLocationErrorRetry();
	
}
