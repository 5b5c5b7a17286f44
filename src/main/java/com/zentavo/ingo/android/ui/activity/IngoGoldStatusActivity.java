/*
 * Shows a customer's tier progress and two fee tables fetched from the pricing-config web API.
 * onCreate sets the title and layout, sets up the navigation drawer, then calls
 * getPricingConfiguration. That method builds a GET to the PricingConfig endpoint for the
 * session's customer and hands a callback and a task to executeAsyncTask. On success the callback
 * fills the summary, the progress count and both fee blocks and makes the root visible. On failure
 * it shows a dialog whose retry action starts the same request again. The views must already be
 * gathered when a success arrives, since the callback writes straight into those fields.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.PricingConfigResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class IngoGoldStatusActivity extends AbstractIngoActivity {

    private TextView summaryDescription;

    private TextView qualificationDescription;

    private TextView countSubheading;

    private TextView count;

    /**
     * Fee block filled from pricingConfig.nonPpgConfig: a title, then a description and a fee for
     * the lower and for the upper check-value range.
     */
    private TextView nonPpgConfigTitle;
    private TextView nonPpgConfigLesserDescription;
    private TextView nonPpgConfigLowerFee;
    private TextView nonPpgConfigUpperDescription;
    private TextView nonPpgConfigUpperFee;

    /**
     * The same five-view block, filled from pricingConfig.ppgConfig.
     */
    private TextView ppgConfigTitle;
    private TextView ppgConfigLesserDescription;
    private TextView ppgConfigLowerFee;
    private TextView ppgConfigUpperDescription;
    private TextView ppgConfigUpperFee;

    /**
     * Outermost view of the screen; it takes the branded background and is made visible only in
     * the success callback once pricing data arrives.
     */
    private View root;

    @Override
    protected void initListView() {
        // The click listener is given this class together with the drawer and the adapter it
        // serves.
        navigationDrawerAdapter = new NavigationAdapter(this, 6);
        navigationListView.setAdapter(navigationDrawerAdapter);
        navigationListView.setOnItemClickListener(
                new NavigationAdapter.NavigationItemClickListener(
                        this,
                        drawerLayout,
                        navigationDrawerAdapter,
                        IngoGoldStatusActivity.class));
    }

    @Override
    protected void gatherViews() {
        // The drawer views are looked up along with the content views, all from the layout set in
        // onCreate.
        navigationListView = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        count = findViewById(R.id.activity_ingo_gold_status_count);
        summaryDescription = findViewById(R.id.activity_ingo_gold_status_summary_description);
        qualificationDescription = findViewById(R.id.activity_ingo_gold_status_qualification_description);
        countSubheading = findViewById(R.id.activity_ingo_gold_status_count_subheading);

        nonPpgConfigLesserDescription = findViewById(R.id.activity_ingo_gold_status_non_ppg_config_lesser_description);
        nonPpgConfigLowerFee = findViewById(R.id.activity_ingo_gold_status_non_ppg_config_lower_fee);
        nonPpgConfigTitle = findViewById(R.id.activity_ingo_gold_status_non_ppg_config_title);
        nonPpgConfigUpperDescription = findViewById(R.id.activity_ingo_gold_status_non_ppg_config_upper_description);
        nonPpgConfigUpperFee = findViewById(R.id.activity_ingo_gold_status_non_ppg_config_upper_fee);

        ppgConfigLesserDescription = findViewById(R.id.activity_ingo_gold_status_ppg_config_lesser_description);
        ppgConfigLowerFee = findViewById(R.id.activity_ingo_gold_status_ppg_config_lower_fee);
        ppgConfigTitle = findViewById(R.id.activity_ingo_gold_status_ppg_config_title);
        ppgConfigUpperDescription = findViewById(R.id.activity_ingo_gold_status_ppg_config_upper_description);
        ppgConfigUpperFee = findViewById(R.id.activity_ingo_gold_status_ppg_config_upper_fee);

        root = findViewById(R.id.activity_ingo_gold_status_root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the drawer is set up and before the request starts, so the
        // views the success callback writes to come from this layout.
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.activity_main_menu_ingo_gold_status));
        setContentView(R.layout.activity_ingo_gold_status);
        initDrawer();
        getPricingConfiguration();
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();

        // The branding's content background colour is a string and is converted to an int colour
        // before it is applied to the root.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
    }

    public void getPricingConfiguration() {
        // The URL is the web API base plus "/PricingConfig/" plus the customer ID, so customer ID
        // 42 gives a URL ending in "/PricingConfig/42".
        StringBuilder stringBuilder = new StringBuilder(InstanceManager.getBuildConfigs().getWebApiURL());
        stringBuilder.append("/PricingConfig/");
        CustomerWebApi customerWebApi = InstanceManager.getUserSession().getCustomerWebApi();
        // Without a customer web API object in the session no request is made and no dialog
        // appears, so the screen stays as the layout left it.
        if (customerWebApi != null) {
            stringBuilder.append(customerWebApi.customerId);
            BaseApiCallAsyncTaskCallback baseApiCallAsyncTask = new BaseApiCallAsyncTaskCallback(this) {
                @Override
                protected void onSuccess(MobileStatusResponse response) {
                    root.setVisibility(View.VISIBLE);

                    // The cast relies on the request below being created with
                    // PricingConfigResponse.class.
                    PricingConfigResponse ingoGoldResponse = (PricingConfigResponse) response;

                    summaryDescription.setText(ingoGoldResponse.pricingConfig.summaryDescription);
                    qualificationDescription.setText(ingoGoldResponse.pricingConfig.qualificationDescription);
                    countSubheading.setText(ingoGoldResponse.tierInfo.completedTransactionProgressDescription);
                    // String.valueOf turns the count into text, so 5 becomes "5" and setText shows
                    // the number itself.
                    count.setText(String.valueOf(ingoGoldResponse.tierInfo.completedTransactionCount));

                    nonPpgConfigLesserDescription.setText(ingoGoldResponse.pricingConfig.nonPpgConfig.lowerCheckValueRangeDescription);
                    nonPpgConfigLowerFee.setText(ingoGoldResponse.pricingConfig.nonPpgConfig.lowerFee);
                    nonPpgConfigTitle.setText(ingoGoldResponse.pricingConfig.nonPpgConfig.title);
                    nonPpgConfigUpperDescription.setText(ingoGoldResponse.pricingConfig.nonPpgConfig.upperCheckValueRangeDescription);
                    nonPpgConfigUpperFee.setText(ingoGoldResponse.pricingConfig.nonPpgConfig.upperFee);

                    ppgConfigLesserDescription.setText(ingoGoldResponse.pricingConfig.ppgConfig.lowerCheckValueRangeDescription);
                    ppgConfigLowerFee.setText(ingoGoldResponse.pricingConfig.ppgConfig.lowerFee);
                    ppgConfigTitle.setText(ingoGoldResponse.pricingConfig.ppgConfig.title);
                    ppgConfigUpperDescription.setText(ingoGoldResponse.pricingConfig.ppgConfig.upperCheckValueRangeDescription);
                    ppgConfigUpperFee.setText(ingoGoldResponse.pricingConfig.ppgConfig.upperFee);
                }

                @Override
                protected void onFailure(MobileStatusResponse response) {
                    // Dismiss has no listener; retry calls getPricingConfiguration again, which
                    // builds a fresh URL, callback and task rather than reusing this one.
                    ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, response.errorMessage,
                            R.string.dialog_attention_dismiss_action, null,
                            R.string.dialog_attention_retry_action,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IngoGoldStatusActivity.this.getPricingConfiguration();
                                }
                            });
                }
            };

            // Ties the callback to a GET of the built URL, with PricingConfigResponse.class given
            // to the request.
            CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(baseApiCallAsyncTask,
                    new GenericRestRequest(PricingConfigResponse.class),
                    stringBuilder.toString(),
                    "GET");

            // Both the callback and the task are handed to the base activity's executeAsyncTask.
            executeAsyncTask(baseApiCallAsyncTask, asyncTask);
        }
    }

    /**
     * Adds nothing beyond the base onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
