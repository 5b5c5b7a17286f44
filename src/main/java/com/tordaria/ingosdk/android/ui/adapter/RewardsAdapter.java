/*
 * Feeds a ListView with reward rows built from CampaignReward objects, or with one placeholder row
 * when the list is empty. getView inflates a fresh view for each string row. It reuses a
 * convertView only when that view carries a tag, and only reward rows set one. Binding a reward
 * fills its expiry, title and subtitle and wires its use button to the callback with that reward's
 * id. The unread dot appears once: the first bind of an unviewed reward reports it through
 * onRewardViewed and marks it viewed, so later binds hide the dot.
 */
package com.tordaria.ingosdk.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.model.CampaignReward;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RewardsAdapter extends BaseAdapter {

    /**
     * Placeholder row added only when no rewards are given; getView matches on it to pick the
     * empty layout.
     */
    public static final String NO_REWARDS = "No Rewards";
    private Context context;
    /**
     * Raw list holding CampaignReward items or the placeholder string.
     */
    private List data;
    RewardsAdapterCallback callback;
    /**
     * Ids of every given reward, in input order.
     */
    String[] allIds;

    /**
     * When true, the use button keeps its layout color instead of the branding header color.
     */
    private boolean isPopup;

    public RewardsAdapter(List<CampaignReward> rewards, Context context, RewardsAdapterCallback callback, boolean isPopup) {
        this.context = context;
        data = new LinkedList();
        this.callback = callback;
        this.isPopup = isPopup;
        allIds = new String[rewards.size()];

        for (int i=0; i<rewards.size(); i++) {
            data.add(rewards.get(i));
            allIds[i] = rewards.get(i).campaignRewardId;
        }

        // The count is zero only for an empty rewards list, so after construction the list always
        // has at least one row.
        if (getCount() == 0) {
            data.add(NO_REWARDS);
        }
    }

    @Override
    public int getCount() {
        if(data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if(data != null) {
            return data.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if(data != null) {
            // The item's hashCode serves as its id, so equal items share an id.
            return data.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(context != null) {

            if(data != null) {

                Object o = data.get(position);

                if(o instanceof String) {
                    if (o.equals(NO_REWARDS)) {
                        // Inflated with no parent and without reuse, so each string row gets a
                        // fresh view.
                        return LayoutInflater.from(context).inflate(R.layout.listview_item_no_rewards, null);
                    }

                    return LayoutInflater.from(context).inflate(R.layout.listview_item_reward_header, null);
                } else {
                    final CampaignReward reward = (CampaignReward) data.get(position);
                    View rewardView = convertView;
                    // String rows never set a tag, so a recycled placeholder or header view is not
                    // reused as a reward row.
                    if (rewardView == null || rewardView.getTag() == null) {
                        rewardView = LayoutInflater.from(context).inflate(R.layout.listview_item_reward, null);
                    }
                    rewardView.setTag(reward);

                    Date expirationDate = DateUtils.dateFromISO8601DateString(reward.expiryDate);
                    TextView tvExpireDate = rewardView.findViewById(R.id.listview_item_reward_expiration);
                    // If DateUtils cannot parse the expiry string and returns null, the raw string
                    // is shown instead.
                    String expirationString = expirationDate == null ? reward.expiryDate : DateUtils.getNumericalMonthDayDisplayFromDate(expirationDate);
                    tvExpireDate.setText("Expires " + expirationString);

                    TextView tvHeader = rewardView.findViewById(R.id.listview_item_reward_header);
                    tvHeader.setText(reward.title);

                    TextView tvSubHeader = rewardView.findViewById(R.id.listview_item_reward_sub_header);
                    tvSubHeader.setText(reward.subtitle);

                    TextView button = rewardView.findViewById(R.id.listview_item_reward_use);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.rewardClicked(new String[]{reward.campaignRewardId});
                        }
                    });


                    if(!isPopup)
                        button.setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getHeaderColor()));

                    ImageView unreadImage = rewardView.findViewById(R.id.listview_item_reward_unread);
                    // The tint is applied only when the dot has a background, and the cast expects
                    // a GradientDrawable.
                    Drawable unreadBackground = unreadImage.getBackground();
                    if (unreadBackground != null) {
                        ((GradientDrawable) unreadBackground).setColor(context.getResources().getColor(R.color.reward_color));
                    }

                    // Binding is not side-effect free: the first display reports the reward and
                    // flips isViewed on the shared object.
                    if (!reward.isViewed) {
                        unreadImage.setVisibility(View.VISIBLE);
                        callback.onRewardViewed(reward.campaignRewardId);
                        reward.isViewed = true;
                    } else {
                        unreadImage.setVisibility(View.GONE);
                    }

                    return rewardView;
                }

            }
        }

        // Returned when context or data is null.
        return null;
    }

    /**
     * rewardClicked receives an array that holds the single tapped reward's id.
     */
    public interface RewardsAdapterCallback {
        void rewardClicked(String[] rewardIds);

        void onRewardViewed(String campaignRewardId);
    }
}
