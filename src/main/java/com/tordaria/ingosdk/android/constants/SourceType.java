/*
 * Source type names; CHECK, with the value "Check", is the only one.
 */
package com.tordaria.ingosdk.android.constants;

public class SourceType {
	public static final String CHECK = "Check";	
}
