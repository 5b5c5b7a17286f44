/*
 * Signs a customer in with Facebook by sending email, password and a Facebook auth token under
 * "AuthenticateCustomerWithFacebook"; it carries geolocation through its base class, expects a
 * MobileAuthResponse and reuses the generic sign-in progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class AuthenticateCustomerWithFacebookRequest extends RequestContainingGeoLocation {

    public String email;
    public String password;
    /**
     * Sent alongside email and password; this class does not require any one of the three to be
     * set.
     */
    public String facebookAuthToken;

    @Override
    public String getMethodName() {
        return "AuthenticateCustomerWithFacebook";
    }

    @Override
	public Class< ? extends MobileStatusResponse> getResponseClass() {
        return MobileAuthResponse.class;
    }


    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_authenticate_customer);
    }
}
