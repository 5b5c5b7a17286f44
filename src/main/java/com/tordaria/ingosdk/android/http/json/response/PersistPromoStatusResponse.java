/*
 * Response type for persisting a promo transaction. No caller reads more than the status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class PersistPromoStatusResponse extends MobileStatusResponse {
}
