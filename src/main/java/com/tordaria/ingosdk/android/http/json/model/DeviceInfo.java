package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of the device information such as device details and the GCM
 * device token
 * 
 */
@SuppressWarnings("serial")
public class DeviceInfo implements Serializable {

	public String deviceToken;

	public String deviceDetails;

	public String platform;

	public String platformVersion;

	/**
	 * Sets all four fields from the arguments. Note the order: the device details come last.
	 */
	public DeviceInfo(String aDeviceToken, String aPlatform, String aPlatformVersion, String aDeviceDetails) {
		deviceDetails = aDeviceDetails;
		platform = aPlatform;
		platformVersion = aPlatformVersion;
		deviceToken = aDeviceToken;
	}

}
