package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.response.StringListResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.persistent.AppPrefs;

/**
 * Loads server application properties into AppPrefs, then always calls the next action, even when
 * the request fails.
 */
public final class GetApplicationPropertiesApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

	private final NextAction nextAction;
	
	/**
	 * interface used to indicate what to do after the application properties have been set
	 */
	public interface NextAction {
		
		public void proceed();
		
	}
	
	/**
	 * creates a new GetApplicationPropertiesApiCallAsyncTaskCallback
	 * 
	 * @param activity the activity to associate the callback with
	 * @param nextAction the action to take after the application properties have been set
	 */
	public GetApplicationPropertiesApiCallAsyncTaskCallback(Activity activity, NextAction nextAction) {
		super(activity);
		
		this.nextAction = nextAction;
	}
	
	@Override
	public void onSuccess(MobileStatusResponse response) {
		StringListResponse getApplicationPropertiesResponse = (StringListResponse)response;
		// A null list stores nothing; keys already in AppPrefs stay unchanged and a repeated key
		// keeps its last value.
		if (getApplicationPropertiesResponse.values != null) {
			for (KeyValuePair kvp : getApplicationPropertiesResponse.values) {
				AppPrefs.getInstance().set(kvp.key, kvp.value);
			}
		}
		
		nextAction.proceed();
	}
	
	/**
	 * Properties are optional, so a failure must not block the flow, and no error dialog is shown.
	 */
	@Override
	protected void onFailure(MobileStatusResponse response) {
		// just proceed
		nextAction.proceed();
	}
	
}
