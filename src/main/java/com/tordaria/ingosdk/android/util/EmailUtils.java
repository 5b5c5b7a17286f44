package com.tordaria.ingosdk.android.util;

import android.util.Patterns;

public final class EmailUtils {

	private EmailUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return true when the address is not null and has the form of an email address
	 */
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
