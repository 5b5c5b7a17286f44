/*
 * Turns one TransactionResponse into the rows of a transaction detail list and renders each row as
 * a list item view. The constructor builds every row up front in a fixed order: check image,
 * status, date, id, deposit type, check amount, fees, an optional reward or promotion total, one
 * row per funding destination, then status-specific info rows. getView picks a populate method by
 * the row's runtime class, and each method recycles an offered view only when its tag is a row of
 * the same class and, for shaded rows, the same position parity. The check image view is inflated
 * once and cached, and its image is fetched by a background task that destroy cancels. The
 * constructor reorders the transaction's own fundingDestinations list in place.
 */
package com.tordaria.ingosdk.android.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.DepositType;
import com.tordaria.ingosdk.android.constants.FundingDestinationStatus;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.ReviewActivity;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Row positions set both the display order and the alternating shading, so inserting a row shifts
 * the shade of every row after it.
 */
public class TransactionHistoryDetailAdapter extends BaseAdapter {

    /**
     * Supplies strings, colors and resources, inflates views, and starts the dial, review and link
     * intents.
     */
    private AbstractIngoActivity activity;
    /**
     * Filled by the constructor and the public add...Row methods; getView reads it by position.
     */
    private List<TransactionRow> rows;
    private TransactionResponse transaction;
    /**
     * Set when the image row is first inflated; the image task callbacks write into it.
     */
    private CheckPreviewView frontPreview;
    /**
     * Cached image row view, so the check image is inflated and loaded once however often the list
     * rebinds.
     */
    private View transactionCheckImage;
    /**
     * Stays null until the image row is first shown; once set, it blocks a second download.
     */
    private GetImageBytesAsyncTask frontTask;
    /**
     * Source fee in pennies, since it is passed to the penny-to-dollar formatter.
     */
    private long sourceFee;
    private boolean splitFees = true;
    /**
     * Used as a layout height in pixels for the action button's margin view; zero until
     * setLastCellMargin runs.
     */
    private int marginHeight;
    /**
     * Read once from the branding singleton when the adapter is built, and copied into each row
     * that uses it.
     */
    private int defaultTextColor = ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentTextColor());

    /**
     * Builds the whole row list eagerly from data the transaction already holds; the order of the
     * add calls is the display order.
     */
    public TransactionHistoryDetailAdapter(AbstractIngoActivity activity, TransactionResponse transaction)
    {
        this.activity = activity;
        this.transaction = transaction;

        sourceFee = transaction.fundingSource.feeAmount;

        // The minus prefix is chosen only from the source fee, then reused for every destination
        // fee, so with a source fee of 0 a destination fee of 150 shows with no minus.
        String sourceFeeLabelPrefix = "";

        if(sourceFee > 0)
        {
            sourceFeeLabelPrefix = "-";
        }

        rows = new LinkedList<TransactionRow>();

        // The image row comes first, so it sits at position 0 and the status row at odd position 1
        // gets the shaded background.
        rows.add(new TransactionImage());
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_detail_status), TransactionStatus.getTitleDisplayStatusByValue(transaction.transactionStatus), getTextColorForTransactionStatus(transaction.transactionStatus)));
        // createdOn is an ISO 8601 string, parsed to a date and then formatted for display.
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_detail_date_submitted), DateUtils.getMonthTimeDisplayFromDate(DateUtils.dateFromISO8601DateString(transaction.createdOn)), defaultTextColor));
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_details_trans_id), getTransactionIdDisplayString(), defaultTextColor));
        // Any deposit type other than MONEY_IN_DAYS gets the minutes label.
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_details_type), activity.getString(transaction.depositType == DepositType.MONEY_IN_DAYS ? R.string.activity_funds_timing_money_in_days : R.string.activity_funds_timing_money_in_minutes), defaultTextColor));
        // userEnteredAmount is in pennies, so 12345 is formatted as a dollar amount of 123.45.
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_detail_check_amount), StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, transaction.userEnteredAmount), defaultTextColor));

        // destinations is the transaction's own list, so the reordering below also changes
        // transaction.fundingDestinations, and later loops in this constructor see the new order.
        List<TransactionFundingDestination> destinations = transaction.fundingDestinations;
        // With one destination there is nothing to reorder. With more, only the first issuer 6
        // destination moves: [A(6), B, C(6)] becomes [B, C(6), A(6)].
        if(destinations.size() > 1)
        {
            for(int i = 0; i < destinations.size(); i++)
            {
                if(destinations.get(i).issuer == 6)
                {
                    //move the first issuer 6 destination to the end of the list
                    destinations.add(destinations.remove(i));
                    // Stopping here keeps the loop from reaching the moved element again at the
                    // end of the list.
                    break;
                }
            }
        }

        if(splitFees)
        {
            //one row for the source fee, then one per charged destination fee
            rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_detail_ingo_fee), sourceFeeLabelPrefix+StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, sourceFee), defaultTextColor));
            // Only destination fees above zero that are not waived get a row, so a waived fee of
            // 200 adds nothing, while the source fee row is added even when it is 0.
            for(TransactionFundingDestination destination : destinations)
            {
                if(destination.feeAmount > 0 && !destination.isFeeWaived)
                    rows.add(new TransactionBasicText(destination.displayName + " "+activity.getString(R.string.history_transaction_detail_fee), sourceFeeLabelPrefix+StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, destination.feeAmount), defaultTextColor));
            }
        }
        else
        {
            long totalFees = 0;
            //sums the destination fees that aren't waived, plus the source fee
            for(TransactionFundingDestination destination : destinations)
            {
                totalFees += destination.isFeeWaived ? 0: destination.feeAmount;
            }
            totalFees += sourceFee;
            rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_detail_fees), sourceFeeLabelPrefix+StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalFees), defaultTextColor));
        }

        // Rewards take precedence: if any destination has a positive reward, no promotion row is
        // shown even when promotions exist.
        if(transactionHasRewards()) {
            calculateAndAddRewardRow();
        } else if(transactionHasPromotion()) {
            calculateAndAddPromotionRow();
        }

        // The list changes while it is being indexed. After a match is moved to the end, the index
        // and the count of unvisited elements both step back, so each element is checked once.
        int remaining = destinations.size();
        for(int i = 0; i < remaining; i++)
        {
            TransactionFundingDestination destination = destinations.get(i);
            // Example: [A(6,3), B, C(6,3)] ends as [B, A, C]; both matches move to the end and
            // keep their relative order.
            if(destination.issuer == 6 && destination.fundingDestinationType == 3)
            {
                //issuer 6 destinations of type 3 go last
                destinations.remove(destination);
                destinations.add(destination);
                i--;
                remaining--;
            }
        }

        // One row per destination in its final order. The two special row classes are chosen only
        // when destinationSpecificProperties is present, which is what lets their populate methods
        // read it without a null check.
        for(TransactionFundingDestination destination : destinations)
        {
            if(destination.destinationSpecificProperties != null && destination.fundingDestinationType == 3 && destination.issuer == 7)
                rows.add(new TransactionMoneygramText(destination, getTextColorForFundingDestinationStatus(destination.fundingDestinationStatus)));
            else if(destination.destinationSpecificProperties != null && destination.fundingDestinationType == 3 && destination.issuer == 6)
                rows.add(new TransactionAmazonText(destination, getTextColorForFundingDestinationStatus(destination.fundingDestinationStatus)));
            else
                rows.add(new TransactionBasicText(destination.displayName, StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalDestinationAmount(destination)), getTextColorForFundingDestinationStatus(destination.fundingDestinationStatus)));
        }

        // Info rows come after every destination row. The switch covers exactly the five statuses
        // shouldDisplayInfoRow accepts, so each accepted status adds at least one row.
        if(shouldDisplayInfoRow())
        {
            switch(transaction.transactionStatus)
            {
                case TransactionStatus.RETURNED:
                case TransactionStatus.DECLINED:
                    addDeclineRow();
                    break;
                case TransactionStatus.LOAD_FAILED:
                    addLoadFailedRows();
                    break;
                case TransactionStatus.CHECK_FRANKING_PENDING:
                case TransactionStatus.CHECK_FRANKING_RESET:
                    addCheckFrankingRows();
                    break;
                //no other rows
            }
        }
    }

    /**
     * Affects only action button views bound after this call, because the height is read inside
     * populateTransactionInfoActionButton; views already shown keep their old margin until the
     * list rebinds them.
     */
    public void setLastCellMargin(int margin) {
        marginHeight = margin;
    }

    /**
     * Adds a message row with the alert icon, then a button whose click handler dials the number
     * in activity_more_phone when the status is LOAD_FAILED.
     */
    public void addLoadFailedRows() {
        rows.add(new TransactionInfoText(transaction.transactionStatusMessage, R.drawable.alert));
        rows.add(new TransactionInfoActionButton(activity.getString(R.string.history_transaction_detail_call)));
    }

    /**
     * Adds the same alert message row, then a button whose click handler restarts the check review
     * flow for the franking statuses.
     */
    public void addCheckFrankingRows() {
        rows.add(new TransactionInfoText(transaction.transactionStatusMessage, R.drawable.alert));
        rows.add(new TransactionInfoActionButton(activity.getString(R.string.history_transaction_detail_complete_check_button)));
    }

    /**
     * Declined and returned transactions get the message alone, with the declined-check icon and
     * no action button.
     */
    public void addDeclineRow() {
        rows.add(new TransactionInfoText(transaction.transactionStatusMessage, R.drawable.check_declined));
    }

    /**
     * Accepts the same five statuses the constructor's switch handles.
     */
    public boolean shouldDisplayInfoRow() {
        switch(transaction.transactionStatus) {
            case TransactionStatus.RETURNED:
            case TransactionStatus.LOAD_FAILED:
            case TransactionStatus.DECLINED:
            case TransactionStatus.CHECK_FRANKING_PENDING:
            case TransactionStatus.CHECK_FRANKING_RESET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds any reward and promotion to the base amount and counts a missing info object as 0, so
     * 5000 plus a reward of 250 and no promotion gives 5250 pennies.
     */
    public long totalDestinationAmount(TransactionFundingDestination destination) {
        return destination.destinationAmount + (destination.rewardInfo != null ? destination.rewardInfo.rewardAmount : 0) + (destination.promoInfo != null ? destination.promoInfo.promotionAmount : 0);
    }

    /**
     * True as soon as one destination has a reward above zero; rewards of 0 or below are ignored.
     */
    public boolean transactionHasRewards() {
        for(TransactionFundingDestination dest : transaction.fundingDestinations) {
            if(dest.rewardInfo != null && dest.rewardInfo.rewardAmount > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean transactionHasPromotion() {
        for(TransactionFundingDestination dest : transaction.fundingDestinations) {
            if(dest.promoInfo != null && dest.promoInfo.promotionAmount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums only positive rewards across all destinations, in pennies: rewards of 100 and 250 give
     * a row reading + followed by the formatted 350.
     */
    public void calculateAndAddRewardRow() {
        long totalRewards = 0L;
        for(TransactionFundingDestination dest : transaction.fundingDestinations) {
            if(dest.rewardInfo != null && dest.rewardInfo.rewardAmount > 0) {
                totalRewards+=dest.rewardInfo.rewardAmount;
            }
        }
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_details_reward), "+" + StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalRewards), defaultTextColor));
    }

    /**
     * Called only when no destination has a positive reward; it sums positive promotion amounts
     * the same way, so promotions of 300 and 0 show + and the formatted 300.
     */
    public void calculateAndAddPromotionRow() {
        long totalPromotions = 0L;
        for(TransactionFundingDestination dest : transaction.fundingDestinations) {
            if(dest.promoInfo != null && dest.promoInfo.promotionAmount > 0) {
                totalPromotions+=dest.promoInfo.promotionAmount;
            }
        }
        rows.add(new TransactionBasicText(activity.getString(R.string.history_transaction_details_promotion), "+" + StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalPromotions), defaultTextColor));
    }

    /**
     * Shows the tail of the id: for a 20-character id it returns characters 8 through 19. An id
     * shorter than 12 characters makes substring throw StringIndexOutOfBoundsException, which
     * fails the constructor.
     */
    public String getTransactionIdDisplayString()
    {
        //last 12 characters of the transaction id
        String transactionId = transaction.transactionId;
        return transactionId.substring(transactionId.length() - 12);
    }

    /**
     * The status is cast to int for the switch. LOAD_FAILED and both franking statuses get the
     * alert color, the pending, initiated and completed credit statuses a fixed color literal, and
     * any other status the branding content text color.
     */
    public int getTextColorForTransactionStatus(long transactionStatus)
    {
        switch((int)transactionStatus)
        {
            case TransactionStatus.LOAD_FAILED:
            case TransactionStatus.CHECK_FRANKING_PENDING:
            case TransactionStatus.CHECK_FRANKING_RESET:
                return activity.getResources().getColor(R.color.alert_color);
            case TransactionStatus.CREDIT_PENDING:
            case TransactionStatus.COMPLETED:
            case TransactionStatus.CREDIT_INITIATED:
                return ColorUtils.convertStringColorToInt("#6dbb6e");
            default:
                return ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentTextColor());
        }
    }

    /**
     * Unlike the transaction status color, a destination status not listed here gets plain black
     * rather than the branding color.
     */
    public int getTextColorForFundingDestinationStatus(long fundingDestinationStatus)
    {
        switch((int)fundingDestinationStatus)
        {
            case FundingDestinationStatus.FUNDING_FAILED:
                return activity.getResources().getColor(R.color.alert_color);
            case FundingDestinationStatus.FUNDING_COMPLETED:
                return ColorUtils.convertStringColorToInt("#6dbb6e");
            case FundingDestinationStatus.UNKNOWN:
            case FundingDestinationStatus.NOT_ATTEMPTED:
                return ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentTextColor());
            default:
                return activity.getResources().getColor(android.R.color.black);
        }
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows == null ? null : rows.get(i);
    }

    /**
     * Uses the row object's inherited hashCode, which stays the same for a given row but is not
     * guaranteed to differ between rows.
     */
    @Override
    public long getItemId(int i) {
        return rows == null ? -1 : rows.get(i).hashCode();
    }

    /**
     * The adapter does not override getViewTypeCount, so the list may offer any recycled view
     * here; each populate method checks the view's tag to decide whether it can reuse it.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Object row = getItem(i);
        if(row instanceof TransactionImage) {
            return populateTransactionImage((TransactionImage)row, view, viewGroup);
        } else if(row instanceof TransactionBasicText) {
            return populateTransactionBasicText(i, (TransactionBasicText)row, view, viewGroup);
        } else if(row instanceof TransactionInfoText) {
            return populateTransactionInfoText((TransactionInfoText)row, view, viewGroup);
        } else if(row instanceof TransactionInfoActionButton) {
            return populateTransactionInfoActionButton((TransactionInfoActionButton)row, view, viewGroup);
        } else if(row instanceof TransactionAmazonText) {
            return populateTransactionAmazonText(i, (TransactionAmazonText)row, view, viewGroup);
        } else if(row instanceof TransactionMoneygramText) {
            return populateTransactionMoneygramText(i, (TransactionMoneygramText)row, view, viewGroup);
        }
        return null;
    }

    /**
     * Does nothing when the image row was never shown, because frontTask is then null;
     * cancel(true) also allows the worker thread to be interrupted.
     */
    public void destroy()
    {
        if(frontTask != null)
        {
            if(!frontTask.isCancelled())
            {
                frontTask.cancel(true);
            }
        }
    }

    /**
     * Empty base type so every kind of row can share one list; getView tells them apart with
     * instanceof.
     */
    private class TransactionRow {

    }

    /**
     * Holds only the label; what a click does is decided from the transaction status in
     * populateTransactionInfoActionButton.
     */
    private class TransactionInfoActionButton extends TransactionRow
    {
        private String text;
        public TransactionInfoActionButton(String text)
        {
            this.text = text;
        }
    }

    /**
     * Marker row for the check image; its state lives in the adapter's image fields.
     */
    private class TransactionImage extends TransactionRow
    {

    }

    /**
     * A label, a value and the value's text color, all resolved when the row is built.
     */
    private class TransactionBasicText extends TransactionRow
    {
        public String leftText;
        public String rightText;
        public int color;

        public TransactionBasicText(String left, String right, int color)
        {
            this.leftText = left;
            this.rightText = right;
            this.color = color;
        }
    }

    /**
     * Keeps the whole destination so the view can read amount, status and
     * destinationSpecificProperties at bind time.
     */
    private class TransactionAmazonText extends TransactionRow
    {
        public TransactionFundingDestination destination;
        public int color;

        public TransactionAmazonText(TransactionFundingDestination destination,int color)
        {
            this.destination = destination;
            this.color = color;
        }
    }

    /**
     * Holds the destination for the issuer 7, type 3 row, read in full when the view is bound.
     */
    private class TransactionMoneygramText extends TransactionRow
    {
        public TransactionFundingDestination destination;
        public int color;

        public TransactionMoneygramText(TransactionFundingDestination destination,int color)
        {
            this.destination = destination;
            this.color = color;
        }
    }

    /**
     * Message text from transactionStatusMessage and a drawable resource id for the icon.
     */
    private class TransactionInfoText extends TransactionRow
    {
        private String text;
        private int icon;
        public TransactionInfoText(String text, int icon)
        {
            this.text = text;
            this.icon = icon;
        }
    }

    /**
     * Binds a destination row of issuer 7 and type 3. The name, total amount and pickup location
     * are set on every bind; the remaining blocks depend on the destination status.
     */
    public View populateTransactionMoneygramText(final int position, final TransactionMoneygramText transactionMoneygramText, View currView, ViewGroup parent)
    {
        View view = currView;
        // The view is reused only when its tag is a row of the same type and parity. The tag is set
        // at the end of this method.
        if(view == null || !(view.getTag() instanceof  TransactionMoneygramText) || rows.indexOf(view.getTag()) % 2 != position % 2)
        {
            //inflate
            view = LayoutInflater.from(activity).inflate(R.layout.transaction_history_moneygram_text, parent, false);
        }
        // Even positions set no background.
        if(position % 2 != 0)
            view.findViewById(R.id.transaction_history_moneygram_text_root).setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getTransactionItemShadeBackground()));
        ((TextView)view.findViewById(R.id.transaction_history_text_id)).setText(transactionMoneygramText.destination.displayName);
        ((TextView)view.findViewById(R.id.transaction_history_text_amount)).setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalDestinationAmount(transactionMoneygramText.destination)));
        ((TextView)view.findViewById(R.id.transaction_history_text_amount)).setTextColor(transactionMoneygramText.color);
        // These two are made visible on every bind, whatever the status.
        view.findViewById(R.id.transaction_history_moneygram_cash_pick_location_label).setVisibility(View.VISIBLE);
        view.findViewById(R.id.transaction_history_moneygram_cash_pick_location).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.transaction_history_moneygram_cash_pick_location)).setText(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramOriginationState);
        // The claim and pickup details show only for status 3. Every other status hides those
        // blocks, including the pickup container.
        if(transactionMoneygramText.destination.fundingDestinationStatus != FundingDestinationStatus.FUNDING_COMPLETED)
        {
            view.findViewById(R.id.transaction_history_text_redeem).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_claim_code_container).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_by_container).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_text_moneygram_mobile_pass).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_sender_container).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_spacer).setVisibility(View.GONE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_container).setVisibility(View.GONE);
        }
        else
        {
            // The store finder and mobile pass texts are HTML anchors made clickable by
            // LinkMovementMethod, and each also gets a ViewLinkClickListener that opens the same
            // URL with ACTION_VIEW.
            view.findViewById(R.id.transaction_history_text_redeem).setVisibility(View.VISIBLE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_claim_code_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.transaction_history_moneygram_cash_pick_sender_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.transaction_history_text_moneygram_mobile_pass).setVisibility(View.VISIBLE);
            view.findViewById(R.id.transaction_history_spacer).setVisibility(View.VISIBLE);

            ((TextView)view.findViewById(R.id.transaction_history_sender_name)).setText(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramSenderName);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setText(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramRemittanceCode);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setTextIsSelectable(true);

            // A pickup date takes precedence; the pick-up-by date shows only when there is no
            // pickup date, and with neither set no date block is made visible here.
            if (transactionMoneygramText.destination.destinationSpecificProperties.moneyGramCashPickUpDate != null)
            {
                view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_container).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_date)).setText(DateUtils.getMonthTimeDisplayFromDate(DateUtils.dateFromISO8601DateString(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramCashPickUpDate)));
            } else if (transactionMoneygramText.destination.destinationSpecificProperties.moneyGramCashPickUpByDate != null) {
                view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_by_container).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.transaction_history_moneygram_cash_pick_up_by_date)).setText(DateUtils.getMonthTimeDisplayFromDate(DateUtils.dateFromISO8601DateString(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramCashPickUpByDate)));
            }

            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setText(Html.fromHtml("<a href=\"" + transactionMoneygramText.destination.destinationSpecificProperties.moneyGramStoreFinderUrl + "\">MoneyGram Locator</a>"));
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setOnClickListener(new ViewLinkClickListener(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramStoreFinderUrl));
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setMovementMethod(LinkMovementMethod.getInstance());

            ((TextView)view.findViewById(R.id.transaction_history_text_moneygram_mobile_pass)).setText(Html.fromHtml("<a href=\"" + transactionMoneygramText.destination.destinationSpecificProperties.moneyGramMobilePassUrl + "\">" + transactionMoneygramText.destination.destinationSpecificProperties.moneyGramMobilePassLabel + "</a>"));

            ((TextView)view.findViewById(R.id.transaction_history_text_moneygram_mobile_pass)).setOnClickListener(new ViewLinkClickListener(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramMobilePassUrl));
            ((TextView)view.findViewById(R.id.transaction_history_text_moneygram_mobile_pass)).setMovementMethod(LinkMovementMethod.getInstance());
            // Tapping the info icon opens the activity's dialog for the origination state; this
            // listener is attached only in the completed branch.
            view.findViewById(R.id.transaction_history_info_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showMoneyGramInfoDialog(transactionMoneygramText.destination.destinationSpecificProperties.moneyGramOriginationState);
                }
            });
        }
        // Tagging with the row lets the next bind find this view's old position with rows.indexOf
        // and compare its parity.
        view.setTag(transactionMoneygramText);
        return view;
    }

    /**
     * Binds a destination row of issuer 6 and type 3, using the same recycling and shading rules
     * as the issuer 7 row.
     */
    public View populateTransactionAmazonText(final int position, final TransactionAmazonText text, View currView, ViewGroup parent)
    {
        View view = currView;
        // rows.indexOf walks the linked list comparing with equals, which the row classes inherit
        // from Object, so it finds the exact row object the view was last bound to.
        if(view == null || !(view.getTag() instanceof  TransactionAmazonText) || rows.indexOf(view.getTag()) % 2 != position % 2)
        {
            //inflate
            view = LayoutInflater.from(activity).inflate(R.layout.transaction_history_amazon_text, parent, false);
        }
        if(position % 2 != 0)
            view.findViewById(R.id.transaction_history_amazon_text_root).setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getTransactionItemShadeBackground()));
        ((TextView)view.findViewById(R.id.transaction_history_text_id)).setText(text.destination.displayName);
        ((TextView)view.findViewById(R.id.transaction_history_text_amount)).setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(activity, totalDestinationAmount(text.destination)));
        ((TextView)view.findViewById(R.id.transaction_history_text_amount)).setTextColor(text.color);
        // The gift code and redeem link stay hidden unless the status is 3. The status-3 branch
        // sets them back to visible.
        if(text.destination.fundingDestinationStatus != FundingDestinationStatus.FUNDING_COMPLETED)
        {
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code_label)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setVisibility(View.GONE);

        }
        else
        {
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code_label)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setText(text.destination.destinationSpecificProperties.amazonGiftCode);
            ((TextView)view.findViewById(R.id.transaction_history_text_claim_code)).setTextIsSelectable(true);
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setText(Html.fromHtml("<a href=\"" + text.destination.destinationSpecificProperties.amazonGiftCodeRedemptionUrl + "\">Redeem Claim Code</a>"));
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setOnClickListener(new ViewLinkClickListener(text.destination.destinationSpecificProperties.amazonGiftCodeRedemptionUrl));
            ((TextView)view.findViewById(R.id.transaction_history_text_redeem)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Set last, so the parity check on a later bind uses this row's position.
        view.setTag(text);
        return view;
    }

    /**
     * A fresh view gets its label, click handler and margin; a reused view only has its margin
     * refreshed.
     */
    public View populateTransactionInfoActionButton(TransactionInfoActionButton button, View currView, ViewGroup parent)
    {
        View view = currView;
        if(view == null || !(view.getTag() instanceof  TransactionInfoActionButton))
        {
            //inflate
            view = LayoutInflater.from(activity).inflate(R.layout.transaction_history_action_button, parent, false);

            View v = view.findViewById(R.id.transaction_history_action_button_margin);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // marginHeight goes into both the layout params and the minimum height; the changed
            // params take effect once passed back through setLayoutParams.
            params.height = marginHeight;
            v.setLayoutParams(params);
            v.setMinimumHeight(marginHeight);

            ((Button)view.findViewById(R.id.transaction_history_action_button)).setText(button.text);
            ((Button)view.findViewById(R.id.transaction_history_action_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is chosen from the transaction status at click time; for any
                    // other status the click does nothing.
                    if(transaction.transactionStatus == TransactionStatus.LOAD_FAILED)
                    {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + activity.getString(R.string.activity_more_phone)));
                        activity.startActivity(phoneIntent);
                    }
                    else if(transaction.transactionStatus == TransactionStatus.CHECK_FRANKING_PENDING || transaction.transactionStatus == TransactionStatus.CHECK_FRANKING_RESET)
                    {
                        // The stored void check file is deleted before the review screen starts,
                        // and finishing this activity removes the detail screen from the back
                        // stack.
                        FilesUtil.deleteVoidCheckFile(activity);

                        Intent intent = new Intent(activity, ReviewActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            });
        } else {
            View v = view.findViewById(R.id.transaction_history_action_button_margin);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = marginHeight;
            v.setLayoutParams(params);
            v.setMinimumHeight(marginHeight);
        }
        return view;
    }

    /**
     * Three outcomes: keep a recycled view already tagged as the image row, return the cached
     * view, or inflate once, cache the view and start the download.
     */
    private View populateTransactionImage(TransactionImage destination, View currView, ViewGroup parent)
    {
        if(currView != null && currView.getTag() instanceof TransactionImage)
        {
            //reuse
        }
        else if(transactionCheckImage != null)
        {
            // The cached view already carries the image row tag from its first inflation.
            currView = transactionCheckImage;
        }
        else
        {
            currView = LayoutInflater.from(activity).inflate(R.layout.transaction_history_image, parent, false);
            transactionCheckImage = currView;

            frontPreview = (CheckPreviewView)transactionCheckImage.findViewById(R.id.transaction_history_image_check_preview);
            // Guards against starting a second download for this adapter.
            if(frontTask == null) {
                GetImageBytesAsyncTask.GetImageBytesInfo frontInfo = new GetImageBytesAsyncTask.GetImageBytesInfo();
                frontInfo.isTransactionImage = true;
                frontInfo.imageSide = 0;
                frontInfo.imageType = 0;
                frontInfo.transactionId = transaction.transactionId;

                GetImageBytesAsyncTask.GetImageBytesCallback frontCallback = new GetImageBytesAsyncTask.GetImageBytesCallback(activity) {
                    @Override
                    public void onImageResult(GetImageBytesAsyncTask.GetImageBytesResult result)
                    {
                        // The decoded bitmap goes into the preview and is also stored in the
                        // TransactionManager singleton.
                        TransactionManager.getInstance().setImageBitmap(frontPreview.setPreviewFromBytes(result.image));
                        frontPreview.hideProgress(true);
                    }

                    @Override
                    protected void onFailure(MobileStatusResponse mobileStatus) {
                        // On failure the progress indicator is hidden and no image is set.
                        frontPreview.hideTextAndCamera();
                        frontPreview.hideProgress(true);
                    }
                };
                frontTask = new GetImageBytesAsyncTask(frontCallback, frontInfo, false, false);
                // Progress is shown before the task starts, so it stays visible until one of the
                // callbacks hides it.
                frontPreview.showProgress();
                frontPreview.hideTextAndCamera();
                // THREAD_POOL_EXECUTOR runs this download in parallel instead of queuing it behind
                // other tasks on AsyncTask's default serial executor.
                frontTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            currView.setTag(destination);
        }
        return currView;
    }

    private View populateTransactionBasicText(int index, TransactionBasicText text, View currView, ViewGroup parent)
    {
        // A new view is inflated when none is offered, when the offered one last showed another
        // row class, or when its old row's position has the other parity.
        if(currView == null || !(currView.getTag() instanceof TransactionBasicText) || rows.indexOf(currView.getTag()) % 2 != index % 2)
        {
            //inflate
            currView = LayoutInflater.from(activity).inflate(R.layout.transaction_history_basic_text, parent, false);
        }
        // The tag is set before binding so this view can be reused for a later basic text row of
        // the same parity.
        currView.setTag(text);
        // Only odd rows set a background. A recycled view is reused only at a position of the same
        // parity.
        if(index % 2 != 0)
            currView.findViewById(R.id.transaction_history_basic_text_root).setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getTransactionItemShadeBackground()));
        ((TextView)currView.findViewById(R.id.transaction_history_basic_text_left)).setText(text.leftText);
        ((TextView)currView.findViewById(R.id.transaction_history_basic_text_right)).setText(text.rightText);
        ((TextView)currView.findViewById(R.id.transaction_history_basic_text_right)).setTextColor(text.color);
        return currView;
    }

    private boolean isLink(String url) {
        return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    /**
     * Info rows are not shaded, so any recycled info view fits whatever its position.
     */
    private View populateTransactionInfoText(TransactionInfoText text, View currView, ViewGroup parent)
    {
        if(currView == null || !(currView.getTag() instanceof TransactionInfoText))
        {
            //inflate
            currView = LayoutInflater.from(activity).inflate(R.layout.transaction_history_info_text, parent, false);
        }
        currView.setTag(text);
        ((TextView)currView.findViewById(R.id.transaction_history_info_text)).setText(text.text);
        ((ImageView)currView.findViewById(R.id.transaction_history_info_image)).setImageDrawable(activity.getResources().getDrawable(text.icon));
        return currView;
    }

    /**
     * Opens its URL with ACTION_VIEW through the activity, so the system picks the app that
     * handles it.
     */
    public class ViewLinkClickListener implements View.OnClickListener {
        String url;
        public ViewLinkClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
        }
    }
}
