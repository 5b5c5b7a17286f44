package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Registers the device token for push notifications.
 */
public final class SubscribeNotificationsRequest extends BaseRequest {

	public String deviceToken;

	@Override
	public String getMethodName() {
		return SUBSCRIBE_NOTIFICATIONS;
	}
}
