/*
 * Shows the summary screen for a pending check deposit: the check photo, check amount, fees, one
 * row per funding destination and the resulting total, plus a card that opens a dialog for
 * applying a reward or promo code. All amounts are pennies held in the TransactionManager
 * singleton, whose funding destinations this activity both reads and changes (for example by
 * dropping a promo). Pressing Go puts the transaction, then uses the cached KYC status to process
 * it at once or first asks the server for a fresh status. On success the activity opens
 * ReviewActivity and finishes itself. Applying or clearing a reward or promo rebuilds the
 * destination rows and then recomputes the fee and total figures.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.constants.KycStatus;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.KycVerifyResponse;
import com.tordaria.ingosdk.android.http.json.response.PromoResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.adapter.RewardsAdapter;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowDialog;
import com.tordaria.ingosdk.android.ui.fragment.RewardsListDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.List;

/**
 * Implements the rewards adapter and dialog callbacks, so the rewards dialog reports applied
 * promos and rewards back through onPromoAdded and onRewardAdded.
 */
public class TransactionConfirmationActivity extends TransactionActivity implements RewardsAdapter.RewardsAdapterCallback, RewardsListDialogFragment.RewardsAndPromosCallback {
    private LinearLayout fundingDestinationListLinearLayout;
    private TextView checkAmount;
    private TextView feesAmount;
    private TextView totalBalance;
    private IngoButton goButton;
    private TextView promoAmountTextView;
    private RelativeLayout promoFundingLayout;
    private CardView rewardsCard;
    private ImageView checkImage;
    private TextView rewardsCardText;
    private ImageView rewardsCheck;
    /**
     * Never changed in the code here, so setupFees always takes the branch that shows the source
     * fee alone in the main fee row and adds one row per destination fee.
     */
    private boolean splitFees = true;
    /**
     * Sum in pennies of the destination fees that are positive and not waived.
     * setupFundingDestinationList resets it to zero and rebuilds it, and setupFees subtracts it
     * from the check amount.
     */
    private long totalFundingDestinationFees;
    /**
     * Gates the rewards card. disableRewardsRow sets it false once a reward or promo is applied,
     * and rewardOrPromoButtonReset sets it back to true.
     */
    private boolean isRewardsCardClickable;

