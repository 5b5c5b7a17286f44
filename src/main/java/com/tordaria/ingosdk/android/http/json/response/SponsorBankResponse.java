/*
 * Response type whose only added field is a description string.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class SponsorBankResponse extends MobileStatusResponse {
	public String description;
}
