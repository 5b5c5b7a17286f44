/*
 * Response type for processing a transaction: whether KYC questions are required, the decline
 * code and message if it was declined, and the processing status.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class ProcessingStatusResponse2 extends MobileStatusResponse {
	public boolean requiresKyc;
	public int declinedReasonCode;
	public String declineReasonMessage;
	public int processingStatus;
}
