/*
 * Key strings for the Intent extras passed between the SDK's screens, plus the A2iA intent name
 * and a PayPal action name. Most keys are PREFIX followed by a dotted suffix; CARD_ID, for
 * example, becomes "com.zentavo.ingo.android.extra.cardId". A few keys, such as ABOUT_SLIDE_INDEX,
 * are joined with no dot, giving "com.zentavo.ingo.android.extraabout_slide_index". The private
 * constructor blocks instantiation.
 */
package com.tordaria.ingosdk.android.constants;

public final class SdkIntentExtras {
	/**
	 * Shared start of almost every key; changing it renames all of those extras at once, so
	 * senders and receivers must both build their keys from these constants.
	 */
	private static final String PREFIX = "com.zentavo.ingo.android.extra";
	/**
	 * EXTRA and PACKAGE_NAME feed only the A2iA names, not the PREFIX-based keys.
	 */
	private static final String EXTRA = ".extra";
	private static final String PACKAGE_NAME = "com.zentavo.ingo.android";
	
	// keys for extras used by intents
	public static final String CHECK_LOAD_AMOUNT = PREFIX + ".check.load.userEnteredAmount";
	public static final String LEGAL_DOC = PREFIX + ".legal";
	public static final String HARD_FAIL_TEXT = PREFIX + ".hard_Fail_text";
	public static final String EXTRA_IS_PAYPAL_SUCCESS = PREFIX + ".success";
	public static final String CUSTOMER = PREFIX + ".customer";
	public static final String CREATED_ON = PREFIX + ".createdOn";
	public static final String KYC_QUESTIONS = PREFIX + ".kycQuestions";
	public static final String PERSIST_STATUS_RESPONSE = PREFIX + ".persist.status.response";
	public static final String FUNDING_DESTINATION = PREFIX + ".funding_destination";
	public static final String CARD_ID = PREFIX + ".cardId";
	public static final String CARD = PREFIX + ".card";
	public static final String URL = PREFIX + ".url";
	public static final String PROCESSING_STATUS_RESPONSE_2 = PREFIX + ".processing.status.response.2";
	public static final String PROCESSING_FEE = PREFIX + ".processing.fee";
	public static final String PROCESSING_MIN_FEE = PREFIX + ".processing.max.fee";
	public static final String PROCESSING_MAX_FEE = PREFIX + ".processing.min.fee";
	public static final String LOADED_CARD_NICKNAME = PREFIX + ".loaded.card.nickname";
	public static final String AVAILABLE_DESTINATIONS_RESPONSE = PREFIX + ".availableDestinations";
	public static final String HAS_SUBMITTED_VOIDED_CHECK_IMAGE = PREFIX + "has.submitted.voided.check.image";
	public static final String ACCOUNT = PREFIX + ".account";
	public static final String ACTIVITY_CAMERA_PICTURE_TYPE = PREFIX + "activity_camera_picture_type";
	public static final String TRANSACTION_ATTEMPT_ID = PREFIX + "transactionId";
	public static final String LOAD_AMOUNT_AFTER_FEE = PREFIX + ".load.userEnteredAmount.after.fee";
	public static final String SELECTED_CARD = PREFIX + ".selected.card";
	public static final String SHOW_NAV = PREFIX + ".showNav";
	public static final String PROMO_CODE = PREFIX + ".PROMO_CODE";
	public static final String TRANSACTION_TYPE = PREFIX + ".transaction.type";
	public static final String TRANSACTION = PREFIX + ".transaction.summary";
	public static final String SHOW_ACCEPT_DECLINE_TERMS_OPTIONS = PREFIX + ".show.accept.decline.terms.options";
	public static final String EDIT_CARD_ENABLED = PREFIX + ".editEnabled";
	public static final String SELECT = PREFIX + ".select";
	public static final String PARAMS_FOLDER = PREFIX + ".paramsFolder";
	public static final String CAMPAIGN_REWARD_IDS = PREFIX + ".rewards";
	public static final String TRANSACTION_ID = PREFIX + "transactionId";
	public static final String SCREEN_ORIENTATION = PREFIX + ".orientation";
	/**
	 * Built from the package name rather than PREFIX, giving "com.zentavo.ingo.android.A2iaIntent".
	 */
	public static final String A2IA_INTENT = PACKAGE_NAME + ".A2iaIntent";
	/**
	 * Resolves to "com.zentavo.ingo.android.A2iaIntent.extra.success".
	 */
	public static final String A2IA_INTENT_SUCCESS_EXTRA = A2IA_INTENT + EXTRA + ".success";
	/**
	 * The only value built from neither PREFIX nor PACKAGE_NAME; it is used exactly as written.
	 */
	public static final String ACTION_PAYPAL = "action_paypal";
	public static final String ABOUT_SLIDE_INDEX = PREFIX + "about_slide_index";
	public static final String ZIP_EXTRACTED = PREFIX + ".zipExtracted";
	public static final String PULL_FROM_SERVER = PREFIX + ".pull";

	private SdkIntentExtras() {
		// do not instantiate
	}
}
