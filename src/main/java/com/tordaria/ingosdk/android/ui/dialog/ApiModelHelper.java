/*
 * Wraps the NotificationChannel and KeyGenParameterSpec.Builder constructors in static factories
 * that pass their arguments straight through.
 */
package com.tordaria.ingosdk.android.ui.dialog;

import android.app.NotificationChannel;
import android.security.keystore.KeyGenParameterSpec;

public final class ApiModelHelper {
    public static void placeholder() {
    }

    /**
     * The channel is only built here and is not registered with any NotificationManager.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }
}
