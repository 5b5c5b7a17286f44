/*
 * Transaction request that carries destinations, amount, status and deposit type, with geolocation
 * from its base class. Its reply type is fixed per instance by the constructor, and it gives no
 * call name.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.request.base.WebApiRequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class TransactionRequest extends WebApiRequestContainingGeoLocation {

	public List<TransactionFundingDestination> fundingDestinations;
	public long userEnteredAmount;
	public String transactionId;
	public int transactionStatus;
	public int depositType;

    /**
     * Transient, so it is left out of the serialized request.
     */
    private transient Class clazz;

	
    public TransactionRequest(Class clazz) {
        this.clazz = clazz;
    }

	@Override
	public String getMethodName() {
		return null;
	}
	
	/**
	 * For example, new TransactionRequest(null) reports MobileStatusResponse.class, while a
	 * non-null class is returned after an unchecked cast.
	 */
	@Override
	public Class< ? extends MobileStatusResponse> getResponseClass() {
        return (Class< ? extends MobileStatusResponse>) (clazz == null ? MobileStatusResponse.class : clazz);
    }
}
