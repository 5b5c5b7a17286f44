/*
 * Response type returning a state name and its state code.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class AddressInfoResponse extends MobileStatusResponse {

    public String state;
    public String stateCode;
}
