/*
 * Email-and-password sign-in that also sends client info, and carries geolocation through the web
 * API base class. It uses the call name "AuthenticateCustomer", expects a CustomerResponse, and
 * shares its progress text with the SSO and Facebook sign-in requests.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.model.ClientInfo;
import com.tordaria.ingosdk.android.http.json.request.base.WebApiRequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class AuthenticateCustomerRequest extends WebApiRequestContainingGeoLocation {

    public String emailAddress;
    public String password;
    public ClientInfo clientInfo;

    @Override
    public String getMethodName() {
        return "AuthenticateCustomer";
    }


    /**
     * CustomerResponse is also the reply type of GetCustomerProfileRequest, so both calls yield
     * the same response shape.
     */
    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return CustomerResponse.class;
    }


    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_authenticate_customer);
    }
}
