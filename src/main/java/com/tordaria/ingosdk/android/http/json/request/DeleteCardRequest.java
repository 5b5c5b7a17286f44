/*
 * Deletes one card by id through the "DeleteCard" call and supplies a localized delete progress
 * text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class DeleteCardRequest extends BaseRequest {
	
	public String cardId;

	@Override
	public String getMethodName() {
		return "DeleteCard";
	}

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_delete_card);
    }
}
