/*
 * Sends a card id with an array of campaign reward ids and names PersistStatusResponse as the
 * reply type; it supplies no call name and no progress text of its own.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class CampaignRewardsIdsRequest extends BaseRequest {

	public String cardId;
	public String[] campaignRewardIds;

	@Override
	public String getMethodName() {
		return null;
	}

    @Override
    public Class< ? extends MobileStatusResponse> getResponseClass() {
        return PersistStatusResponse.class;
    }
}
