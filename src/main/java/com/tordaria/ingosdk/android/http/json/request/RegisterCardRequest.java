/*
 * Registers a card with its number, name, expiry, nickname and billing address under
 * "RegisterCard". It carries geolocation through its base class, expects a MobileCardResponse and
 * shares its progress text with the account requests.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public final class RegisterCardRequest extends RequestContainingGeoLocation {
	/**
	 * Pins the Java serialization version; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 8118922477530108688L;

	public String cardNumber;
	public String nameOnCard;
	/**
	 * Month and year travel as one string; this class does not enforce any format.
	 */
	public String expirationMonthYear;
	public String cardNickname;
	public String addressLine1;
	public String addressLine2;
	public String city;
	public String state;
	public String zip;

	@Override
	public String getMethodName() {
		return "RegisterCard";
	}

    @Override
	public String getProgressMessage(Context appContext) {
		return appContext.getString(R.string.json_request_register_account);
	}

	@Override
	public Class< ? extends MobileStatusResponse> getResponseClass() {
		return MobileCardResponse.class;
	}

}
