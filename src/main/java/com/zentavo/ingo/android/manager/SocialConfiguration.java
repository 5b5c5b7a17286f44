/*
 * getInstance builds the only instance on its first call, and later calls return it with the
 * properties loaded from the raw resource at that time.
 */
package com.zentavo.ingo.android.manager;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's social network settings, read once from res/raw/social_config (java.util.Properties
 * format, like the other raw configuration files).
 */
public final class SocialConfiguration {

	private static final Logger logger = new Logger(SocialConfiguration.class);

	private static SocialConfiguration instance;

	private final Properties properties = new Properties();

	private SocialConfiguration(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.social_config)) {
			properties.load(in);
		} catch (IOException e) {
			// Properties keeps what loaded before the failure, possibly nothing; no exception
			// reaches the caller.
			logger.error("Could not read social_config", e);
		}
	}

	public static synchronized SocialConfiguration getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that no Activity outlives its screen through this
			// static field.
			instance = new SocialConfiguration(context.getApplicationContext());
		}
		return instance;
	}
}
