/*
 * Processes a transaction for a card under "ProcessTransaction", shows a localized progress text
 * and names ProcessingStatusResponse2 as its reply type.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ProcessingStatusResponse2;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class ProcessTransactionRequest extends BaseRequest {

	public String cardId;
	public String transactionId;
	/**
	 * A plain int code; this class defines no allowed values for it.
	 */
	public int transactionType;
	public long additionalFee;
	/**
	 * Stored as given and sent with the other fields, with no check here.
	 */
	public String callBackIdentifier;

	@Override
	public String getMethodName() {
		return "ProcessTransaction";
	}

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_process_transaction);
    }

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return ProcessingStatusResponse2.class;
    }


}
