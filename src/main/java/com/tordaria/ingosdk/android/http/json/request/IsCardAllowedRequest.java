/*
 * Asks whether a card number is allowed and names BooleanResponse as the reply type; it supplies
 * no call name and no progress text of its own.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class IsCardAllowedRequest extends BaseRequest {

	public String cardNumber;
	
	@Override
	public String getMethodName() {
		return null;
	}
    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return BooleanResponse.class;
    }
}
