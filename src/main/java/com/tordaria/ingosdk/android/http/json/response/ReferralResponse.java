/*
 * Response type whose only added field is a url string.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class ReferralResponse extends MobileStatusResponse {
	public String url;
}
