package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of an address where each field is a String
 */
@SuppressWarnings("serial")
public class Address implements Serializable {
	public String addressLine1;

	public String addressLine2;

	public String city;

	public String state;

	public String zipCode;
}
