/*
 * A place funds can be sent, with display name, issuer, type, fee and waiver, bill pay support and
 * amount bounds in cents.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of an available funding destination.
 */
@SuppressWarnings("serial")
public class AvailableFundingDestination implements Serializable {

    public String accountId = "";

	public String displayName;

    public int accountIssuer;

    public int fundingDestinationType;

    public int feeAmountInCents;

    public boolean isFeeWaived;

    public boolean supportsBillPay;

    public int maxAmountInCents;
    public int minAmountInCents;
}
