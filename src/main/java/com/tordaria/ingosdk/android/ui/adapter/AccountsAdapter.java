/*
 * Feeds a sticky-header ListView with account cards. The constructor reorders the given accounts
 * so that non-bill-pay accounts come first and bill-pay accounts after, and getHeaderId splits
 * that order into a money section and a bills section, which getHeaderView labels. getView binds
 * each card's name, icon, check mark, elevation and disclaimer. In funding-destination mode it
 * also shows a fee and decides a gray mask through checkForUsedFundingDestination, populateFees
 * and checkFeeTooLargeForRemainingFunds. Those helpers act on the grayedOutView, checkedImage and
 * isUsedFundingDestination fields that the current getView call has just set, so they only make
 * sense while that row is being bound.
 */
package com.tordaria.ingosdk.android.ui.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AccountsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Header ids returned by getHeaderId; the sticky-header list puts adjacent rows with equal ids
     * under one header.
     */
    public static final int MONEY = 0;
    public static final int BILLS = 1;

    /**
     * Receives the account of a tapped row from the click listener that getView installs.
     */
    public interface AccountsAdapterClickCallback {
        void onAccountClicked(Account account);
    }

    private AccountsAdapterClickCallback callback;

    private static final Logger logger = new Logger(AccountsAdapter.class);

    /**
     * Used to inflate layouts, load section strings and resolve issuer icons through
     * AccountIssuerType.
     */
    private AbstractIngoActivity context;

    private LayoutInflater inflater;

    /**
     * Holds only Account objects in display order, filled once in the constructor, so getHeaderId
     * and getView can cast each item to Account.
     */
    private List<Object> data;

    /**
     * When true, rows show fee details and may be masked as used or unaffordable destinations.
     */
    private boolean isFundingDestinationList;
    /**
     * Overwritten by every getView call to point at that row's mask and check image; the helper
     * methods read these fields, so they always refer to the row most recently bound.
     */
    private View grayedOutView;
    private ImageView checkedImage;
    /**
     * When true, bill-pay rows are masked and their clicks are ignored.
     */
    private boolean noBillPay;
    /**
     * Set per row by checkForUsedFundingDestination and read by checkFeeTooLargeForRemainingFunds,
     * so that an affordable fee does not clear the mask of a destination already in use.
     */
    private boolean isUsedFundingDestination;

    /**
     * Plain account list: no fee display, and bill-pay rows stay clickable.
     */
    public AccountsAdapter(AbstractIngoActivity context, List<Account> accounts, AccountsAdapterClickCallback callback) {
        this(context, accounts, callback, false);
    }

    public AccountsAdapter(AbstractIngoActivity context, List<Account> accounts,
                           AccountsAdapterClickCallback callback, boolean isFundingDestinationList) {
        this(context, accounts, callback, isFundingDestinationList, false);
    }

    /**
     * Partitions in one pass and keeps input order within each group. Example: input [A bill-pay,
     * B issuer 6, C, D bill-pay] gives money [C, B] and bills [A, D], so data is [C, B, A, D]. If
     * several accounts have issuer 6, or several have issuer 7, only the last one seen is kept.
     */
    public AccountsAdapter(AbstractIngoActivity context, List<Account> accounts,
                           AccountsAdapterClickCallback callback, boolean isFundingDestinationList, boolean noBillPay) {
        this.context = context;

        List<Object> moneyAccounts = new LinkedList<>();
        List<Object> nonMoneyAccounts = new LinkedList<>();

        // these are the two special, non-account funding sources that we want at the end
        Account fundingSourcecPrepaidCardAccount = null;
        Account fundingSourceSubscriberAccount = null;
        // The accounts list must be non-null, or this loop throws a NullPointerException.
        for (Account a : accounts) {
            if (a.supportsBillPay) {
                nonMoneyAccounts.add(a);
            } else {
                // Issuer-6 and issuer-7 accounts are held back here and added at the end of the
                // money group.
                if (a.accountIssuer != 6 && a.accountIssuer != 7) {
                    moneyAccounts.add(a);
                } else if (a.accountIssuer == 6) {
                    fundingSourcecPrepaidCardAccount = a;
                } else if (a.accountIssuer == 7) {
                    fundingSourceSubscriberAccount = a;
                }
            }
        }

        if (fundingSourcecPrepaidCardAccount != null) {
            moneyAccounts.add(fundingSourcecPrepaidCardAccount);
        }
        if (fundingSourceSubscriberAccount != null) {
            moneyAccounts.add(fundingSourceSubscriberAccount);
        }

        // The money group goes first, so each header id covers one contiguous block of positions.
        data = new LinkedList<>();
        data.addAll(moneyAccounts);
        data.addAll(nonMoneyAccounts);

        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.isFundingDestinationList = isFundingDestinationList;
        this.noBillPay = noBillPay;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // data is never changed after construction, so a position keeps pointing at the same
        // account.
        return position;
    }

    /**
     * Every account that supports bill pay is grouped under BILLS, matching the order built in the
     * constructor, so each header covers one unbroken run of rows.
     */
    @Override
    public long getHeaderId(int position) {
        Account account = (Account) getItem(position);
        if (account.supportsBillPay) {
            return BILLS;
        } else {
            return MONEY;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps its old label, so the text is set on every call. Only the
        // bills id needs an explicit test; every other id falls through to the money label.
        long headerId = getHeaderId(position);

        View view = convertView;

        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_account_section, parent, false);
        }

        TextView headerText = view.findViewById(R.id.listview_account_section_text);

        if (headerId == BILLS) {
            headerText.setText(context.getString(R.string.activity_accounts_my_bills));
        } else {
            headerText.setText(context.getString(R.string.activity_accounts_my_money));
        }

        // The branding color string is converted and applied on every bind, so headers follow the
        // current branding.
        view.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));

        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null) {
            view = inflater.inflate(R.layout.listview_item_account_card, parent, false);
        } else {
            view = convertView;
        }

        final Account account = (Account) getItem(position);

        // The listener is replaced on each bind and re-reads getItem(position) when tapped, so a
        // recycled row reports its current account. When noBillPay is set, taps on bill-pay rows
        // are dropped before they reach the callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(position) instanceof Account) {
                    if (noBillPay && ((Account) getItem(position)).supportsBillPay) {
                        return;
                    }
                    callback.onAccountClicked((Account) getItem(position));
                }
            }
        });

        TextView tvName = (view.findViewById(R.id.list_item_account_nickname));
        tvName.setText(account.accountNickname);

        ImageView imgAccountType = view.findViewById(R.id.list_item_account_icon);

        // Stored in fields so the helper methods called below can change this row's mask and check
        // image.
        grayedOutView = view.findViewById(R.id.list_item_account_grayed_out_view);

        checkedImage = view.findViewById(R.id.list_item_account_checked_image);

        // Guards against a card layout that has no icon view.
        if (imgAccountType != null) {
            imgAccountType.setImageDrawable(AccountIssuerType.getAccountIssuerDrawable(context, account.accountIssuer));
        }

        // A recycled row can carry state from its previous account. Check mark, elevation and
        // disclaimer are reset in both branches.
        // Elevation is 24 when selected and 8 otherwise.
        if (account.isSelected) {
            view.findViewById(R.id.list_item_account_checked_image).setVisibility(View.VISIBLE);
            //so it shows a shadow underneath
            ((CardView)view.findViewById(R.id.account_card)).setCardElevation(24);

            // Only a selected issuer-6 account gets a disclaimer; its text comes from the account
            // itself.
            if (account.accountIssuer == 6) {

                ((TextView)view.findViewById(R.id.list_item_account_disclaimer)).setText(account.disclaimerText);
                view.findViewById(R.id.list_item_account_disclaimer).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.list_item_account_disclaimer).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.list_item_account_checked_image).setVisibility(View.GONE);
            ((CardView)view.findViewById(R.id.account_card)).setCardElevation(8);
            view.findViewById(R.id.list_item_account_disclaimer).setVisibility(View.GONE);
        }

        // Order matters here. checkForUsedFundingDestination sets the mask from the
        // used-destination state, and populateFees may then change it through the fee check.
        // The fee check only clears the mask on rows that are not already used.
        if (isFundingDestinationList) {
            // Fee layout and label are switched together, both shown in this mode and both hidden
            // otherwise.
            setFeeLayoutVisibility(view, View.VISIBLE);
            checkForUsedFundingDestination(position, view);
            populateFees(view, account);
        } else {
            setFeeLayoutVisibility(view, View.GONE);
        }

        // Outside funding-destination lists, the mask is set here for every row.
        if (noBillPay && account.supportsBillPay) {
            // This runs after the helpers, so in a funding-destination list a bill-pay row under
            // noBillPay ends up masked whatever the fee and used checks decided.
            grayedOutView.setVisibility(View.VISIBLE);
        } else if (!isFundingDestinationList) {
            grayedOutView.setVisibility(View.GONE);
        }
        // The card is made visible on every bind, so it shows whatever state a recycled view had
        // before.
        view.findViewById(R.id.account_card).setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Marks the row as used when any funding destination from TransactionManager has the row's
     * accountId, or when any destination has type 3 and the row's account has issuer 6. Example:
     * destinations [{accountId "x", type 1}] and a row with accountId "x" gives a check mark and a
     * visible mask. Every destination is scanned with no early exit. This method only ever shows
     * the check image; hiding it is left to getView's selection branch, which runs first. The
     * row's accountId must be non-null, or equals throws.
     */
    public void checkForUsedFundingDestination(int position, View view) {
        // Reset first because the field is shared across rows and would otherwise carry the
        // previous row's result.
        isUsedFundingDestination = false;
        List<TransactionFundingDestination> fundingDestinations = TransactionManager.getInstance().getFundingDestinations();

        for(int i = 0; i < fundingDestinations.size(); i++) {
            if(((Account) data.get(position)).accountId.equals(fundingDestinations.get(i).accountId)
                    || (fundingDestinations.get(i).fundingDestinationType == 3 && (((Account)data.get(position)).accountIssuer == 6))) {
                isUsedFundingDestination = true;

                checkedImage.setVisibility(View.VISIBLE);

            }
        }
        if (isUsedFundingDestination) {
            grayedOutView.setVisibility(View.VISIBLE);
            grayedOutView.setVisibility(View.VISIBLE);
        } else {
            grayedOutView.setVisibility(View.GONE);
        }
    }

    public void setFeeLayoutVisibility(View view, int viewEnum) {
        view.findViewById(R.id.list_item_account_additional_fee_layout).setVisibility(viewEnum);
        view.findViewById(R.id.list_item_account_additional_fee_label).setVisibility(viewEnum);
    }

    /**
     * Bill-pay accounts show their fundingFee, formatted from pennies by StringUtils, in gold. A
     * waived fee is struck through and shown with the waived note; a fee that is not waived goes
     * through the affordability check. Other accounts show the free text in the label's default
     * color and leave the mask as checkForUsedFundingDestination set it. A bill-pay row with a
     * waived fee also keeps that mask.
     */
    public void populateFees(View view, Account account) {
        TextView additionalFeeWaivedTextView = view.findViewById(R.id.list_item_account_additional_fee_waived);
        TextView additionalFee = view.findViewById(R.id.list_item_account_additional_fee);

        if (account.supportsBillPay) {
            additionalFee.setTextColor(context.getResources().getColor(R.color.reward_gold));
            additionalFee.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(context, account.fundingFee));
            if (account.isFundingFeeWaived) {
                // The strike-through is toggled on the fee text so that recycled rows lose it
                // again when the fee is not waived.
                additionalFee.setPaintFlags(additionalFeeWaivedTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                additionalFeeWaivedTextView.setVisibility(View.VISIBLE);
            } else {
                checkFeeTooLargeForRemainingFunds(account);
                additionalFee.setPaintFlags(additionalFeeWaivedTextView.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
                additionalFeeWaivedTextView.setVisibility(View.GONE);

            }
        } else {
            TextView additionalFeeLabel = view.findViewById(R.id.list_item_account_additional_fee_label);

            additionalFee.setTextColor(additionalFeeLabel.getTextColors().getDefaultColor());
            additionalFee.setText(context.getString(R.string.activity_funds_timing_free));
            additionalFeeWaivedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the fee with TransactionManager's remaining amount, which this call computes each
     * time. Example: with a fee of 300 and a remainder of 300 the row is masked, because equality
     * counts; with a remainder of 301 the mask is cleared unless the row is already used.
     */
    public void checkFeeTooLargeForRemainingFunds(Account account) {
        long remainingAmountMinusFundingDestinationAmountAndFees = TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(context);

        // grey out any where the fee is larger than the remaining balance in this transfer
        if (account.fundingFee >= remainingAmountMinusFundingDestinationAmountAndFees) {
            grayedOutView.setVisibility(View.VISIBLE);
        } else if (!isUsedFundingDestination) {
            grayedOutView.setVisibility(View.GONE);
        }
    }
}
