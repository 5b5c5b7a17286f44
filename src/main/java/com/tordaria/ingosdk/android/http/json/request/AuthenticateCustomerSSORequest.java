/*
 * Signs a customer in with a customer id and single-sign-on token under "AuthenticateCustomerSSO";
 * unlike AuthenticateCustomerRequest, it extends RequestContainingGeoLocation and expects a
 * MobileAuthResponse, while showing the same sign-in progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class AuthenticateCustomerSSORequest extends RequestContainingGeoLocation {

	public String customerId;
	public String ssoToken;

    @Override
    public String getMethodName() {
        return "AuthenticateCustomerSSO";
    }

    /**
     * MobileAuthResponse is shared with the Facebook sign-in and enrollment requests.
     */
    @Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return MobileAuthResponse.class;
	}


    @Override
    public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_authenticate_customer);
    }
}
