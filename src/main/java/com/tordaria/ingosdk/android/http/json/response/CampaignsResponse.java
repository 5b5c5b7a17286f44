/*
 * Response type holding a list of Campaign entries beside the inherited status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Campaign;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class CampaignsResponse extends MobileStatusResponse {
    public List<Campaign> campaigns;
}
