/*
 * Authenticates the partner app by sending the partner connect id and token together with client
 * info under "AuthenticatePartner", and names ApplicationInitializationResponse as its reply type;
 * it does not override the progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.ClientInfo;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ApplicationInitializationResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class ApplicationInitializationRequest extends BaseRequest {

	public String partnerConnectId;
	public String partnerConnectToken;
	public ClientInfo clientInfo;

	@Override
	public String getMethodName() {
		return "AuthenticatePartner";
	}

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return ApplicationInitializationResponse.class;
    }

}
