package com.tordaria.ingosdk.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordaria.ingosdk.android.http.json.response.CancelReasonsResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SDK's stored preferences, in the SharedPreferences file "ingo_sdk_prefs".
 *
 * The server's application properties (Application/Initialize and GetApplicationProperties) are
 * stored through set(key, value) under their own keys. The getters read these keys:
 * <ul>
 * <li>DelayTimeInDays: days until the funds of a check approved "in days" arrive</li>
 * <li>ScreenTitle: the title the SDK screens show instead of their own; when absent each screen
 * keeps its own title</li>
 * <li>IsMitekEnabled: "true" to take check pictures with the MiSnap camera</li>
 * <li>A2iALicense: the A2iA licence</li>
 * <li>MinMemoryForA2ia: free memory in bytes that A2iA auto capture needs (default "0")</li>
 * <li>IsA2iaAutoCaptureEnabled: "true" to allow A2iA auto capture (default "false")</li>
 * <li>CancelTransactionBeforeCheckReasons, CancelOnFeesReasons, CancelOnFrankingReasons: the
 * reasons offered when a transaction is cancelled before the check pictures, on the fees screen
 * and on the franking screen, as a JSON array of strings (e.g. ["I changed my mind"])</li>
 * </ul>
 * The SDK itself keeps has_rated_app (boolean) and received_push_count (int).
 */
public final class AppPrefs {

	private static final String PREFS_NAME = "ingo_sdk_prefs";

	private static final String DELAY_TIME_IN_DAYS = "DelayTimeInDays";
	private static final String SCREEN_TITLE = "ScreenTitle";
	private static final String IS_MITEK_ENABLED = "IsMitekEnabled";
	private static final String A2IA_LICENSE = "A2iALicense";
	private static final String MIN_MEMORY_FOR_A2IA = "MinMemoryForA2ia";
	private static final String IS_A2IA_AUTO_CAPTURE_ENABLED = "IsA2iaAutoCaptureEnabled";
	private static final String CANCEL_BEFORE_CHECK_REASONS = "CancelTransactionBeforeCheckReasons";
	private static final String CANCEL_ON_FEES_REASONS = "CancelOnFeesReasons";
	private static final String CANCEL_ON_FRANKING_REASONS = "CancelOnFrankingReasons";
	private static final String HAS_RATED_APP = "has_rated_app";
	private static final String RECEIVED_PUSH_COUNT = "received_push_count";

	private static AppPrefs instance;

	private final SharedPreferences preferences;

	private AppPrefs(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Called by IngoSdkManager.initIngoSdk.
	 */
	public static void setInstance(Context context) {
		instance = new AppPrefs(context.getApplicationContext());
	}

	/**
	 * @return the preferences, or null before setInstance has run
	 */
	public static AppPrefs getInstance() {
		return instance;
	}

	/**
	 * Stores one application property under its own key.
	 */
	public void set(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getDelayTimeInDays() {
		return preferences.getString(DELAY_TIME_IN_DAYS, null);
	}

	/**
	 * @return the title for the SDK screens, the same for every screen, or null when none is set
	 */
	public String getScreenTitle(Context context) {
		return preferences.getString(SCREEN_TITLE, null);
	}

	public String getIsMitekEnabled() {
		return preferences.getString(IS_MITEK_ENABLED, null);
	}

	public String getA2iALicense() {
		return preferences.getString(A2IA_LICENSE, null);
	}

	public String getMinMemoryForA2ia() {
		return preferences.getString(MIN_MEMORY_FOR_A2IA, "0");
	}

	public String getIsA2iaAutoCaptureEnabled() {
		return preferences.getString(IS_A2IA_AUTO_CAPTURE_ENABLED, "false");
	}

	public CancelReasonsResponse getCancelTransactionBeforeCheckReasons() {
		return getCancelReasons(CANCEL_BEFORE_CHECK_REASONS);
	}

	public CancelReasonsResponse getCancelOnFeesReasons() {
		return getCancelReasons(CANCEL_ON_FEES_REASONS);
	}

	public CancelReasonsResponse getCancelOnFrankingReasons() {
		return getCancelReasons(CANCEL_ON_FRANKING_REASONS);
	}

	/**
	 * @return the reasons of the JSON array stored under the key, read with the SDK's
	 * JsonDeserializer; an empty list when the key is absent
	 */
	private CancelReasonsResponse getCancelReasons(String key) {
		CancelReasonsResponse response = new CancelReasonsResponse();
		response.cancelReasons = new ArrayList<String>();
		String value = preferences.getString(key, null);
		if (value != null) {
			String[] reasons = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class).deserializeJsonIntoType(value, String[].class);
			if (reasons != null) {
				response.cancelReasons.addAll(Arrays.asList(reasons));
			}
		}
		return response;
	}

	public boolean hasRatedApp() {
		return preferences.getBoolean(HAS_RATED_APP, false);
	}

	public void setHasRatedApp(boolean hasRatedApp) {
		preferences.edit().putBoolean(HAS_RATED_APP, hasRatedApp).apply();
	}

	public int getReceivedPushCount() {
		return preferences.getInt(RECEIVED_PUSH_COUNT, 0);
	}

	public void setReceivedPushCount(int receivedPushCount) {
		preferences.edit().putInt(RECEIVED_PUSH_COUNT, receivedPushCount).apply();
	}
}
