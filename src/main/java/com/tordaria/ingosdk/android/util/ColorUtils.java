/*
 * Converts a color code into an Android color int: null gives black, and a missing leading '#' is
 * added, so "FF0000" parses the same as "#FF0000".
 */
package com.tordaria.ingosdk.android.util;

import android.graphics.Color;

public final class ColorUtils {

	private ColorUtils() {/* Utility Class Has No Constructor */}

	public static int convertStringColorToInt(String colorCodeString) {
		if (colorCodeString == null) {
			return Color.BLACK;
		}

		if (!colorCodeString.startsWith("#")) {
			colorCodeString = "#" + colorCodeString;
		}
		return Color.parseColor(colorCodeString);
	}

}
