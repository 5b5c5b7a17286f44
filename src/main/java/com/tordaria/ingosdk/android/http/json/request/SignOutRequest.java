package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Ends the customer's session on the server. Takes no parameters.
 */
public final class SignOutRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return SIGN_OUT;
	}
}
