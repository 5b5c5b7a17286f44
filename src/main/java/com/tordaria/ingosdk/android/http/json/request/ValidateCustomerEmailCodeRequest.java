package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Sends the email verification code the customer typed in.
 */
public final class ValidateCustomerEmailCodeRequest extends BaseRequest {

	public String code;

	@Override
	public String getMethodName() {
		return VALIDATE_CUSTOMER_EMAIL_CODE;
	}
}
