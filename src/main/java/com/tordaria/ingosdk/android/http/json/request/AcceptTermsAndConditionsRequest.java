/*
 * Records acceptance of a terms-and-conditions document, given by id and version, under the call
 * name "AcceptTermsAndConditions", and supplies a localized progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class AcceptTermsAndConditionsRequest extends BaseRequest {

	public String termsAndConditionsId;
	public String version;

	@Override
	public String getMethodName() {
		return "AcceptTermsAndConditions";
	}

    /**
     * The text is looked up through the app Context, so it follows the device locale.
     */
    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_accept_terms_and_conditions);
    }
}
