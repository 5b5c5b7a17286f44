/*
 * Request with no call name whose reply type is chosen per instance: the no-argument constructor
 * uses MobileStatusResponse, and the other constructor takes any subtype.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class GenericRestRequest extends BaseRequest {

    /**
     * Transient, so it stays out of the serialized request.
     */
    transient Class responseClass;

    public GenericRestRequest() {
        this.responseClass = MobileStatusResponse.class;
    }

    /**
     * A null argument is stored and later returned as is, with no fallback.
     */
    public GenericRestRequest(Class<? extends MobileStatusResponse> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
        return responseClass;
    }

    @Override
    public String getMethodName() {
        return null;
    }
}
