/*
 * Integer codes for where funds go: NOT_SET at 0, then card, PayPal and gift code.
 */
package com.tordaria.ingosdk.android.constants;

public class FundingDestinationType {
	public static final int NOT_SET = 0;
	public static final int CARD = 1;
	public static final int PAY_PAL = 2;
	public static final int GIFT_CODE = 3;
}
