/*
 * Persists a promo-code transaction for a card under "PersistPromoTransaction". It carries
 * geolocation through its base class and shows a localized progress text. It expects a
 * PersistPromoStatusResponse, not the PersistStatusResponse used by AddPromoRequest.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.PersistPromoStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class PersistPromoTransactionRequest extends RequestContainingGeoLocation {
	/**
	 * Pins the Java serialization version; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -6899586416694878357L;

	public String cardId;
	public String promoCode;

	@Override
	public String getMethodName() {
		return "PersistPromoTransaction";
	}

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_persist_promo_transaction);
    }

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return PersistPromoStatusResponse.class;
    }

}
