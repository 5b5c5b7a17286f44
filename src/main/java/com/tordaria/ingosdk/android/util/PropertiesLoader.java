package com.tordaria.ingosdk.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads a raw resource of key=value lines (java.util.Properties format), such as ingo_config and
 * the branding files.
 */
public final class PropertiesLoader {

	private static final Logger logger = new Logger(PropertiesLoader.class);

	private final Properties properties = new Properties();

	private PropertiesLoader() {/* Made by loadConfigurationProperties */}

	/**
	 * @throws android.content.res.Resources.NotFoundException when there is no raw resource with the
	 * given id (for example 0, what getIdentifier returns for a missing name)
	 */
	public static PropertiesLoader loadConfigurationProperties(Context context, int rawResourceId) {
		PropertiesLoader loader = new PropertiesLoader();
		InputStream in = context.getResources().openRawResource(rawResourceId);
		try {
			loader.properties.load(in);
		} catch (IOException e) {
			logger.error("Could not read the raw resource " + rawResourceId, e);
		} finally {
			IOUtils.safeClose(in);
		}
		return loader;
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String readStringValue(String key) {
		return properties.getProperty(key);
	}

	/**
	 * @return true only when the value is "true", ignoring case; false when absent
	 */
	public boolean readBooleanValue(String key) {
		return Boolean.parseBoolean(readStringValue(key));
	}

	/**
	 * @return the value as a double; 0 when absent, empty or not a number
	 */
	public double readDoubleValue(String key) {
		String value = readStringValue(key);
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("The value of " + key + " is not a number: " + value);
			return 0;
		}
	}

	public Enumeration<?> getPropertyNames() {
		return properties.propertyNames();
	}
}
