/*
 * Lists registered cards with no parameters under "GetRegisteredCards" and expects a
 * MobileCardResponse, the same reply type RegisterCardRequest uses. It shows a localized progress
 * text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class GetRegisteredCardsRequest extends BaseRequest {

	@Override
	public String getMethodName() {
		return "GetRegisteredCards";
	}

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return MobileCardResponse.class;
    }

    /**
     * Resolved through the app Context, so the text follows the device locale.
     */
    @Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_get_registered_accounts);
	}

}
