/*
 * Response type for the GetTransactionHistory call. No caller reads more than the status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class TransactionSearchResponse extends MobileStatusResponse {
}
