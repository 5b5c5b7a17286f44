/*
 * Fetches about information with no parameters under "GetAboutInfo" and names GetAboutInfoResponse
 * as its reply type; it does not override the progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.GetAboutInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class GetAboutInfoRequest extends BaseRequest{

    @Override
    public String getMethodName() {
        return "GetAboutInfo";
    }

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return GetAboutInfoResponse.class;
    }
}
