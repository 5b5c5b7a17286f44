/*
 * Lets the user pick one funding destination for the current transaction from a list passed in the
 * launching Intent, showing the remaining funds and each destination's fee. The nested adapter
 * groups the destinations into a money section and a bills section under string headers, and
 * reports each tap back through ChooseDestinationCallback. The activity checks the choice against
 * destinations already recorded in the TransactionManager singleton and against the remaining
 * funds before it enables the go button. Pressing the button does one of two things: it forwards
 * to an amount entry screen, or, for IN_DAYS transactions, it records the destination with the
 * whole remaining amount and opens confirmation. Either way, this screen then finishes.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.json.model.AvailableFundingDestination;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.AvailableDestinationsResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class ChooseDestinationActivity extends TransactionActivity {
    public static final String SELECTED_ACCOUNT_ID = "selectedAccountId";
    private TextView fundsRemainingTextView;
    AvailableDestinationAdapter adapter;
    RecyclerView accounsRecyclerView;
    View root;
    private IngoButton goButton;
    /**
     * Remaining amount in cents after existing destinations and fees, cached by showSingleFee
     * during onCreate and used to test each chosen destination's fee.
     */
    private long remainingFunds;
    /**
     * Last destination tapped; the go button and the already-selected dialog's yes action both act
     * on whatever this holds.
     */
    private AvailableFundingDestination selectedDestination;
    /**
     * Deserialized from the launching Intent extra; the adapter builds its rows from its
     * availableDestinations list.
     */
    private AvailableDestinationsResponse availableFundingDestinations;

    /**
     * Returns true if the destination's account id matches any destination already added to the
     * transaction, or if it has issuer 7 or 6 and any added destination has that same issuer,
     * whatever its id. A null accountId skips the id test, and an empty used list returns false.
     */
    public static boolean isAUsedFundingDestination(AvailableFundingDestination destination) {
        List<TransactionFundingDestination> usedDestinations = TransactionManager.getInstance().getFundingDestinations();
        for (int i=0;i<usedDestinations.size();i++) {
            if (destination.accountId != null && destination.accountId.equals(usedDestinations.get(i).accountId))
                return true;
            else if (destination.accountIssuer == 7 && usedDestinations.get(i).issuer == 7)
                return true;
            else if (destination.accountIssuer == 6 && usedDestinations.get(i).issuer == 6)
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before gatherViews looks up views, and gatherViews must run
        // before the adapter and button are wired below.
        setContentView(com.zentavo.ingo.android.R.layout.activity_choose_destination);
        setActionBarTitle(getString(com.zentavo.ingo.android.R.string.activity_choose_destination_account_title));
        gatherViews();
        // The launching Intent must carry this extra; the adapter constructor reads its list
        // directly.
        availableFundingDestinations = (AvailableDestinationsResponse)getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.availableDestinations");
        adapter = new AvailableDestinationAdapter(availableFundingDestinations, this, true,
            new AvailableDestinationAdapter.ChooseDestinationCallback() {

                @Override
                public void destinationChosen(AvailableFundingDestination destination) {
                    // Stored before any check so the dialogs and the go button below act on this
                    // destination.
                    selectedDestination = destination;
                    // IN_DAYS transactions skip the reuse and fee checks, and any choice enables
                    // the button.
                    if (TransactionManager.getInstance().getTransactionType() != TransactionType.IN_DAYS) {
                        // A destination already in the transaction prompts the user instead of
                        // enabling the button directly.
                        if (isAUsedFundingDestination(destination))
                            showAccountAlreadySelectedDialog();
                        else if (remainingFunds - (destination.isFeeWaived ? 0 : destination.feeAmountInCents) > 0)
                            goButton.setEnabled(true);
                        else {
                            // Reached when the fee, unless waived, leaves nothing: with
                            // remainingFunds 1000, a 250-cent fee leaves 750 and enables the
                            // button above, while a 1000-cent fee leaves 0 and lands here.
                            ShowAlertDialog.showAlertDialog(ChooseDestinationActivity.this, ChooseDestinationActivity.class, null,
                                getString(com.zentavo.ingo.android.R.string.activity_choose_destination_no_enough_funds_with_fee_dialog),
                                com.zentavo.ingo.android.R.string.dialog_ok_action, null, 0, null);
                            // The adapter's checkmark is cleared and the button disabled so the
                            // rejected card no longer appears chosen.
                            adapter.clearSelection();
                            goButton.setEnabled(false);
                        }
                    }
                    else
                        goButton.setEnabled(true);
                }

            });
            // remainingFunds is filled by showSingleFee just below; the callback only runs on a
            // tap, after onCreate has returned.
            accounsRecyclerView.setAdapter(adapter);
            accounsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            showSingleFee();

            goButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Non-IN_DAYS transactions go on to amount entry; IN_DAYS ones take the whole
                    // remaining amount and go straight to confirmation.
                    if (TransactionManager.getInstance().getTransactionType() != TransactionType.IN_DAYS)
                    	launchAddDestinationAmount(selectedDestination);
                    else
                    	addFundingDestinationAndLaunchSummary(selectedDestination);
                }    
            });
    }
    
    /**
     * Asks whether to continue with a destination already in the transaction. Yes proceeds to
     * amount entry for the current selection; No clears the selection and disables the go button.
     */
    public void showAccountAlreadySelectedDialog() {
        ShowAlertDialog.showAlertDialog(this, ChooseDestinationActivity.class,
                getString(com.zentavo.ingo.android.R.string.dialog_account_already_selected_title),
                getString(com.zentavo.ingo.android.R.string.dialog_account_already_selected_message),
                com.zentavo.ingo.android.R.string.dialog_cancel_transaction_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchAddDestinationAmount(selectedDestination);
                    }
                },
                com.zentavo.ingo.android.R.string.dialog_cancel_transaction_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.clearSelection();
                        goButton.setEnabled(false);
                    }
                });
        }

    /**
     * Builds a TransactionFundingDestination from the chosen one, appends it to the
     * TransactionManager list, opens the confirmation screen and finishes. The list is fetched,
     * added to and set back, so the manager holds the new entry by the time the confirmation
     * screen is started.
     */
    private void addFundingDestinationAndLaunchSummary(AvailableFundingDestination destination)
    {
    	TransactionFundingDestination newDestination = new TransactionFundingDestination(0, destination.accountIssuer);
    	newDestination.accountId = destination.accountId;
    	newDestination.displayName = destination.displayName;
    	// The whole remainder goes to this destination: with 5000 cents left after earlier
    	// destinations and fees, destinationAmount becomes 5000.
    	newDestination.destinationAmount =
    			TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(this);
    	// Fee and waiver flag are copied unchanged; the waiver is not applied to the amount here.
    	newDestination.feeAmount = destination.feeAmountInCents;
    	newDestination.isFeeWaived = destination.isFeeWaived;
        newDestination.fundingDestinationType = destination.fundingDestinationType;
        
        List<TransactionFundingDestination> destinations = TransactionManager.getInstance().getFundingDestinations();
        destinations.add(newDestination);
        TransactionManager.getInstance().setFundingDestinations(destinations);
    	startActivityForResult(new Intent(this, TransactionConfirmationActivity.class), GENERIC_REQUEST_CODE);
    	// Reports RESULT_OK to this screen's caller and closes it, leaving the next screen on top.
    	setResult(Activity.RESULT_OK);
    	finish();
    }

    /**
     * Passes the chosen destination, plus the same available-destinations extra this screen
     * received, to AddDestinationAmountActivity, then finishes with RESULT_OK.
     */
    private void launchAddDestinationAmount(AvailableFundingDestination destination)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.zentavo.ingo.android.extra.funding_destination", destination);
        // Forwarded unchanged so the next screen gets the full list again.
        bundle.putSerializable("com.zentavo.ingo.android.extra.availableDestinations",
                getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.availableDestinations"));
        Intent intent = new Intent(this, AddDestinationAmountActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, GENERIC_REQUEST_CODE);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getCancellingWhere() {
        return "CANCEL_BEFORE_CHECK";
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
        // Paints the root with the branding content background color, parsed from its string form.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
    }

    @Override
    protected void gatherViews() {
        fundsRemainingTextView = (TextView)findViewById(com.zentavo.ingo.android.R.id.activity_choose_account_funds_remaining);
        goButton = (IngoButton)findViewById(com.zentavo.ingo.android.R.id.activity_choose_destination_go_button);
        accounsRecyclerView = (RecyclerView)findViewById(com.zentavo.ingo.android.R.id.activity_choose_account_recycler_view);
        root = findViewById(com.zentavo.ingo.android.R.id.activity_choose_destination_root);
    }

    /**
     * Reads the remaining amount after existing destinations and fees from TransactionManager and
     * caches it in remainingFunds for the chooser's fee check. It also shows that amount as a
     * dollar string; calling it again refreshes both.
     */
    public void showSingleFee() {
        remainingFunds = TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(this);
        fundsRemainingTextView.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, remainingFunds));
    }

    /**
     * No list view here; the RecyclerView set up in onCreate holds the destinations.
     */
    @Override
    protected void initListView() {}

    /**
     * Flattens destinations into one list of mixed items: String entries become section header
     * rows and AvailableFundingDestination entries become card rows, with the view type picked by
     * item class. It tracks a single selection by reference and by index, and repaints the old and
     * new rows on each tap.
     */
    private static class AvailableDestinationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds Strings for headers and destinations for cards; getItemViewType and
         * onBindViewHolder rely on that split.
         */
        private List<Object> data;
        /**
         * When false, bill-pay and issuer 6 destinations get no click listener and are masked; the
         * activity passes true.
         */
        private boolean billsClickable;
        private ChooseDestinationCallback callback;
        private ChooseDestinationActivity context;
        /**
         * Adapter position of the selected card, used to repaint it when the selection changes;
         * reset to 0 by clearSelection.
         */
        private int selectedIndex;
        private AvailableFundingDestination selectedDestination;
        private List<AvailableFundingDestination> availableFundingDestinations;
        /**
         * Never changed after this initializer; when false, cards would hide their fee area.
         */
        private boolean showFees = true;

        public AvailableDestinationAdapter(AvailableDestinationsResponse availableFundingDestinations,
                ChooseDestinationActivity context, boolean billsClickable, ChooseDestinationCallback callback) {
            // The response must be non-null; its list is iterated directly below.
            this.availableFundingDestinations = availableFundingDestinations.availableDestinations;
            this.context = context;
            this.billsClickable = billsClickable;
            this.callback = callback;
            this.data = new LinkedList<Object>();
            List<AvailableFundingDestination> nonMoneyItems = new LinkedList<AvailableFundingDestination>();
            List<AvailableFundingDestination> billPay = new LinkedList<AvailableFundingDestination>();
            AvailableFundingDestination amazon = null;
            AvailableFundingDestination moneygram = null;

            // Bill-pay support is tested first, so a bill-pay destination goes to the bills
            // section even with issuer 6 or 7. Only the last issuer 6 and last issuer 7
            // destinations are kept, and they end the money section in that order.
            for (AvailableFundingDestination destination : this.availableFundingDestinations) {
                if (destinationSupportsBillPay(destination))
                    billPay.add(destination);
                else if (destination.accountIssuer == 6)
                    amazon = destination;
                else if (destination.accountIssuer == 7)
                    moneygram = destination;
                else
                    nonMoneyItems.add(destination);
            }

            if (amazon != null)
                nonMoneyItems.add(amazon);

            if (moneygram != null)
                nonMoneyItems.add(moneygram);

            data = new LinkedList<Object>();

            // A header is added only for a non-empty section. Two plain accounts, one issuer 7
            // entry and one bill give [money header, account, account, issuer 7, bills header,
            // bill], six rows.
            if (nonMoneyItems.size() > 0) {
                data.add(context.getString(com.zentavo.ingo.android.R.string.activity_accounts_my_money));
                data.addAll(nonMoneyItems);
            }

            if (billPay.size() > 0) {
                data.add(context.getString(com.zentavo.ingo.android.R.string.activity_accounts_my_bills));
                data.addAll(billPay);
            }
        }

        /**
         * Drops the selection, repaints the row at the old index so its checkmark and disclaimer
         * hide, and resets the index to 0.
         */
        public void clearSelection() {
            this.selectedDestination = null;
            notifyItemChanged(selectedIndex);
            selectedIndex = 0;
        }

        /**
         * Layout resource ids double as view types, which onCreateViewHolder switches on; a String
         * item is a header, anything else a card.
         */
        @Override
        public int getItemViewType(int position) {
            if(data != null) {
                if(data.get(position) instanceof String)
                    return com.zentavo.ingo.android.R.layout.listview_account_section;
                else
                    return com.zentavo.ingo.android.R.layout.listview_item_account_card;
            }
            return 0;
        }

        /**
         * Compares by reference, so only the same object instance counts as selected.
         */
        private boolean isDestinationSelected(AvailableFundingDestination destination) {
            return destination == selectedDestination;
        }

        private RecyclerView.ViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(com.zentavo.ingo.android.R.layout.listview_item_account_card, parent, false);
            return new DestinationViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case com.zentavo.ingo.android.R.layout.listview_item_account_card:
                    return createAccountViewHolder(parent, viewType);
                case com.zentavo.ingo.android.R.layout.listview_account_section:
                    View view = LayoutInflater.from(context).inflate(com.zentavo.ingo.android.R.layout.listview_account_section, parent, false);
                    return new SimpleViewHolder(view);
                default:
                    // Only the two layout ids from getItemViewType are valid; any other type
                    // throws.
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            switch (itemType) {
                case com.zentavo.ingo.android.R.layout.listview_account_section:
                    // There are at most two headers. The one at position 0 shows its own text, and
                    // any later one is the bills header, so it gets the bills title.
                    if(0 == position) {
                        ((TextView) ((SimpleViewHolder) holder).view.findViewById(com.zentavo.ingo.android.R.id.listview_account_section_text)).setText((String) data.get(position));
                    } else {
                        ((TextView) ((SimpleViewHolder) holder).view.findViewById(com.zentavo.ingo.android.R.id.listview_account_section_text)).setText(context.getString(com.zentavo.ingo.android.R.string.activity_accounts_my_bills));
                    }
                    break;
                case com.zentavo.ingo.android.R.layout.listview_item_account_card:
                    populateDestinationViewHolder(position, (AvailableFundingDestination)data.get(position), (DestinationViewHolder)holder);
                    break;
            }
        }

        private boolean destinationSupportsBillPay(AvailableFundingDestination destination) {
            return destination.supportsBillPay;
        }
        
        /**
         * For issuer 6 and 7 destinations, uses the disclaimer HTML from the named application
         * feature's configuration when both exist, otherwise a bundled string resource. Other
         * issuers get null, which leaves the disclaimer empty.
         */
        private Spanned getDisclaimerText(AvailableFundingDestination destination) {
            if (destination.accountIssuer == 6)
            {
            	if (context != null && context.getApplicationFeature("AmazonGiftCode") != null && context.getApplicationFeature("AmazonGiftCode").featureConfigurations != null)
            		return Html.fromHtml(context.getApplicationFeature("AmazonGiftCode").featureConfigurations.amazonGiftCardDisclaimer);
            	else
            		return Html.fromHtml(context.getString(com.zentavo.ingo.android.R.string.amazon_disclaimer));
            }
            else if (destination.accountIssuer == 7)
            {
            	if (context != null && context.getApplicationFeature("MoneyGramGiftCode") != null && context.getApplicationFeature("MoneyGramGiftCode").featureConfigurations != null)
            		return Html.fromHtml(context.getApplicationFeature("MoneyGramGiftCode").featureConfigurations.moneyGramGiftCodeDisclaimer);
            	else
            		return Html.fromHtml(context.getString(com.zentavo.ingo.android.R.string.moneygram_disclaimer));
            }
            else
                return null;
        }

        /**
         * Binds one card: click handling, disclaimer, icon, name, fees, greyed-out mask and
         * checkmark. Holders are recycled, so each view touched is set in both branches and no
         * state carries over from the previous row.
         */
        private void populateDestinationViewHolder(final int position, final AvailableFundingDestination destination, final DestinationViewHolder holder) {
            
            // Unclickable cards have their listener removed rather than keeping one from a
            // recycled row.
            if ((!billsClickable && destinationSupportsBillPay(destination)) ||
                    (!billsClickable && destination.accountIssuer == 6))
                holder.root.setOnClickListener(null);
            else {
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Repaints the previously selected row first so its checkmark clears, then
                        // the new one, before telling the activity.
                        notifyItemChanged(selectedIndex);
                        selectedDestination = destination;
                        // position is the value captured when this row was bound.
                        selectedIndex = position;
                        notifyItemChanged(position);
                        callback.destinationChosen(destination);
                    }

                });
            }

            holder.disclaimer.setText(getDisclaimerText(destination));
            // The disclaimer shows only on the selected card, and only for issuer 6 or 7.
            if (isDestinationSelected(destination) && (destination.accountIssuer == 6 || destination.accountIssuer == 7)) {
                holder.disclaimer.setVisibility(View.VISIBLE);
            }
            else {
                holder.disclaimer.setVisibility(View.GONE);
            }

            holder.icon.setImageDrawable(AccountIssuerType.getAccountIssuerDrawable(context, destination.accountIssuer));
            // Issuer 6 and 7 icons get fixed pixel insets; others are reset to zero because the
            // holder may be reused.
            if (destination.accountIssuer == 6 || destination.accountIssuer == 7)
                holder.icon.setPadding(35, 25, 35, 25);
            else
                holder.icon.setPadding(0, 0, 0, 0);
            holder.nickName.setText(destination.displayName);
            holder.feelabel.setVisibility(View.VISIBLE);
            // The mask is hidden first, then populateFees may show it for a fee that is too large,
            // and the check below shows it for used or unclickable destinations.
            if (showFees) {
            	holder.mask.setVisibility(View.INVISIBLE);
            	populateFees(destination, holder);
            	// Greys out destinations already in the transaction, and those left unclickable
            	// when billsClickable is false.
            	if (isAUsedFundingDestination(destination) || (!billsClickable && destinationSupportsBillPay(destination)) ||
            			(!billsClickable && destination.accountIssuer == 6)) {
                    holder.mask.setVisibility(View.VISIBLE);
            	}
            	else if (holder.mask.getVisibility() != View.VISIBLE) {
            		holder.mask.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.feeLayout.setVisibility(View.GONE);
                holder.feelabel.setVisibility(View.GONE);
            }

            if (isDestinationSelected(destination)) 
                holder.checkMark.setVisibility(View.VISIBLE);
            else 
                holder.checkMark.setVisibility(View.INVISIBLE);
        }

        /**
         * A non-bill-pay destination with a fee of zero or less shows the free label in the
         * default color. Otherwise the fee is shown in dollars in gold. A waived fee is struck
         * through with the waived label shown, and an unwaived one is checked against remaining
         * funds.
         */
        private void populateFees(AvailableFundingDestination destination, DestinationViewHolder holder) {
            holder.feeLayout.setVisibility(View.VISIBLE);
            if (!destinationSupportsBillPay(destination) && destination.feeAmountInCents <= 0) {
                holder.fee.setTextColor(holder.defaultFeeColors);
                holder.fee.setText(context.getString(com.zentavo.ingo.android.R.string.activity_funds_timing_free));
                holder.feeWaived.setVisibility(View.GONE);
            }
            else {
                holder.fee.setTextColor(context.getResources().getColor(com.zentavo.ingo.android.R.color.reward_gold));
                holder.fee.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(context, destination.feeAmountInCents));
                if (destination.isFeeWaived) {
                    holder.fee.setPaintFlags(holder.feeWaived.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.feeWaived.setVisibility(View.VISIBLE);
                }
                else {
                    checkFeeTooLargeForRemainingFunds(holder, destination);
                    holder.fee.setPaintFlags(holder.feeWaived.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.feeWaived.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Greys out the card when its fee is at least the remaining amount, read fresh from
         * TransactionManager. With 1000 cents remaining, a 1000-cent fee masks it and a 999-cent
         * fee does not, matching the activity's rule that the remainder must stay above zero.
         */
        public void checkFeeTooLargeForRemainingFunds(DestinationViewHolder holder, AvailableFundingDestination destination) {
            long remainingAmount = TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(context);
            if (destination.feeAmountInCents >= remainingAmount) holder.mask.setVisibility(View.VISIBLE);
            else holder.mask.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        /**
         * Looks up each card view once per holder so binding only sets values.
         */
        class DestinationViewHolder extends RecyclerView.ViewHolder {

            View root;
            CardView cardView;
            ImageView icon;
            View mask;
            ImageView checkMark;
            TextView feeWaived;
            TextView fee;
            ColorStateList defaultFeeColors;
            LinearLayout feeLayout;
            TextView feelabel;
            TextView nickName;
            TextView disclaimer;

            public DestinationViewHolder(View view) {
                super(view);
                root = view.findViewById(com.zentavo.ingo.android.R.id.root);
                cardView = (CardView) view.findViewById(com.zentavo.ingo.android.R.id.account_card);
                icon = (ImageView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_icon);
                mask = view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_grayed_out_view);
                checkMark = (ImageView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_checked_image);
                feeWaived = (TextView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_additional_fee_waived);
                fee = (TextView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_additional_fee);
                // Keeps the layout's original fee colors so populateFees can restore them after a
                // row showed a gold fee.
                defaultFeeColors = fee.getTextColors();
                feeLayout = (LinearLayout)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_additional_fee_layout);
                feelabel = (TextView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_additional_fee_label);
                nickName = (TextView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_nickname);
                disclaimer = (TextView)view.findViewById(com.zentavo.ingo.android.R.id.list_item_account_disclaimer);
                // Lets links inside the HTML disclaimer respond to taps.
                disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        /**
         * Wraps a section header row; its text view is looked up at bind time.
         */
        class SimpleViewHolder extends RecyclerView.ViewHolder {
            View view;

            SimpleViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
            }
        }

        /**
         * Implemented by the activity to react to a card tap after the adapter has updated its
         * selection.
         */
        interface ChooseDestinationCallback {
            void destinationChosen(AvailableFundingDestination destination);
        }
    }
}
