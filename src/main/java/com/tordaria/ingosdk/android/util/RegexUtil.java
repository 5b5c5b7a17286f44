package com.tordaria.ingosdk.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {

	private RegexUtil() {/* Utility Class Has No Constructor */}

	/**
	 * @return the text of the given group of the first match of the regular expression in the
	 * input, or null when there is no match
	 */
	public static String findValue(String input, String regex, int group) {
		Matcher matcher = Pattern.compile(regex).matcher(input);
		return matcher.find() ? matcher.group(group) : null;
	}
}
