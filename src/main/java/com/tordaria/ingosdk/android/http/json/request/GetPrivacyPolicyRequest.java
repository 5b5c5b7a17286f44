package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PrivacyPolicyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks for the current privacy policy. Takes no parameters.
 */
public final class GetPrivacyPolicyRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return GET_PRIVACY_POLICY;
	}

	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return PrivacyPolicyResponse.class;
	}
}
