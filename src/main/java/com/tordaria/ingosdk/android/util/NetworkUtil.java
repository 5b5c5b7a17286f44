package com.tordaria.ingosdk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

	private NetworkUtil() {/* Utility Class Has No Constructor */}

	/**
	 * @return true when the device has an active, connected network. Callers pass the activity of a
	 * task callback, which is null once the activity is gone; with no context nothing can be
	 * checked and true is returned, so the request itself finds out.
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return true;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
