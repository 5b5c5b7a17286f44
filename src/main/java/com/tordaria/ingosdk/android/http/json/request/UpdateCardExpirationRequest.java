package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Changes the expiry of a registered card; expirationMonthYear is "MMYY".
 */
public final class UpdateCardExpirationRequest extends BaseRequest {

	public String cardId;
	public String expirationMonthYear;

	@Override
	public String getMethodName() {
		return UPDATE_CARD_EXPIRATION;
	}
}
