/*
 * Persists a user-entered amount with its funding source for a transaction under
 * "PersistTransactionAndGetFees". It carries geolocation through the web API base class and
 * expects a PersistStatusResponse.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.FundingSource;
import com.tordaria.ingosdk.android.http.json.request.base.WebApiRequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class TransactionAmountRequest extends WebApiRequestContainingGeoLocation {

	public FundingSource fundingSource;
	public long userEnteredAmount;
	public String transactionId;
	
	/**
	 * Creates an empty FundingSource up front, so callers can fill in its fields on a fresh
	 * request without a null check.
	 */
	public TransactionAmountRequest() {
		fundingSource = new FundingSource();
	}

	@Override
	public String getMethodName() {
		return "PersistTransactionAndGetFees";
	}

	@Override
	public Class< ? extends MobileStatusResponse> getResponseClass() {
		return PersistStatusResponse.class;
	}

}
