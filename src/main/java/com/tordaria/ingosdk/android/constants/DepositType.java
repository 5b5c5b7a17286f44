/*
 * Integer codes for the two deposit speeds: money in minutes (1) and money in days (2).
 */
package com.tordaria.ingosdk.android.constants;

public class DepositType {
	public static final int MONEY_IN_MINUTES = 1;
	public static final int MONEY_IN_DAYS = 2;
}
