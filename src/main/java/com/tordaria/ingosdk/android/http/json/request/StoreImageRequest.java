/*
 * Uploads one base64-encoded image under "StoreImage", with int type and side codes, a colour flag
 * and the id of a transaction attempt, and shows a localized progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class StoreImageRequest extends BaseRequest {

	public int imageType;
	public int imageSide;
	public boolean isColor;
	public String transactionAttemptId;
	public String base64EncodedImage;


	@Override
	public String getMethodName() {
		return "StoreImage";
	}

	@Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_store_image);
	}
}
