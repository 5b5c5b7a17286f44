package com.zentavo.ingo.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.JsonSerializer;
import com.tordaria.ingosdk.android.manager.WelrovexHelper;
import com.welrovex.mobile.android.detail.RequestEncoder;
import com.zentavo.ingo.android.manager.IngoGoogleAnalyticsHelper;
import com.zentavo.ingo.android.persistent.IngoPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's Application: boots the Ingo SDK with what the app owns (Gson for JSON, the analytics
 * helper and the Welrovex device black box) and gives {@link IngoPrefs} its context.
 */
public class IngoApplication extends Application {

	private static final String APPLICATION_ID = "com.zentavo.ingo.android";

	private static IngoApplication instance;

	private final Gson gson = new Gson();

	public static IngoApplication getInstance() {
		return instance;
	}

	public static String getApplicationId() {
		return APPLICATION_ID;
	}

	/**
	 * @return true when this is the Ingo app itself rather than a partner build, which gets the
	 * partner's branding.
	 */
	public boolean isIngoApp() {
		return APPLICATION_ID.equals(getPackageName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		IngoPrefs.init(this);

		JsonSerializer serializer = new JsonSerializer() {
			@Override
			public String serializeJsonObject(Object object) {
				return gson.toJson(object);
			}
		};
		JsonDeserializer deserializer = new JsonDeserializer() {
			@Override
			public <T> T deserializeJsonIntoType(String json, Class<T> type) {
				return gson.fromJson(json, type);
			}
		};
		WelrovexHelper welrovexHelper = new WelrovexHelper() {
			@Override
			public String generateWelrovexBlackbox(Context context) {
				Map<String, String> details = new HashMap<>();
				details.put("MODEL", Build.MODEL);
				details.put("MANUFACTURER", Build.MANUFACTURER);
				details.put("OS", Build.VERSION.RELEASE);
				details.put("SDK", String.valueOf(Build.VERSION.SDK_INT));
				details.put("LOCALE", Locale.getDefault().toString());
				details.put("TZ", TimeZone.getDefault().getID());
				details.put("PACKAGE", context.getPackageName());
				return RequestEncoder.INSTANCE.encode(details);
			}
		};
		IngoSdkManager.initIngoSdk(this, serializer, deserializer, new IngoGoogleAnalyticsHelper(), welrovexHelper, null);
	}
}
