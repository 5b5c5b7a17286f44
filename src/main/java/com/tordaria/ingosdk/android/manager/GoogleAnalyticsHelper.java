/*
 * Declares eleven callbacks: two take an Activity at its start and stop, and the other nine each
 * report one user event and take only a Context.
 */
package com.tordaria.ingosdk.android.manager;

import android.app.Activity;
import android.content.Context;

public interface GoogleAnalyticsHelper {
	
	void trackActivityStart(Activity activity);
	
	void trackActivityStop(Activity activity);
	
	void negativeExperience(Context context);
	
	void positiveExperience(Context context);
	
	void declinedTermsAndConditions(Context context);
	
	void declinedPrivacyPolicy(Context context);
	
	void retakeCheckImage(Context context);
	
	void promoSuccess(Context context);
	
	void promoFailure(Context context);
	
	void attemptedPromo(Context context);
	
	void feeTypeSwitched(Context context);
}
