/*
 * Final, Serializable response type describing one transaction. It holds the transaction ids and
 * creation time as text, with amount, deposit type and status as integer codes plus a status
 * message. It also carries the funding destinations, the funding source and the location.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.FundingSource;
import com.tordaria.ingosdk.android.http.json.model.GeoLocation;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.io.Serializable;
import java.util.List;

public final class TransactionResponse extends MobileStatusResponse implements Serializable {

    public String                           transactionId;
    public String                           transactionAttemptId;
    public String 							createdOn;
    /**
     * Held as an int, unlike the long amounts in ValidateImagesRequest and PromoResponse, so it
     * can't hold values above Integer.MAX_VALUE.
     */
    public int                              userEnteredAmount;
    public int								depositType;
    public int                           	transactionStatus;
    public String 							transactionStatusMessage;
    public List<TransactionFundingDestination> fundingDestinations;
    public FundingSource                       fundingSource;
    public GeoLocation                      geoLocation;
}
