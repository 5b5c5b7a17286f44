/*
 * A customer's profile in flat form, with the address spread over separate fields;
 * CustomerWebApi.map converts it to and from the server shape.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of a Customer and their information
 */
public final class Customer implements Serializable {
	/**
	 * Fixed so serialized copies stay readable after compatible field changes; changing it makes
	 * earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = -3506021849896212999L;

	public boolean allowTexts;

	public int kycStatus;

	public int registrationStatus;
	
	public String addressLine1;

	public String addressLine2;

	public String city;

	public String state;

	public String countryOfOrigin;

	public String zip;

	public String customerId;

	public String dateOfBirth;

	public String email;

	public String firstName;

	public String lastName;

	public String middleInitial;

	public String suffix;

	public String title;

	public String gender;
	
	public String homeNumber;

	public String mobileNumber;

	public String password;

	public String ssn;

	public boolean hasTempPassword;
	
	public boolean passwordChangeRequired;
	
	public boolean isEmailVerified;
}