    private TextView promoFundingLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_summery);

        setActionBarTitle(getString(R.string.activity_transaction_summary_confirm_title));

        // Relies on the views from gatherViews already being assigned, because it inflates rows
        // into the destination list and writes the summary text views.
        setupFundingDestinationList();

        isRewardsCardClickable = true;

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("sourceType", "Check");
                String timing;
                switch (TransactionManager.getInstance().getTransactionType()) {
                    case TransactionType.IN_MINUTES:
                        timing = "In Minutes";
                        break;
                    case TransactionType.IN_DAYS:
                        timing = "In Days";
                        break;
                    default:
                        timing = "";
                        break;
                }
                bundle.putString("transactionTiming", timing);
                // Runs after putTransaction. Success leads to KYC handling, and failure shows an
                // error right away or defers it, depending on whether this activity is visible.
                final BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(TransactionConfirmationActivity.this) {
                    @Override
                    protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomer() != null) {
                            CustomerWebApi customer = InstanceManager.getUserSession().getCustomerWebApi();

                            // Only these three cached statuses act here. Unverified or
                            // partial-pass customers are checked again with the server before
                            // processing, and any other cached status leaves the screen as it is.
                            if (customer.kycStatus == KycStatus.HAS_NOT_BEEN_VERIFIED || customer.kycStatus == KycStatus.PARTIAL_PASS) {
                                callVerifyForMostUpToDateStatus();
                            } else if (customer.kycStatus == KycStatus.VERIFIED) {
                                callProcess();
                            }
                        } else {
                            logger.error("No Customer Cached in Session!");
                        }
                    }

                    @Override
                    protected void onFailure(final MobileStatusResponse mobileStatusResponse) {
                        // When the activity is not visible, the same handling is stored in
                        // apiCallRunnable instead of showing a dialog over a hidden screen.
                        if (ShowDialog.isActivityVisible(getActivity(), getActivity().getClass())) {
                            // An invalid-information error clears the first attached promo and
                            // resets the rewards card, so the next attempt does not resend the
                            // rejected promo.
                            if (mobileStatusResponse.errorCode == ErrorCode.INVALID_INFORMATION) {
                                removePromoInfoFromFundingDestination();
                                rewardOrPromoButtonReset();
                            }
                            showPutTransactionFailureResponse(mobileStatusResponse, TransactionConfirmationActivity.class);
                        } else {
                            apiCallRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mobileStatusResponse.errorCode == ErrorCode.INVALID_INFORMATION) {
                                        removePromoInfoFromFundingDestination();
                                        rewardOrPromoButtonReset();
                                    }
                                    showPutTransactionFailureResponse(mobileStatusResponse, TransactionConfirmationActivity.class);
                                }
                            };
                        }
                    }
                };

                // Counts only destinationAmount, not reward or promo amounts. Two destinations of
                // 0 each give a sum of 0, so the user sees the below-minimum alert and pressing OK
                // cancels the transaction instead of putting it.
                if (sumOfDestinations() <= 0) {
                    ShowAlertDialog.showAlertDialog(TransactionConfirmationActivity.this, FundsTimingActivity.class, null, getString(R.string.dialog_below_allowed_amount), R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCancelTransactionRequest(null, null);
                        }
                    }, 0, null);
                    return;
                }

                putTransaction(callback);
            }
        });

        // Opens the dialog with no reward IDs preselected, and only while no reward or promo is
        // applied.
        rewardsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRewardsCardClickable) {
                    showRewardsList(null);
                }

            }
        });
        // Picks the card label from the rewards build flag, using the same rule as
        // rewardOrPromoButtonReset.
        rewardsCardText.setText(getString(InstanceManager.getBuildConfigs().isRewardsEnabled() ? R.string.reward_or_promo_code : R.string.promo_code));
    }

    @Override
    protected void initListView() {
    }

    /**
     * POSTs to the verify endpoint to get a current KYC status. It reads the session customer
     * without a null check, so callers must already have confirmed that a customer is cached, as
     * the Go callback does.
     */
    private void callVerifyForMostUpToDateStatus() {
        String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
        String customerId = InstanceManager.getUserSession().getCustomer().customerId;

        GenericRestRequest verifyRestRequest = new GenericRestRequest(KycVerifyResponse.class);

        CustomApiCallAsyncTask customApiCallAsyncTask = new CustomApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                KycVerifyResponse kycVerifyResponse = (KycVerifyResponse)mobileStatusResponse;

                // Statuses not listed here fall out of the switch with no action, so the
                // transaction stays unprocessed and the screen stays open.
                switch (kycVerifyResponse.kycStatus) {
                    case KycStatus.PARTIAL_PASS:
                    case KycStatus.HAS_NOT_BEEN_VERIFIED:
                        launchKycQuestions();
                        break;
                    case KycStatus.VERIFIED:
                        callProcess();
                        break;
                    case KycStatus.CANNOT_BE_VERIFIED:
                        // A hard failure passes the server's verification message to
                        // KycHardFailActivity and finishes this screen, so the transaction cannot
                        // continue from here.
                        Intent intent = new Intent(getActivity(), KycHardFailActivity.class);
                        intent.putExtra("com.zentavo.ingo.android.extra.hard_Fail_text", kycVerifyResponse.verificationMessage);
                        getActivity().startActivityForResult(intent, GENERIC_REQUEST_CODE);
                        TransactionConfirmationActivity.this.finish();
                        break;
                    case KycStatus.MANUAL_VERIFICATION_REQUIRED:
                    case KycStatus.MANUAL_VERIFICATION_SUBMITTED:
                        // Manual verification only shows a dialog; the transaction is not
                        // processed.
                        showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
                        break;
                }
            }
        }, verifyRestRequest, webApiURL + "Customers/" + customerId + "/Verify", "POST");

        customApiCallAsyncTask.execute();
    }

    /**
     * Processes the transaction. On success it deletes the saved image files, opens ReviewActivity
     * and finishes, so pressing back does not return to this summary.
     */
    private void callProcess() {
        processTransaction(new BaseApiCallAsyncTaskCallback(TransactionConfirmationActivity.this) {
            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                deleteImageFiles();

                Intent intent = new Intent(TransactionConfirmationActivity.this, ReviewActivity.class);
                TransactionConfirmationActivity.this.startActivityForResult(intent, GENERIC_REQUEST_CODE);
                TransactionConfirmationActivity.this.finish();
            }
        });
    }

    /**
     * Totals the base destination amounts only. Destinations of 5000 and 2500 give 7500, whatever
     * rewards or promos are attached.
     */
    private long sumOfDestinations() {
        long sum = 0;
        for (TransactionFundingDestination fundingDestination : TransactionManager.getInstance().getFundingDestinations()) {
            sum += fundingDestination.destinationAmount;
        }

        return sum;
    }

    /**
     * Adds up rewardAmount over the destinations that carry rewardInfo and returns 0 when none do.
     * onStart uses it to show a reward the server has already attached.
     */
    public long getRewardAmount() {
        long rewardsAmount = 0;
        for (TransactionFundingDestination fundingDestination : TransactionManager.getInstance().getFundingDestinations()) {
            if (fundingDestination.rewardInfo != null) {
                rewardsAmount += fundingDestination.rewardInfo.rewardAmount;
            }
        }
        return rewardsAmount;
    }

    /**
     * Runs on every start. A reward already on a destination locks the card and shows that reward.
     * Otherwise, pending reward IDs reopen the rewards dialog each time, and showRewardsList first
     * removes any earlier one.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(rewardInfoIsPresentFromServer()) {
            disableRewardsRow(R.string.activity_transaction_summary_reward_applied);
            onRewardAdded(getRewardAmount());
        } else {
            if (TransactionManager.getInstance().getRewardIds() != null
                    && TransactionManager.getInstance().getRewardIds().length > 0) {
                showRewardsList(TransactionManager.getInstance().getRewardIds());
            }
        }

        if (checkImage != null) {
            // Posted so the image view has been laid out; before layout getWidth returns 0 and the
            // height would come out as 0.
            checkImage.post(new Runnable() {
                @Override
                public void run() {
                    checkImage.getLayoutParams().height = getPhotoHeight(checkImage);

                    Bitmap b = TransactionManager.getInstance().getImageBitmap();
                    // Skips a missing or recycled bitmap, because drawing a recycled bitmap
                    // throws.
                    if (b != null && !b.isRecycled()) {
                        Drawable photoDrawable = new BitmapDrawable(getResources(), b);
                        checkImage.setImageDrawable(photoDrawable);
                    }
                }
            });
        }
    }

    /**
     * True if at least one destination has rewardInfo. The loop has no early exit, but the result
     * is the same.
     */
    public boolean rewardInfoIsPresentFromServer() {
        boolean rewardInfoIsPresentFromServer = false;
        for (TransactionFundingDestination fundingDestination : TransactionManager.getInstance().getFundingDestinations()) {
            if (fundingDestination.rewardInfo != null) {
                rewardInfoIsPresentFromServer = true;
            }
        }
        return rewardInfoIsPresentFromServer;
    }

    /**
     * Returns a fixed label for the point at which a cancel from this screen happens; no state
     * changes it.
     */
    @Override
    public String getCancellingWhere() {
        return "CANCEL_BEFORE_CHECK";
    }

    @Override
    protected void gatherViews() {
        checkImage = findViewById(R.id.activity_transaction_summary_check_image);
        checkAmount = findViewById(R.id.activity_transaction_summary_check_amount);
        feesAmount = findViewById(R.id.activity_transaction_summary_fees_value);
        totalBalance = findViewById(R.id.activity_transaction_summary_total_balance);
        goButton = findViewById(R.id.activity_transaction_summary_go_button);
        promoAmountTextView = findViewById(R.id.activity_transaction_summary_promo_amount);
        promoFundingLayout = findViewById(R.id.activity_transaction_summary_promo_funding_layout);
        fundingDestinationListLinearLayout = findViewById(R.id.activity_transaction_summary_funding_destination_list);
        rewardsCard = findViewById(R.id.activity_transaction_summary_rewards_card);
        rewardsCardText = findViewById(R.id.activity_transaction_summary_rewards_card_text);
        rewardsCheck = findViewById(R.id.activity_transaction_summary_rewards_check);
        promoFundingLabel = findViewById(R.id.activity_transaction_summary_promo_funding_label);
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();

        IngoBranding ingoBranding = IngoBranding.getInstance();

        // Sets the root background colour first, so the screen still has the partner colour when
        // the background image lookup below fails.
        findViewById(R.id.activity_transaction_summary_root).setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));
        try {
            // getIdentifier returns 0 for an unknown drawable name, and getDrawable(0) throws
            // Resources.NotFoundException, which the catch turns into a warning.
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getContentBackgroundImage(), "drawable", getApplication().getPackageName()));
            findViewById(R.id.activity_transaction_summary_root).findViewById(R.id.activity_add_account_card_tab_root).setBackgroundDrawable(drawable);
        } catch (Exception ex) {
            logger.warn("Could not find partner background", ex);
        }

        findViewById(R.id.activity_transaction_summary_header_top_bg).setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getTransactionConfirmationHeaderColorTop()));
        findViewById(R.id.activity_transaction_summary_header_bottom_bg).setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getTransactionConfirmationHeaderColorBottom()));
    }

    /**
     * Rebuilds every destination row and the fee total from the singleton. It appends rows and
     * does not clear the list, so callers must call removeAllViews first, as
     * updatePromoRewardsDetails does.
     */
    public void setupFundingDestinationList() {
        totalFundingDestinationFees = 0;
        List<TransactionFundingDestination> fundingDestinations = TransactionManager.getInstance().getFundingDestinations();
        int count = fundingDestinations.size();
        for (int i = 0; i < count; i++) {
            TransactionFundingDestination fd = fundingDestinations.get(i);
            fd.getAccount(this);

            long fdfee = (fd.feeAmount);
            // Zero, negative or waived fees are left out of the total and get no fee row in
            // setupFees.
            if (fdfee > 0 && !fd.isFeeWaived) {
                totalFundingDestinationFees += fdfee;
            }
            // The row shows what the destination receives. For example, 5000 plus a 500 reward and
            // no promo is displayed as 5500, while sumOfDestinations still counts 5000.
            addFundingDestinationToLayout(i, fd.displayName != null ? fd.displayName : "",
                    fd.destinationAmount + (fd.rewardInfo == null ? 0 : fd.rewardInfo.rewardAmount) + (fd.promoInfo == null ? 0 : fd.promoInfo.promotionAmount));
        }

        populateSummary();
    }

    public void addFundingDestinationToLayout(int index, String nickname, long fundingAmount) {
        // Inflating with the parent but without attaching gives the row the list's layout params;
        // addView below attaches it once it is filled in.
        View fundingDestinationListItem = LayoutInflater.from(this).inflate(R.layout.list_item_funding_destination, fundingDestinationListLinearLayout, false);
        TextView accountNickname = (TextView) fundingDestinationListItem.findViewById(R.id.list_item_funding_destination_account_nickname);
        TextView amount = (TextView) fundingDestinationListItem.findViewById(R.id.list_item_funding_destination_funding_destination_amount);

        accountNickname.setText(nickname);
        amount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, fundingAmount));

        // Shades odd-indexed rows (1, 3, 5, …) so that rows alternate.
        if (index % 2 != 0) {
            fundingDestinationListItem.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getTransactionItemShadeBackground()));
        }

        fundingDestinationListLinearLayout.addView(fundingDestinationListItem);
    }

    /**
     * Clears the promo on only the first destination that has one, then stops. A promo on a later
     * destination stays.
     */
    public void removePromoInfoFromFundingDestination() {
        for (TransactionFundingDestination fundingDestination : TransactionManager.getInstance().getFundingDestinations()) {
            if (fundingDestination.promoInfo != null) {
                fundingDestination.promoInfo = null;
                break;
            }
        }
    }

    /**
     * Always passes zero promo and reward, so updatePromoRewardsDetails has to call setupFees
     * again after this to show the applied amount.
     */
    public void populateSummary() {
        checkAmount.setText("$" + formatAmount(String.valueOf(TransactionManager.getInstance().getAmount())));

        // the source fee applies only to transaction type 100
        setupFees(TransactionManager.getInstance().getTransactionType() == TransactionType.IN_MINUTES ? TransactionManager.getInstance().getSourceFeeAmount() : 0, 0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the drawable while the screen is hidden; onStart sets the bitmap again when the
        // screen returns.
        checkImage.setImageDrawable(null);
    }

    /**
     * Turns a penny string into dollars with two decimals. "12345" becomes "123.45", "45" becomes
     * "0.45" and "5" becomes "0.05", because a single digit is padded with a leading zero.
     */
    public String formatAmount(String value) {
        String leftOfDecimal = value.length() > 2 ? value.substring(0, value.length() - 2) : "0";
        String rightOfDecimal = value.length() > 1 ? value.substring(value.length() - 2) : "0" + value;
        return leftOfDecimal + "." + rightOfDecimal;
    }

    public int getPhotoHeight(ImageView photoImageView) {
        // 16:9 aspect ratio, computed in integer steps
        double computedHeight = photoImageView.getWidth() / 16 * 9;
        return Double.valueOf(computedHeight).intValue();
    }

    public void setupFees(long sourceFeeAmount, long promoAmount, long rewardAmount) {
        // Starts from the check amount. For a check of 10000 with a source fee of 300 and
        // destination fees of 100, the total is 9600; a promo of 500 then shows 10100.
        long totalFees = sourceFeeAmount + totalFundingDestinationFees;
        long total = TransactionManager.getInstance().getAmount() - totalFees;

        // The minus sign appears only when a source fee exists, so a zero fee shows as a plain
        // amount.
        String prefix = sourceFeeAmount > 0 ? "- " : "";

        totalBalance.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, total));

        if (splitFees) {
            feesAmount.setText(prefix + StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, sourceFeeAmount));

            LinearLayout feeListLayout = findViewById(R.id.activity_transaction_summary_header_bottom_bg);
            if (feeListLayout != null) {
                // Keeps the first child and removes every row added after it, so calling this
                // again does not stack duplicate fee rows.
                while (feeListLayout.getChildCount() > 1) {
                    feeListLayout.removeViewAt(feeListLayout.getChildCount() - 1);
                }
                for (TransactionFundingDestination fd : TransactionManager.getInstance().getFundingDestinations()) {
                    if (fd.feeAmount > 0 && !fd.isFeeWaived) {
                        View v = LayoutInflater.from(this).inflate(R.layout.transaction_summary_fee, null);
                        ((TextView) v.findViewById(R.id.activity_transaction_summary_fees_value)).setText("- " + StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, fd.feeAmount));
                        ((TextView) v.findViewById(R.id.activity_transaction_summary_fees_label)).setText(
                                fd.displayName + " " + getString(R.string.activity_transaction_summary_fees_label));
                        feeListLayout.addView(v);
                    }
                }
            }
        } else {
            feesAmount.setText(prefix + StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, totalFees));
        }

        // Promo takes precedence over reward. If both are positive, only the promo is shown and
        // added to the total.
        if (promoAmount > 0) {
            promoFundingLayout.setVisibility(View.VISIBLE);
            promoAmountTextView.setText("+ " + StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, promoAmount));
            totalBalance.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, total+promoAmount));
        } else if (rewardAmount > 0) {
            promoFundingLayout.setVisibility(View.VISIBLE);
            promoFundingLabel.setText(getString(R.string.reward));
            promoAmountTextView.setText("+ " + StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, rewardAmount));
            totalBalance.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, total+rewardAmount));
        } else {
            // With neither a promo nor a reward, the extra row is hidden and the total stays at
            // the check amount minus fees.
            promoFundingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any fragment tagged "dialog" and shows the new one in the same transaction, so only
     * one rewards dialog exists. applyPromoClicked later finds it by that same tag. Adding to the
     * back stack lets back dismiss it.
     */
    private RewardsListDialogFragment showRewardsList(String[] rewardIds) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        RewardsListDialogFragment rewardsListDialog = RewardsListDialogFragment.newInstance(rewardIds);
        rewardsListDialog.show(ft, "dialog");
        return rewardsListDialog;
    }

    /**
     * The source fee counts only for in-minutes transactions, as in populateSummary. Rows are
     * cleared and rebuilt, and the last setupFees call replaces the zero-promo figures that
     * populateSummary wrote.
     */
    public void updatePromoRewardsDetails(long promo, long reward) {
        long fee = TransactionManager.getInstance().getTransactionType() == TransactionType.IN_MINUTES ? TransactionManager.getInstance().getSourceFeeAmount() : 0;

        fundingDestinationListLinearLayout.removeAllViews();
        setupFundingDestinationList();
        setupFees(fee, promo, reward);
    }

    /**
     * Returns the card to its starting state and recomputes the summary with no promo or reward.
     * It does not touch promo or reward data stored on the destinations.
     */
    public void rewardOrPromoButtonReset() {
        isRewardsCardClickable = true;

        rewardsCardText.setText(getString(InstanceManager.getBuildConfigs().isRewardsEnabled() ? R.string.reward_or_promo_code : R.string.promo_code));
        rewardsCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_unselected));

        updatePromoRewardsDetails(0, 0);
    }

    @Override
    public void onPromoAdded(long promoAmount) {
        disableRewardsRow(R.string.activity_transaction_summary_promo_applied);

        updatePromoRewardsDetails(promoAmount, 0);
    }

    @Override
    public void onRewardAdded(long rewardAmount) {
        disableRewardsRow(R.string.activity_transaction_summary_reward_applied);
        fundingDestinationListLinearLayout.removeAllViews();
        updatePromoRewardsDetails(0, rewardAmount);
    }

    /**
     * Locks the card with a checked icon and the given label, so it cannot be clicked until a
     * reset.
     */
    private void disableRewardsRow(int resId) {
        isRewardsCardClickable = false;
        rewardsCardText.setText(resId);
        rewardsCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_selected));
    }

    @Override
    public void applyPromoClicked(String promoCode) {
        BaseApiCallAsyncTaskCallback promoApiCallAsyncTaskCallback = new BaseApiCallAsyncTaskCallback(TransactionConfirmationActivity.this) {
            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                PromoResponse promoResponse = (PromoResponse)mobileStatusResponse;

                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null && prev instanceof RewardsListDialogFragment) {
                    // An invalid code is turned into a failure with the same message as a 404, so
                    // both cases look the same to the user.
                    if (promoResponse.isValid) {
                        ((RewardsListDialogFragment) prev).showAccountsForPromoResponse(promoResponse);
                    } else {
                        promoResponse.errorCode = ErrorCode.APPLICATION_ERROR;
                        promoResponse.errorMessage = "Invalid Promotion Code";
                        onFailure(promoResponse);
                    }
                } else {
                    // With no rewards dialog open there is nowhere to show the promo, so it is
                    // only logged.
                    logger.error("Could Not Retrieve Rewards Fragment");
                }
            }
        };
        GenericRestRequest getPromotionRequest = new GenericRestRequest(PromoResponse.class);
        String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
        String customerId = InstanceManager.getUserSession().getCustomer().customerId;
        // Like the verify URL, this one adds no slash before "Customers/", so webApiURL must end
        // with one. Uri.encode keeps the user's code as a single path segment.
        CustomApiCallAsyncTask getPromotionApiCallAsyncTask = new CustomApiCallAsyncTask(promoApiCallAsyncTaskCallback, getPromotionRequest, webApiURL + "Customers/" + customerId + "/PromotionCodes/" + Uri.encode(promoCode), "GET");
        getPromotionApiCallAsyncTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
            @Override
            public MobileStatusResponse handleHttpStatus(int i) {
                // Only 404 is turned into an "Invalid Promotion Code" response; every other status
                // returns null and gets no custom response here.
                switch (i) {
                    case 404:
                        MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
                        mobileStatusResponse.errorCode = ErrorCode.APPLICATION_ERROR;
                        mobileStatusResponse.errorMessage = "Invalid Promotion Code";
                        return mobileStatusResponse;
                    default:
                        return null;
                }
            }
        });

        executeAsyncTask(promoApiCallAsyncTaskCallback, getPromotionApiCallAsyncTask);
    }

    @Override
    public void onRewardViewed(String rewardId) {

    }

    @Override
    public void rewardClicked(String[] rewardIds) {

    }
}
