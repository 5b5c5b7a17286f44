/*
 * Holds one customer account as the server sends it, with card art, holder, issuer, type, address,
 * location, funding fee and load bounds; getClone gives a shallow copy.
 */
package com.tordaria.ingosdk.android.http.json.model;

import android.util.Log;

import java.io.Serializable;

/**
 * A representation of an account
 */
public class Account implements Serializable, Cloneable {

	public String accountArtHashId;
	public String accountHolderName;

	public String accountId;
	public int accountIssuer;

	public String accountNickname;
	public String accountNumber;

	public int accountType;
	public Address address;

	public AccountSpecificProperties accountSpecificProperties;

	public String customerId;

	public volatile String disclaimerText;
	public int fundingFee;
    public int minLoadableAmount;
    public int maxLoadableAmount;
    
    public boolean isFundingFeeWaived;

	public boolean isSelected;

	public GeoLocation geoLocation;

	public boolean supportsBillPay = false;

	/**
	 * Nested objects start non-null, with the location at 0.0, 0.0, so callers can read their
	 * fields without a null check.
	 */
	public Account() {
		address = new Address();
		geoLocation = new GeoLocation(0.0, 0.0);

		accountSpecificProperties = new AccountSpecificProperties();
	}
	
	/**
	 * Object.clone copies fields one level deep, so the clone shares address, geoLocation and
	 * accountSpecificProperties with the original; if cloning fails it logs and returns null.
	 */
	public Account getClone() {
		try {
			return (Account) super.clone();
		} catch (Exception e) {
			Log.e("ERROR", "Error Cloning Object");
		}
		
		return null;
	}

}
