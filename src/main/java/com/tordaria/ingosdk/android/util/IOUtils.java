package com.tordaria.ingosdk.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

	private static final Logger logger = new Logger(IOUtils.class);

	private IOUtils() {/* Utility Class Has No Constructor */}

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 *
	 * @return the text, or "" for a null stream (a connection with no error body has none)
	 */
	public static String extractStringFromInputStream(InputStream stream) throws IOException {
		if (stream == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = stream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Closes the closeable if it is not null; a failure to close is only logged.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.warn("Could not close " + closeable, e);
			}
		}
	}
}
