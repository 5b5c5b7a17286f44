/*
 * Request object that carries a customer's name, address and phone numbers for the
 * UPDATE_CUSTOMER_PROFILE operation. It supplies its own progress text and keeps BaseRequest's
 * plain MobileStatusResponse as its response class. Any field left unset stays null.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class UpdateCustomerProfileRequest extends BaseRequest {

    public String firstName;
    public String middleInitial;
    public String lastName;
    public String suffix;
    public String title;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String zip;
    public String mobileNumber;
    public String homeNumber;

    @Override
    public String getMethodName() {
        return UPDATE_CUSTOMER_PROFILE;
    }

    @Override
    public String getProgressMessage(Context context) {
        return context.getString(R.string.json_request_update_customer_profile);
    }
}
