/*
 * Registers customer information, the Customer model plus a referrer code, under
 * "RegisterCustomerInformation", with geolocation from its base class. It has the same fields as
 * EnrollCustomerRequest but uses a different call name and names EnrollmentStatusResponse as its
 * reply type.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.EnrollmentStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.io.Serializable;

public final class RegisterCustomerInformationRequest extends RequestContainingGeoLocation implements Serializable {
	/**
	 * Pins the version of the Serializable form declared on this class.
	 */
	private static final long serialVersionUID = -505629844064787390L;

    public Customer customer;
    public String referrerCode;

	@Override
	public String getMethodName() {
		return "RegisterCustomerInformation";
	}

	@Override
	public Class< ? extends MobileStatusResponse> getResponseClass() {
		return EnrollmentStatusResponse.class;
	}
}
