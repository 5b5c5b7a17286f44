/*
 * Response type whose only added field is one text value (HTML content, a URL or a code,
 * depending on the call).
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class StringResponse extends MobileStatusResponse {
	public String value;
}
