/*
 * A reward from a campaign, with titles, expiry date as text, amount, state code and a viewed
 * flag.
 */
package com.tordaria.ingosdk.android.http.json.model;

public class CampaignReward {
    public String campaignRewardId;
    public String title;
    public String subtitle;
    public String expiryDate;    
    public long rewardAmount;
    public int campaignRewardState;
    public boolean isViewed;
}
