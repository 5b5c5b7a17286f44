/*
 * Response type for persisting a transaction or promo code. No caller reads more than the status
 * fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class PersistStatusResponse extends MobileStatusResponse {
}
