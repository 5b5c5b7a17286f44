package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks how far the review of the transaction has come; the reply is a ReviewStatusResponse.
 */
public final class GetReviewStatusRequest extends BaseRequest {

	public String transactionId;

	@Override
	public String getMethodName() {
		return GET_REVIEW_STATUS;
	}

	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return ReviewStatusResponse.class;
	}
}
