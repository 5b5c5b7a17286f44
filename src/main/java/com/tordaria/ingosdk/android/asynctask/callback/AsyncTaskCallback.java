/*
 * Base for callbacks that receive a background task's result on the main thread and manage an
 * optional progress dialog tied to the caller's Context. The Context is held weakly. A
 * non-cancelable, indeterminate dialog is created up front only when the Context is an Activity
 * and progress is wanted. Tasks show the dialog through the safeShow methods before their work
 * starts, and onComplete dismisses it. Subclasses override onComplete, call super first, and then
 * route the result to onSuccess or onFailure.
 */
package com.tordaria.ingosdk.android.asynctask.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.lang.ref.WeakReference;

public abstract class AsyncTaskCallback<T> {
    /**
     * Weak, so a pending task does not keep a finished Activity alive; getContext and getActivity
     * can return null once the Context is collected.
     */
    private final WeakReference<Context> contextReference;
    private final ProgressDialog progressDialog;
	
	public AsyncTaskCallback(Context context) {
		// Progress defaults to on, but a dialog is built only when the context is an Activity.
		this(context, (context instanceof Activity), true);
	}
	
	public AsyncTaskCallback(Context context, boolean showProgress) {
		this(context, (context instanceof Activity), showProgress);
	}
	
	private AsyncTaskCallback(Context context, boolean canUseActivity, boolean showProgress) {
        this.contextReference = new WeakReference<Context>(context);
		if (canUseActivity && showProgress) {
			// Must run after contextReference is set, because createProgressDialog reads the
			// context through it.
			progressDialog = createProgressDialog();
		} else {
			progressDialog = null;
		}
	}
	
	@SuppressWarnings("unchecked") // safe cast done at implementers of this class
	public void onComplete(Object returnedObject) {
		safeDismissProgressDialog();
	}
	
	protected abstract void onSuccess(T returnedObject);
	
	protected abstract void onFailure(T returnedObject);
	
	public final void safeShowProgressDialogForBaseRequest(BaseRequest baseRequest) {
    	if (baseRequest.showProgressMessage) {
    		safeShowProgressDialogForMessage(baseRequest.getProgressMessage(getActivity()));
    	}
	}
	
	public final void safeShowProgressDialogForMessageStringResourceId(int stringResourceId) {
		safeShowProgressDialogForMessage(getContext().getString(stringResourceId));
	}
	
	public final void safeShowProgressDialogForMessage(String message) {
		// Skips an empty message, a callback with no dialog and a dialog already showing, so
		// repeated calls never stack dialogs or change the shown message; the keep-screen-on flag
		// holds the screen on while the dialog shows.
		if (!StringUtils.isStringEmpty(message) && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        }
	}

	public final void safeDismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
	    	// A dismissal failure is printed and swallowed, so completion handling goes on.
	    	try {
			     progressDialog.dismiss();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	   }
	}
	
	public final Activity getActivity() {
		// Returns null when the context is not an Activity or has been collected.
		return contextReference.get() instanceof Activity ? (Activity) contextReference.get() : null;
	}
	
	public final Context getContext() {
		return contextReference.get();
	}
	
	private ProgressDialog createProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(getContext());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
