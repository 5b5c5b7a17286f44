/*
 * Treats a zip-extraction task's returned value as the destination path: after the base class
 * dismisses the dialog, a non-empty path goes to onSuccess, and a null or empty one calls
 * onFailure(null).
 */
package com.tordaria.ingosdk.android.asynctask.callback;

import android.app.Activity;

import com.tordaria.ingosdk.android.util.StringUtils;

public abstract class ExtractZipFileAsyncTaskCallback extends AsyncTaskCallback<String> {
	
	public ExtractZipFileAsyncTaskCallback(Activity activity) {
		super(activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback#onComplete(java.lang.Object)
	 */
	@Override
	public void onComplete(Object returnedObject) {
		super.onComplete(returnedObject);
		String destinationPath = (String) returnedObject;
		if (StringUtils.isStringEmpty(destinationPath)) {
			onFailure(null);
		} else {
			onSuccess(destinationPath);
		}
	}
}
