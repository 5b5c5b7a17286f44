/*
 * A reward amount and a list of reward entries as text.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class RewardInfoModel implements Serializable {
    public long rewardAmount;
    public List<String> rewards;
    
    /**
     * Starts with an empty list so rewards is non-null and can be added to at once.
     */
    public RewardInfoModel() {
        this.rewards = new LinkedList<String>();
    }
}
