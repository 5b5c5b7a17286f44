package com.tordaria.ingosdk.android.http.json.model;

import android.content.Context;

import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.tordaria.ingosdk.android.util.DeviceUtils;

import java.io.Serializable;

/**
 * A representation of the information about the app such as version and device
 * related information
 * 
 */
public class ClientInfo implements Serializable {

	public DeviceInfo deviceInfo;

	public String appVersion;
	
	/**
	 * Returns null when context is null. The platform is always "Android", and the device token is
	 * the stored GCM registration, which may be empty before registration.
	 */
	public static ClientInfo create(Context context) {
		if (context == null) {
			return null;
		}
	
		ClientInfo result = new ClientInfo();
		result.appVersion = DeviceUtils.getAppVersion(context);
		// DeviceInfo takes its arguments in the order token, platform, version, details; getModel
		// supplies the details.
		result.deviceInfo = new DeviceInfo(IngoPrefs.getGCMRegistration(), "Android", DeviceUtils.getPlatformVersion(context), DeviceUtils.getModel());

		return result;
	}

}
