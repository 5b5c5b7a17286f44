/*
 * Routes an A2iA validation result to onSuccess or onFailure, passing the A2iAOutputWrapper this
 * callback holds in both cases.
 */
package com.tordaria.ingosdk.android.asynctask.callback;

import android.content.Context;

import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;

public abstract class ValidateCheckImagesWithA2iaAsyncTaskCallback extends AsyncTaskCallback<A2iAOutputWrapper> {

	private A2iAOutputWrapper a2iAOutputWrapper;
	
	public ValidateCheckImagesWithA2iaAsyncTaskCallback(Context context) {
		super(context);
		
    	// Starts with an empty wrapper, so onComplete never passes null unless
    	// setA2iAOutputWrapper replaces it with null.
    	setA2iAOutputWrapper(new A2iAOutputWrapper());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback#onComplete(java.lang.Object)
	 */
	@Override
	public void onComplete(Object returnedObject) {
		super.onComplete(returnedObject);
		// Null, as sent on cancellation, marks the wrapper as an A2iA failure and falls through to
		// onFailure; false reaches onFailure without setting that flag.
		if (returnedObject == null) {
				a2iAOutputWrapper.a2iAFailure = true;
		} else if ((Boolean) returnedObject) {
			onSuccess(a2iAOutputWrapper);
			return;
		}
		
		onFailure(a2iAOutputWrapper);
	}

	public void setA2iAOutputWrapper(A2iAOutputWrapper a2iAOutputWrapper) {
		this.a2iAOutputWrapper = a2iAOutputWrapper;
	}
}
