/*
 * Response type for one legal document, giving its id, title and content text. It also declares
 * Serializable directly.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.io.Serializable;

public class CustomerLegalDocumentResponse extends MobileStatusResponse implements Serializable {
    public String legalDocumentId;
    public String title;
    public String staticContent;
}
