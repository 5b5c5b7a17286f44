/*
 * Integer codes for a funding destination's progress, from UNKNOWN at 0 through not attempted and
 * failed to completed.
 */
package com.tordaria.ingosdk.android.constants;

public class FundingDestinationStatus {
	public static final int UNKNOWN = 0;
	public static final int NOT_ATTEMPTED = 1;
	public static final int FUNDING_FAILED = 2;
	public static final int FUNDING_COMPLETED = 3;
}
