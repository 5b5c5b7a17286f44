/*
 * Rewards screen with a navigation drawer. On every start it takes the customer from the user
 * session if one is cached there. Otherwise, if the session is valid, it fetches the profile,
 * stores it in the session and then loads the rewards. The reward list replaces the no-rewards
 * layout only when the customer has at least one campaign reward. Reward taps go to cashACheck and
 * viewed rewards to markRewardViewed. Branding sets the root background colour, then tries to swap
 * in a drawable looked up by name.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.adapter.RewardsAdapter;
import com.tordaria.ingosdk.android.ui.view.RewardsList;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class RewardsActivity extends InviteableActivity implements RewardsAdapter.RewardsAdapterCallback {

    /**
     * These views are assigned in gatherViews and are used by loadCustomerRewards and
     * applyBranding.
     */
    ViewGroup noRewardsLayout;
    RewardsList rewardsLayout;
    View root;
    ScrollView scroll;

    @Override
    public void rewardClicked(String[] rewardIds) {
        cashACheck(rewardIds, RewardsActivity.class);
    }

    @Override
    public void onRewardViewed(String rewardId) {
        // A single viewed id is wrapped in a one-element array for markRewardViewed.
        markRewardViewed(new String[] {rewardId});
    }

    @Override
    protected void initListView() {
        navigationDrawerAdapter = new NavigationAdapter(this, 5);
        navigationListView.setAdapter(navigationDrawerAdapter);
        navigationListView.setOnItemClickListener(
                new NavigationAdapter.NavigationItemClickListener(
                        this,
                        drawerLayout,
                        navigationDrawerAdapter,
                        RewardsActivity.class));
    }

    @Override
    protected void gatherViews() {
        noRewardsLayout = (ViewGroup) findViewById(R.id.activity_rewards_content_area_no_rewards_layout);
        rewardsLayout = (RewardsList) findViewById(R.id.activity_rewards_content_area_reward_list);
        root = findViewById(R.id.activity_rewards_root);
        navigationListView = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        scroll = (ScrollView) findViewById(R.id.activity_rewards_content_area_no_rewards_scroll);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getUserSession is checked for null before its customer is read. If neither branch
        // applies, nothing loads and the no-rewards layout stays as inflated.
        if(InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomerWebApi() != null) {
            loadCustomerRewards(InstanceManager.getUserSession().getCustomerWebApi());
        } else if(isSessionValid()) {
            getCustomerProfile(new BaseApiCallAsyncTaskCallback(this) {
                @Override
                protected void onSuccess(final MobileStatusResponse response) {
                    final CustomerWebApi customer = ((CustomerResponse) response).customer;
                    // Storing the fetched customer in the session means the next onStart takes the
                    // first branch and skips the request.
                    InstanceManager.getUserSession().setCustomer(customer);
                    RewardsActivity.this.loadCustomerRewards(customer);
                }
            },true);
        }
    }

    private void loadCustomerRewards(CustomerWebApi customer) {
        // A null or empty reward list leaves every visibility unchanged, so a list shown on an
        // earlier start stays shown.
        if(customer.campaignRewards != null && customer.campaignRewards.size() > 0) {
            rewardsLayout.loadRewards(customer.campaignRewards, this, this, false);

            rewardsLayout.setVisibility(View.VISIBLE);
            noRewardsLayout.setVisibility(View.GONE);
            // The no-rewards scroll container is hidden along with the no-rewards layout.
            scroll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
        IngoBranding ib = IngoBranding.getInstance();
        // The colour is set first, so it stays in place if the drawable lookup below fails.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(ib.getContentBackgroundColor()));
        try {
            String imageName = ib.getContentBackgroundImage();
            Resources resources = getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws; the
            // catch only logs a warning.
            int id = resources.getIdentifier(imageName, "drawable", getApplicationContext().getPackageName());
            Drawable background = getResources().getDrawable(id);
            // On success the drawable replaces the colour background set above.
            root.setBackgroundDrawable(background);
        } catch (Exception e) {
            logger.warn("Could not find partner background", e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        // The title comes from a string resource, set right after the layout is inflated.
        setActionBarTitle(getString(R.string.activity_rewards_title));
        initDrawer();
    }

}
