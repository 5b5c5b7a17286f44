package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileTermsAndConditionsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks for the current terms and conditions. Takes no parameters.
 */
public final class GetTermsAndConditionsRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return GET_TERMS_AND_CONDITIONS;
	}

	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return MobileTermsAndConditionsResponse.class;
	}
}
