/*
 * Sends OCR data gathered on the client as one nested ClientOcrData object under "StoreOcrData",
 * and shows a localized progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.model.ClientOcrData;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class StoreOcrDataRequest extends BaseRequest {

	public ClientOcrData clientOcrData;

	@Override
	public String getMethodName() {
		return "StoreOcrData";
	}

	@Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_store_ocr_data);
	}
}
