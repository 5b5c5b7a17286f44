package com.tordaria.ingosdk.android.manager;

import android.content.Context;

/**
 * Builds the Welrovex device black box, sent as the WelrovexBlackBox header on every server call.
 * Supplied by the host app.
 */
public interface WelrovexHelper {

	String generateWelrovexBlackbox(Context context);
}
