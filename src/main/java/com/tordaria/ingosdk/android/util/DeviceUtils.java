package com.tordaria.ingosdk.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceUtils {

	private static final Logger logger = new Logger(DeviceUtils.class);

	private DeviceUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return true when the build properties are those of an Android emulator
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * @return the app's version name, or "" if the package cannot be read
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Could not read the app version", e);
			return "";
		}
	}

	/**
	 * @return the manufacturer and model of the device, e.g. "Google Pixel 7"
	 */
	public static String getModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * @return the Android release of the device, e.g. "14"
	 */
	public static String getPlatformVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return the memory available to apps on the device, in bytes
	 */
	public static long getFreeMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * @return how many more bytes this process's Java heap can still grow to hold
	 */
	public static long getFreeHeapMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}
}
