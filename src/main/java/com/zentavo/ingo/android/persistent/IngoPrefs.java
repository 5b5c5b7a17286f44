package com.zentavo.ingo.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The app's stored preferences, in the SharedPreferences file "ingo_prefs". The Application gives
 * it its context through init(Context) before any other call.
 */
public final class IngoPrefs {

	private static final String PREFS_NAME = "ingo_prefs";

	private static final String DEVICE_TOKEN = "device_token";
	private static final String DEVICE_TOKEN_CREATION_TIME = "device_token_creation_time";
	private static final String APP_VERSION_FOR_GCM_REGISTRATION = "app_version_for_gcm_registration";
	private static final String AUTO_CAPTURE_SETTING = "auto_capture_setting";
	private static final String FLASH_SETTING = "flash_setting";
	private static final String BIO_EMAIL_FINGERPRINT = "bio_email_fingerprint";
	private static final String ENCRYPTED_PASSWORD = "encrypted_password";
	private static final String LAST_EMAIL_USED = "last_email_used";
	private static final String REMEMBER_ME_CHECKED = "remember_me_checked";
	private static final String USING_BIOMETRICS = "using_biometrics";
	private static final String SHOWN_FINGERPRINT_FEATURE = "shown_fingerprint_feature";
	private static final String HAS_SEEN_MONEYGRAM_FEATURE = "has_seen_moneygram_feature";

	private static SharedPreferences preferences;

	private IngoPrefs() {
		// do not instantiate
	}

	public static void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the push notification device token set through setDeviceToken, or null
	 */
	public static String getGCMRegistration() {
		return preferences.getString(DEVICE_TOKEN, null);
	}

	public static void setDeviceToken(String deviceToken) {
		preferences.edit().putString(DEVICE_TOKEN, deviceToken).apply();
	}

	/**
	 * @return when the device token was stored, in milliseconds since the epoch; 0 when never
	 */
	public static long getDeviceTokenCreationTime() {
		return preferences.getLong(DEVICE_TOKEN_CREATION_TIME, 0L);
	}

	public static void setDeviceTokenCreationTime(long creationTime) {
		preferences.edit().putLong(DEVICE_TOKEN_CREATION_TIME, creationTime).apply();
	}

	/**
	 * @return the app version code the device token was stored for; Integer.MIN_VALUE when never
	 */
	public static int getAppVersionForGCMRegistration() {
		return preferences.getInt(APP_VERSION_FOR_GCM_REGISTRATION, Integer.MIN_VALUE);
	}

	public static void setAppVersionForGCMRegistration(int appVersion) {
		preferences.edit().putInt(APP_VERSION_FOR_GCM_REGISTRATION, appVersion).apply();
	}

	/**
	 * @return the ordinal of the camera's capture mode; -1 when never set
	 */
	public static int getAutoCaptureSetting() {
		return preferences.getInt(AUTO_CAPTURE_SETTING, -1);
	}

	public static void setAutoCaptureSetting(int autoCaptureSetting) {
		preferences.edit().putInt(AUTO_CAPTURE_SETTING, autoCaptureSetting).apply();
	}

	/**
	 * @return the ordinal of the camera's flash mode; -1 when never set
	 */
	public static int getFlashSetting() {
		return preferences.getInt(FLASH_SETTING, -1);
	}

	public static void setFlashSetting(int flashSetting) {
		preferences.edit().putInt(FLASH_SETTING, flashSetting).apply();
	}

	/**
	 * @return the email whose password is stored for biometric login, or null
	 */
	public static String getBioEmailFingerprint() {
		return preferences.getString(BIO_EMAIL_FINGERPRINT, null);
	}

	public static void setBioEmailFingerprint(String email) {
		preferences.edit().putString(BIO_EMAIL_FINGERPRINT, email).apply();
	}

	/**
	 * @return the bytes given to storeEncryptedPassword; an empty array when none were stored
	 */
	public static byte[] getEncryptedPassword() {
		String stored = preferences.getString(ENCRYPTED_PASSWORD, null);
		return stored == null ? new byte[0] : Base64.decode(stored, Base64.NO_WRAP);
	}

	/**
	 * Stores the bytes as they are given (kept as Base64 text); an empty array clears them.
	 */
	public static void storeEncryptedPassword(byte[] encryptedPassword) {
		preferences.edit().putString(ENCRYPTED_PASSWORD, Base64.encodeToString(encryptedPassword, Base64.NO_WRAP)).apply();
	}

	public static String getLastEmailUsed() {
		return preferences.getString(LAST_EMAIL_USED, null);
	}

	public static void setLastEmailUsed(String email) {
		preferences.edit().putString(LAST_EMAIL_USED, email).apply();
	}

	public static boolean isRememberMeChecked() {
		return preferences.getBoolean(REMEMBER_ME_CHECKED, false);
	}

	public static void setRememberMeChecked(boolean rememberMeChecked) {
		preferences.edit().putBoolean(REMEMBER_ME_CHECKED, rememberMeChecked).apply();
	}

	public static boolean isUsingBiometrics() {
		return preferences.getBoolean(USING_BIOMETRICS, false);
	}

	public static void setIsUsingBiometrics(boolean usingBiometrics) {
		preferences.edit().putBoolean(USING_BIOMETRICS, usingBiometrics).apply();
	}

	public static boolean hasShownFingerprintFeature() {
		return preferences.getBoolean(SHOWN_FINGERPRINT_FEATURE, false);
	}

	public static void setShownFingerprintFeature(boolean shownFingerprintFeature) {
		preferences.edit().putBoolean(SHOWN_FINGERPRINT_FEATURE, shownFingerprintFeature).apply();
	}

	public static void setHasSeenMoneygramFeature(boolean hasSeenMoneygramFeature) {
		preferences.edit().putBoolean(HAS_SEEN_MONEYGRAM_FEATURE, hasSeenMoneygramFeature).apply();
	}
}
