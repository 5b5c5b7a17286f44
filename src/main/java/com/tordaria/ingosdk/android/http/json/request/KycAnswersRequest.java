/*
 * Submits a list of KYC verification answers and names KycVerifyResponse as the reply type; it
 * supplies no call name.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.KycAnswer;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.KycVerifyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class KycAnswersRequest extends BaseRequest {

	/**
	 * Stays null until set, and an empty list is not rejected here.
	 */
	public List<KycAnswer> verificationQuestionResponses;
	
	@Override
	public String getMethodName() {
		return null;
	}

	@Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return KycVerifyResponse.class;
    }
}
