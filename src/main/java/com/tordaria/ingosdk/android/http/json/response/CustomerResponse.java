/*
 * Response type wrapping a single CustomerWebApi object along with the inherited status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class CustomerResponse extends MobileStatusResponse {
    public CustomerWebApi customer;
}
