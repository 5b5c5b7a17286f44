package com.tordaria.ingosdk.android.util;

import java.io.IOException;

/**
 * Base64 decoding with a checked failure, for Base64Utils.
 */
public final class Base64 {

	private Base64() {/* Utility Class Has No Constructor */}

	/**
	 * Decodes standard Base64 text (line breaks allowed).
	 *
	 * @throws IOException when the text is not valid Base64
	 */
	public static byte[] decode(String input) throws IOException {
		try {
			return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 input", e);
		}
	}
}
