/*
 * Request that wraps a single KycDocument and names its operation UPLOAD_KYC_DOCUMENT. It shows
 * its own progress string and inherits the plain MobileStatusResponse response class from
 * BaseRequest.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.model.KycDocument;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class UploadKYCDocumentRequest extends BaseRequest {

    public KycDocument kycDocument;

    @Override
    public String getMethodName() {
        return UPLOAD_KYC_DOCUMENT;
    }

    @Override
    public String getProgressMessage(Context context) {
        return context.getString(R.string.json_request_upload_kyc_document);
    }
}
