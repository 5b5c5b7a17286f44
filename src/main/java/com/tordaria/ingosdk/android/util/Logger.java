package com.tordaria.ingosdk.android.util;

import android.util.Log;

/**
 * Writes to android.util.Log under the simple name of the class that owns the logger. One level,
 * set from the logging_level config value (VERBOSE, DEBUG, INFO, WARN, ERROR or ASSERT), applies to
 * every logger; messages below it are dropped. Until the level is set, it is DEBUG.
 */
public final class Logger {

	private static volatile int loggingLevel = Log.DEBUG;

	private final String tag;

	public Logger(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	/**
	 * Sets the level by name, ignoring case. A null or unknown name leaves the level as it is.
	 */
	public static void initializeLoggingLevel(String level) {
		if (level == null) {
			return;
		}
		String name = level.trim().toUpperCase(java.util.Locale.US);
		if ("VERBOSE".equals(name)) {
			loggingLevel = Log.VERBOSE;
		} else if ("DEBUG".equals(name)) {
			loggingLevel = Log.DEBUG;
		} else if ("INFO".equals(name)) {
			loggingLevel = Log.INFO;
		} else if ("WARN".equals(name)) {
			loggingLevel = Log.WARN;
		} else if ("ERROR".equals(name)) {
			loggingLevel = Log.ERROR;
		} else if ("ASSERT".equals(name)) {
			loggingLevel = Log.ASSERT;
		}
	}

	public static boolean isDebugEnabled() {
		return loggingLevel <= Log.DEBUG;
	}

	public void debug(String message) {
		if (loggingLevel <= Log.DEBUG) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public void info(String message) {
		if (loggingLevel <= Log.INFO) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public void warn(String message) {
		if (loggingLevel <= Log.WARN) {
			Log.w(tag, String.valueOf(message));
		}
	}

	public void warn(String message, Throwable throwable) {
		if (loggingLevel <= Log.WARN) {
			Log.w(tag, String.valueOf(message), throwable);
		}
	}

	public void error(String message) {
		if (loggingLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(message));
		}
	}

	public void error(String message, Throwable throwable) {
		if (loggingLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(message), throwable);
		}
	}
}
