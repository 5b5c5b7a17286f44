package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.StringListResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks for the application properties; the reply is a StringListResponse of key/value pairs.
 */
public final class GetApplicationPropertiesRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return GET_APPLICATION_PROPERTIES;
	}

	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return StringListResponse.class;
	}
}
