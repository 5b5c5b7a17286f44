package com.tordaria.ingosdk.android.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one object of each SDK service (build configs, user session, JSON serializer and
 * deserializer, helpers, async task utilities), keyed by the type it was stored under.
 * IngoSdkManager.initIngoSdk fills it; the SDK and the app read from it. Stores and reads may come
 * from background threads, so both are synchronized.
 */
public final class InstanceManager {

	private static final InstanceManager instance = new InstanceManager();

	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	private InstanceManager() {/* Single instance, see getInstance */}

	public static InstanceManager getInstance() {
		return instance;
	}

	/**
	 * Stores the object under the given type, replacing any object stored under it before.
	 */
	public synchronized <T> void storeInstance(Class<T> type, T object) {
		instances.put(type, object);
	}

	/**
	 * @return the object stored under the given type, or null when none was stored
	 */
	public synchronized <T> T retrieveInstance(Class<T> type) {
		return type.cast(instances.get(type));
	}

	public static IngoBuildConfigs getBuildConfigs() {
		return getInstance().retrieveInstance(IngoBuildConfigs.class);
	}

	public static UserSession getUserSession() {
		return getInstance().retrieveInstance(UserSession.class);
	}

	public static GoogleAnalyticsHelper getGoogleAnalyticsHelper() {
		return getInstance().retrieveInstance(GoogleAnalyticsHelper.class);
	}
}
