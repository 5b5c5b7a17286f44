package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Asks for a password reset; dateOfBirth is "yyyy-MM-dd" and lastFourOfSsn the last four digits
 * of the SSN.
 */
public final class ResetPasswordRequest extends BaseRequest {

	public String email;
	public String dateOfBirth;
	public String lastFourOfSsn;

	@Override
	public String getMethodName() {
		return RESET_PASSWORD;
	}
}
