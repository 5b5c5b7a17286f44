/*
 * Response type whose only added field is the about-info text.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class GetAboutInfoResponse extends MobileStatusResponse{
	public String aboutInfo;
}
