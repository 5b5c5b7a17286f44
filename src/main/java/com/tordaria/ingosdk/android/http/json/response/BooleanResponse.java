/*
 * Response type for calls that answer yes or no. No caller reads more than the status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class BooleanResponse extends MobileStatusResponse {
}
