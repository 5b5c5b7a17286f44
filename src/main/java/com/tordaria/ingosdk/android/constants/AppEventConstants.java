/*
 * String constants for app event attributes. The first four name map keys for the promo or reward
 * amount, account issuer, account type and source type. The rest name event values for funding
 * amount, fees, timing, account linking, KYC and 3i steps, registration, and transaction creation,
 * submission, decline and success.
 */
package com.tordaria.ingosdk.android.constants;

public class AppEventConstants {
	
	// attributes map keys
	public static final String PROMO_OR_REWARD_AMOUNT = "promoOrRewardAmount";
	public static final String ACCOUNT_ISSUER = "accountIssuer";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String SOURCE_TYPE = "sourceType";
	
	// attributes map vlaues
	public static final String FUNDING_AMOUNT = "fundingAmount";
	public static final String TRANSACTION_SOURCE_FEE = "transactionSourceFee";
	public static final String TRANSACTION_TIMING = "transactionTiming";
	public static final String ACCOUNT_LINKED = "accountLinked";
	public static final String USER_REQUIRES_MANUAL_KYC = "userRequiresManualKYC";
	public static final String USER_SUBMITTED_3I = "userSubmitted3i";
	public static final String TRANSACTION_REQUIRES_3I = "transactionRequires3i";
	public static final String REGISTRATION_COMPLETED = "registrationCompleted";
	public static final String TRANSACTION_CREATED = "transactionCreated";
	public static final String TRANSACTION_SOURCE_SUBMITTED = "transactionSourceSubmitted";
	public static final String TRANSACTION_DECLINED = "transactionDeclined";
	public static final String TRANSACTION_SUCCESS = "transactionSuccess";
	public static final String TRANSACTION_DESTINATION_SUBMITTED = "transactionDestinationSubmitted";
}
