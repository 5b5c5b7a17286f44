/*
 * Submits a base64-encoded image of a franked check for a transaction under "SubmitFrankedCheck",
 * and shows a localized progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class SubmitFrankedCheckRequest extends BaseRequest {

	public String base64FrankedCheckImage;
	public String transactionId;


	@Override
	public String getMethodName() {
		return "SubmitFrankedCheck";
	}

	@Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_submit_franked_check);
	}
}
