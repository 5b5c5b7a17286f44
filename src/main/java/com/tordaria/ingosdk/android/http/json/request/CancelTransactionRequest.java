package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Cancels the transaction. cancelLocation names the screen it was cancelled on (e.g.
 * CANCEL_ON_FEES) and cancelReason the reason the customer picked; both are null when none applies.
 */
public final class CancelTransactionRequest extends BaseRequest {

	public String transactionId;
	public String cancelLocation;
	public String cancelReason;

	@Override
	public String getMethodName() {
		return CANCEL_TRANSACTION;
	}
}
