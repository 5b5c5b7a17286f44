/*
 * Response type holding the list of TransactionSummary entries on top of the inherited status
 * fields. The list is null if never set.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class TransactionSummaryResponse extends MobileStatusResponse {
    public List<TransactionSummary> transactionSummaries;
}
