/*
 * Response type for campaign rewards. Its only constructor stores the given list as passed, so the
 * class has no no-argument constructor.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.CampaignReward;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class CampaignRewardsResponse extends MobileStatusResponse {
    public List<CampaignReward> campaignRewards;

    public CampaignRewardsResponse(List<CampaignReward> cr){
        campaignRewards = cr;
    }
}
