package com.tordaria.ingosdk.android.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a card expiration year field to at most two digits (the "YY" of MM/YY).
 */
public class InputFilterCreditCardExpirationYearTwoDigits implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.matches("[0-9]{0,2}")) {
			return null;
		}
		return "";
	}
}
