package com.tordaria.ingosdk.android.constants;

public final class ErrorCode {
	public static final int NONE = 0;
	/**
	 * Negative codes come from the SDK itself; positive ones come from the server.
	 */
	public static final int UNKNOWN_ERROR = -1;
	// -13____ Range errors are meant for errors within the sdk, like default messages when 
	// exceptions occur as a last ditch effort
	public static final int LOCATION_ERROR = -1337;
	public static final int NETWORK_DISABLED_ERROR = -1338;
	
	// Failure because client has not updated to newest required build
	public static final int UPDATE_REQUIRED = 50150;
	
	public static final int APPLICATION_ERROR = 50000;
	
	public static final int INVALID_TRANSACTION_STATE = 50400;
	
	public static final int CUSTOMER_REGISTRATION_FAILED = 11107;
	public static final int KYC_HARD_FAIL = 11108;
	
	public static final int INVALID_INFORMATION = 11102;
	public static final int INVALID_SESSION = 11103;
	
	public static final int IMAGE_ERROR_AMOUNT_MISMATCH = 30010;
	
	// 450__ Range Validation errors reserved for issues downstream
	public static final int FUNDING_DESTINATION_NOT_SUPPORTED = 45003;
}
