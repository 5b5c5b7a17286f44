package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Records that the customer accepted the privacy policy with the given id and version.
 */
public final class AcceptPrivacyPolicyRequest extends BaseRequest {

	public String privacyPolicyId;
	public String version;

	@Override
	public String getMethodName() {
		return ACCEPT_PRIVACY_POLICY;
	}
}
