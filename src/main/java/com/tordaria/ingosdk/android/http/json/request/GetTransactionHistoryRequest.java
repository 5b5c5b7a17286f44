/*
 * Fetches one page of a card's transaction history under "GetTransactionHistory", expects a
 * TransactionSearchResponse and shows a localized progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class GetTransactionHistoryRequest extends BaseRequest {

	public String cardId;
	/**
	 * Sent together with pageSize; its value comes entirely from the caller.
	 */
	public String pagingTransactionReferenceNumber;
	/**
	 * An int that stays 0 unless set, and this class applies no minimum or maximum to it.
	 */
	public int pageSize;
	public String transactionId;

	@Override
	public String getMethodName() {
		return "GetTransactionHistory";
	}

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return TransactionSearchResponse.class;
    }

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_fetching_transaction_history);
    }
}
