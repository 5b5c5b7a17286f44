/*
 * KYC status codes spaced by hundreds, from verified (100) through not yet verified, cannot be
 * verified, and manual verification required or submitted, to partial pass (600).
 */
package com.tordaria.ingosdk.android.constants;

public final class KycStatus {
	public static final int VERIFIED = 100;
    public static final int HAS_NOT_BEEN_VERIFIED = 200;
    public static final int CANNOT_BE_VERIFIED = 300;
	public static final int MANUAL_VERIFICATION_REQUIRED = 400;
	public static final int MANUAL_VERIFICATION_SUBMITTED = 500;
	public static final int PARTIAL_PASS = 600;
}
