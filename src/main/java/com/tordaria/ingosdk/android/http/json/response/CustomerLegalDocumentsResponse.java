/*
 * Response type listing legal document summaries with acceptance state, id, title and acceptance
 * period.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.io.Serializable;
import java.util.List;

public class CustomerLegalDocumentsResponse extends MobileStatusResponse {
    public List<LegalDocument> customerLegalDocumentSummaries;

    /**
     * A non-static inner class, so each instance needs an enclosing response instance.
     */
    public class LegalDocument implements Serializable {
        public boolean isAccepted;
        public String legalDocumentId;
        public String title;
        public long acceptancePeriod;
    }
}
