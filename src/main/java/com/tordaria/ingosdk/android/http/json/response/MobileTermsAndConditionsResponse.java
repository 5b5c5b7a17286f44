/*
 * Response type holding the current terms and conditions as HTML, with the id and version that
 * are sent back on acceptance.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class MobileTermsAndConditionsResponse extends MobileStatusResponse {
	public String termsAndConditionsId;
	public String version;
	public String termsAndConditions;
}
