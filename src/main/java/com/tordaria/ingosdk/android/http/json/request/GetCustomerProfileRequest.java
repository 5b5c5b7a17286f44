/*
 * Fetches the customer profile with no parameters under "GetCustomerProfile" and names
 * CustomerResponse, the same type email sign-in uses, as its reply type.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class GetCustomerProfileRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return "GetCustomerProfile";
	}

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return CustomerResponse.class;
    }

}
