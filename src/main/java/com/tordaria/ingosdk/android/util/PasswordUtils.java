package com.tordaria.ingosdk.android.util;

public final class PasswordUtils {

	private static final int MIN_PASSWORD_LENGTH = 8;
	private static final int MAX_PASSWORD_LENGTH = 32;

	private PasswordUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return true when the password is {@link #MIN_PASSWORD_LENGTH} to {@link #MAX_PASSWORD_LENGTH}
	 * characters long and holds at least one letter and one digit
	 */
	public static boolean isPasswordValid(String password) {
		if (password == null || password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
			return false;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isLetter(c)) {
				hasLetter = true;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			}
		}
		return hasLetter && hasDigit;
	}

}
