/*
 * Treats a save task's returned value as a Boolean outcome: after the base class dismisses the
 * dialog, true calls onSuccess(null) and false calls onFailure(null).
 */
package com.tordaria.ingosdk.android.asynctask.callback;

import android.app.Activity;

public abstract class SavePictureAsyncTaskCallback extends AsyncTaskCallback<Void> {

	public SavePictureAsyncTaskCallback(Activity activity) {
		super(activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback#onComplete(java.lang.Object)
	 */
	@Override
	public void onComplete(Object returnedObject) {
		super.onComplete(returnedObject);
		
		if ((Boolean) returnedObject) {
			onSuccess(null);
		} else {
			onFailure(null);
		}
	}
}
