/*
 * Response type carrying partner details, a session token and a list of key–value application
 * properties, all in addition to the inherited status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.model.Partner;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class ApplicationInitializationResponse extends MobileStatusResponse {
    public Partner partner;
    public String sessionToken;
    public List<KeyValuePair> applicationProperties;
}
