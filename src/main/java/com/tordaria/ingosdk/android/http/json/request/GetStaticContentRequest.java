package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks for a page of static HTML content by type (2 is the FAQ); the reply is a StringResponse.
 */
public final class GetStaticContentRequest extends BaseRequest {

	public int staticContentType;

	@Override
	public String getMethodName() {
		return GET_STATIC_CONTENT;
	}

	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return StringResponse.class;
	}
}
