/*
 * Response type reporting a maintenance flag, a maintenance message and disclaimer text. Its
 * fields keep their capitalized names.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class IngoServiceInfoResponse extends MobileStatusResponse {
	public boolean DownForMaintenance;
	public String MaintenanceMessage;
	public String BankDisclaimer;
}
