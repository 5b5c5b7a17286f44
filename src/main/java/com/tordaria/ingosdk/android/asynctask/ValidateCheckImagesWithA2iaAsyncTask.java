/*
 * Runs the A2iA check-image validation off the main thread and reports its Boolean outcome to a
 * ValidateCheckImagesWithA2iaAsyncTaskCallback. The constructor stores the params path, the front
 * and back image bytes and the callback. onPreExecute shows the validating message, doInBackground
 * hands all four to the A2iAHelper held by InstanceManager, and onPostExecute passes the result to
 * callback.onComplete. Cancellation reports null instead, which the callback treats as an A2iA
 * failure.
 */
package com.tordaria.ingosdk.android.asynctask;

import android.os.AsyncTask;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.asynctask.callback.ValidateCheckImagesWithA2iaAsyncTaskCallback;
import com.tordaria.ingosdk.android.manager.A2iAHelper;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.Logger;

public class ValidateCheckImagesWithA2iaAsyncTask extends AsyncTask<Object, Object, Boolean> {
	private static final Logger logger = new Logger(ValidateCheckImagesWithA2iaAsyncTask.class);
	
	/**
	 * Receives the result and is also handed to the helper; all four fields are set once in the
	 * constructor, and doInBackground ignores any arguments given to execute.
	 */
	private final ValidateCheckImagesWithA2iaAsyncTaskCallback callback;
	private final String parmsPath;
	private final byte[] frontCheckImageBytes;
	private final byte[] backCheckImageBytes;
	
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onPreExecute");
   		super.onPreExecute();
		callback.safeShowProgressDialogForMessageStringResourceId(R.string.take_pictures_validating_check_images);
    }
    
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(Object... params) {
		// The helper is looked up from InstanceManager on each run, and its Boolean return becomes
		// the result delivered to onPostExecute.
		return InstanceManager.getInstance().retrieveInstance(A2iAHelper.class).processImagesWithA2iAEngine(parmsPath, frontCheckImageBytes, backCheckImageBytes, callback);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onCancelled void");
		// Reports null rather than false, so the callback can tell cancellation apart from a
		// failed validation.
		callback.onComplete(null);
	}

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled(java.lang.Object)
     */
	@Override
	protected void onCancelled(Boolean result) {
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onCancelled Boolean");
		// Any partial result is discarded, and cancellation is reported as null here too.
		callback.onComplete(null);
	}

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
	@Override
	protected void onPostExecute(Boolean result) {
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onPostExecute");
		super.onPostExecute(result);
		callback.onComplete(result);
	}

    public ValidateCheckImagesWithA2iaAsyncTask(String parmsPath, byte[] frontCheckImageBytes, byte[] backCheckImageBytes, ValidateCheckImagesWithA2iaAsyncTaskCallback callback) {
    	this.parmsPath = parmsPath;
    	this.frontCheckImageBytes = frontCheckImageBytes;
    	this.backCheckImageBytes = backCheckImageBytes;
    	this.callback = callback;
    }
}
