/*
 * Defines the integer codes for account issuers and maps each code to a display name or a logo
 * drawable. Both lookups switch on the same codes, and the string constants serve as the display
 * names.
 */
package com.tordaria.ingosdk.android.constants;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zentavo.ingo.android.R;

public class AccountIssuerType {
	public static final String VISA_STRING = "Visa";
	public static final String MASTERCARD_STRING = "MasterCard";
	public static final String DISCOVER_STRING = "Discover";
	public static final String AMERICAN_EXPRESS_STRING = "American Express";
	public static final String PAYPAL_STRING = "PayPal";
	public static final String MONEYGRAM_STRING = "MoneyGram";
	public static final String AMAZON_STRING = "Amazon Gift Code";
	public static final String UNSPECIFIED_STRING = "Unspecified";
	
	/**
	 * These codes, not the strings, are what both lookups switch on; the string constants are
	 * listed in a different order, for example AMAZON_GIFT is 6 and MONEYGRAM is 7.
	 */
	public static final int UNSPECIFIED = 0;
	public static final int VISA = 1;
	public static final int MASTERCARD = 2;
	public static final int DISCOVER = 3;
	public static final int AMEX = 4;
	public static final int PAYPAL = 5;
	public static final int AMAZON_GIFT = 6;
	public static final int MONEYGRAM = 7;
	
	/**
	 * UNSPECIFIED (0), and any code outside 1 to 7, falls to the default and yields an empty
	 * string rather than UNSPECIFIED_STRING.
	 */
	public static String getAccountIssuerDisplayString(int issuer) {
		String result;
		
		switch(issuer) {
			case MASTERCARD:
				result = MASTERCARD_STRING;
				break;
			case VISA:
				result = VISA_STRING;
				break;
			case DISCOVER:
				result = DISCOVER_STRING;
				break;
			case AMEX:
				result = AMERICAN_EXPRESS_STRING;
				break;
			case PAYPAL:
				result = PAYPAL_STRING;
				break;
			case AMAZON_GIFT:
				result = AMAZON_STRING;
				break;
			case MONEYGRAM:
				result = MONEYGRAM_STRING;
				break;
			default:
				result = "";
				break;
		}
		
		return result;
	}
	
	/**
	 * Loads the logo from the context's resources; unknown codes, including UNSPECIFIED, return
	 * null, so callers must handle a missing image.
	 */
	public static Drawable getAccountIssuerDrawable(Context context, int issuer) {
		switch(issuer) {
			case AccountIssuerType.MASTERCARD:
				return context.getResources().getDrawable(R.drawable.mastercard);
			case AccountIssuerType.VISA:
				return context.getResources().getDrawable(R.drawable.visa);
			case AccountIssuerType.DISCOVER:
				return context.getResources().getDrawable(R.drawable.discover);
			case AccountIssuerType.AMEX:
				return context.getResources().getDrawable(R.drawable.amex);
			case AccountIssuerType.PAYPAL:
				return context.getResources().getDrawable(R.drawable.paypal_new);
			case AccountIssuerType.AMAZON_GIFT:
				return context.getResources().getDrawable(R.drawable.amazon_small_logo);
			case AccountIssuerType.MONEYGRAM:
				return context.getResources().getDrawable(R.drawable.moneygram);
			default:
				return null;
		}
	}
}
