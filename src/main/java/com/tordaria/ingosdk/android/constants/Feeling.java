/*
 * Integer codes for a feeling value: UNKNOWN at 0, then happy and sad.
 */
package com.tordaria.ingosdk.android.constants;

public class Feeling {
	public static final int UNKNOWN = 0;
	public static final int HAPPY = 1;
	public static final int SAD = 2;
}
