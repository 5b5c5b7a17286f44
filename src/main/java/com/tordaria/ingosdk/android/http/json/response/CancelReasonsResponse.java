/*
 * The reasons offered to the customer when cancelling a transaction at one place in the flow.
 * Built by AppPrefs from the application properties rather than read from a call.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class CancelReasonsResponse extends MobileStatusResponse {
	public List<String> cancelReasons;
}
