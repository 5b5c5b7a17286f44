/*
 * Integer codes for entity kinds: UNKNOWN at 0, then customer and transaction.
 */
package com.tordaria.ingosdk.android.constants;

public class EntityType {
	public static final int UNKNOWN = 0;
	public static final int CUSTOMER = 1;
	public static final int TRANSACTION = 2;
}
