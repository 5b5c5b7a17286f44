/*
 * Request carrying an amount and a transaction attempt id for the ValidateImages operation. Unlike
 * the base default, it declares ValidateImagesResponse as its response class.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ValidateImagesResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class ValidateImagesRequest extends BaseRequest {

    public long   amount;
    public String transactionAttemptId;
    
    @Override
    public String getMethodName() {
        return VALIDATE_IMAGES;
    }

    @Override
    public String getProgressMessage(Context context) {
        return context.getString(R.string.json_request_validate_images);
    }

    /**
     * Overriding this lets callers read the typed reply, with ocrAmount and isValid, instead of
     * the bare status type.
     */
    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
        return ValidateImagesResponse.class;
    }
}
