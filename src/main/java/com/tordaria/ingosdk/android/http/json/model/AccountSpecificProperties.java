package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of some basic properties associated with specific account types.
 */
public class AccountSpecificProperties implements Serializable {
	
	public String cardType;
	
	public String cardProgram;
	
	public String lastFourOfCard;
	
	public String cardExpiryDate;
}
