/*
 * Response type giving a numeric KYC status code and a verification message.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class KycVerifyResponse extends MobileStatusResponse {
	public int kycStatus;
	public String verificationMessage;
}
