/*
 * Every tracking method passes a fixed snake_case event name and its context to event, which
 * writes one info line through the shared logger.
 */
package com.zentavo.ingo.android.manager;

import android.app.Activity;
import android.content.Context;

import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * The app's analytics helper: the SDK's screen and user events plus the app's own push and
 * password events. No analytics service is linked in, so each event is written to the log.
 */
public class IngoGoogleAnalyticsHelper implements GoogleAnalyticsHelper {

	private static final Logger logger = new Logger(IngoGoogleAnalyticsHelper.class);

	public IngoGoogleAnalyticsHelper() {
	}

	/**
	 * For promoSuccess from a context whose class is HomeActivity, the line is "Analytics event
	 * promo_success from HomeActivity"; a null context leaves off the "from" part.
	 */
	private void event(String name, Context context) {
		logger.info("Analytics event " + name + (context != null ? " from " + context.getClass().getSimpleName() : ""));
	}

	/**
	 * Activities pass themselves, so the logged name is the activity's simple class name.
	 */
	@Override
	public void trackActivityStart(Activity activity) {
		event("activity_start", activity);
	}

	@Override
	public void trackActivityStop(Activity activity) {
		event("activity_stop", activity);
	}

	@Override
	public void negativeExperience(Context context) {
		event("negative_experience", context);
	}

	@Override
	public void positiveExperience(Context context) {
		event("positive_experience", context);
	}

	@Override
	public void declinedTermsAndConditions(Context context) {
		event("declined_terms_and_conditions", context);
	}

	@Override
	public void declinedPrivacyPolicy(Context context) {
		event("declined_privacy_policy", context);
	}

	@Override
	public void retakeCheckImage(Context context) {
		event("retake_check_image", context);
	}

	@Override
	public void promoSuccess(Context context) {
		event("promo_success", context);
	}

	@Override
	public void promoFailure(Context context) {
		event("promo_failure", context);
	}

	@Override
	public void attemptedPromo(Context context) {
		event("attempted_promo", context);
	}

	@Override
	public void feeTypeSwitched(Context context) {
		event("fee_type_switched", context);
	}

	/**
	 * This method and successfullyResetPassword are not part of GoogleAnalyticsHelper, so callers
	 * reach them only through this class's own type.
	 */
	public void registeredForPush(Context context) {
		event("registered_for_push", context);
	}

	public void successfullyResetPassword(Context context) {
		event("successfully_reset_password", context);
	}
}
