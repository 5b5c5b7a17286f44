/*
 * Response type that wraps a single AppInfo object alongside the inherited status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.AppInfo;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class AppInfoResponse extends MobileStatusResponse {
	public AppInfo appInfo;
}
