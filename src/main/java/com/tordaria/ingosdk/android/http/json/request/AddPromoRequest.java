/*
 * Applies a promo code to a card within a given transaction under "AddPromoCode", names
 * PersistStatusResponse as its reply type and shows a localized promo progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class AddPromoRequest extends BaseRequest {

	public String cardId;
	public String promoCode;
	/**
	 * Ties the promo to an existing transaction; none of the three ids is checked here.
	 */
	public String transactionId;

	@Override
	public String getMethodName() {
		return "AddPromoCode";
	}

    /**
     * Narrows the reply type to PersistStatusResponse, the same type TransactionAmountRequest and
     * CampaignRewardsIdsRequest use.
     */
    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return PersistStatusResponse.class;
    }

    @Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_apply_promo);
	}

}
