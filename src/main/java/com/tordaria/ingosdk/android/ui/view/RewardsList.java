/*
 * List view that shows campaign rewards through a RewardsAdapter, optionally with checkboxes.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tordaria.ingosdk.android.http.json.model.CampaignReward;
import com.tordaria.ingosdk.android.ui.adapter.RewardsAdapter;

import java.util.List;

public class RewardsList extends ListView {

	public RewardsList(Context context) {
		super(context);
	}
	
	public RewardsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RewardsList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void loadRewards(List<CampaignReward> rewards, Context context, RewardsAdapter.RewardsAdapterCallback parent, boolean showCheckboxes) {
		// Each call builds a new adapter, which replaces whatever list was shown before.
		RewardsAdapter adapter = new RewardsAdapter(rewards, context, parent, showCheckboxes);
		setAdapter(adapter);

		// Row dividers are removed only when there are no checkboxes; otherwise the default
		// divider is kept.
		if (!showCheckboxes) {
			setDivider(null);
		}
	}
}
