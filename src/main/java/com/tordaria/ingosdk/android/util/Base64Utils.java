/*
 * Decodes a Base64 string into a Bitmap through BitmapFactory; returns null when the decode step
 * throws IOException or when the bytes are not an image BitmapFactory can read.
 */
package com.tordaria.ingosdk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public final class Base64Utils {

	private Base64Utils() {/*Utility Class Has No Constructor*/	}
	
	public static Bitmap stringToImage(String input) {
		try {
			byte[] decoded = Base64.decode(input);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0,
					decoded.length);
			if (bitmap != null) {
				bitmap.describeContents();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
