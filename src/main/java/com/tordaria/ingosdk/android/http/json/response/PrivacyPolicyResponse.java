/*
 * Response type holding the current privacy policy as HTML, with the id and version that are sent
 * back on acceptance.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class PrivacyPolicyResponse extends MobileStatusResponse {
	public String privacyPolicyId;
	public String version;
	public String privacyPolicy;
}
