package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Asks the server to send the email verification code to the customer again. Takes no parameters.
 */
public final class ResendCustomerEmailCodeRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return RESEND_CUSTOMER_EMAIL_CODE;
	}
}
