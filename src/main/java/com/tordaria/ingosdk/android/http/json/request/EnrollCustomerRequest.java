/*
 * Enrolls a customer by sending the Customer model plus a referrer code under "EnrollCustomer"; it
 * carries geolocation through its base class and expects a MobileAuthResponse.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class EnrollCustomerRequest extends RequestContainingGeoLocation {

    public Customer customer;
    /**
     * Sent as given; if it is never set, it stays null.
     */
    public String referrerCode;

    @Override
    public String getMethodName() {
        return "EnrollCustomer";
    }

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return MobileAuthResponse.class;
    }
}
