package com.tordaria.ingosdk.android.util;

import android.content.Context;

import com.zentavo.ingo.android.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class StringUtils {

	private StringUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return true when the string is null or has no characters
	 */
	public static boolean isStringEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * @return the amount in dollars with grouping commas and two decimals, without a dollar sign:
	 * 123456 gives "1,234.56", -5 gives "-0.05"
	 */
	public static String getDollarAmountStringFromPennyAmount(long pennyAmount) {
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(BigDecimal.valueOf(pennyAmount, 2));
	}

	/**
	 * @return the amount in dollars for display, through the dollar_amount_format string ("$%s":
	 * 123456 gives "$1,234.56"); a negative amount goes through negative_dollar_amount_format with
	 * its absolute value
	 */
	public static String getDollarAmountDisplayStringFromPennyAmount(Context context, long pennyAmount) {
		if (pennyAmount < 0) {
			return context.getString(R.string.negative_dollar_amount_format, getDollarAmountStringFromPennyAmount(-pennyAmount));
		}
		return context.getString(R.string.dollar_amount_format, getDollarAmountStringFromPennyAmount(pennyAmount));
	}
}
