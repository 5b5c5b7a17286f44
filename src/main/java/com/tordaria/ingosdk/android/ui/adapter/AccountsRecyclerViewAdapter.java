/*
 * Feeds a RecyclerView with account cards under section headers. The constructor builds one flat
 * list: a "my money" title string followed by the non-bill-pay accounts, with issuer-6 and
 * issuer-7 accounts last, then a "my bills" string followed by the bill-pay accounts. Each header
 * is added only when its group is non-empty. getItemViewType tells strings from accounts and
 * returns layout ids as view types, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder labels headers or fills account cards. Cards show fees, a mask over rows that
 * cannot be picked or afforded, and a check mark for selected accounts. Taps are handed to an
 * AccountClickRunnable together with the account, its position and this adapter.
 */
package com.tordaria.ingosdk.android.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.listener.AccountClickRunnable;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class AccountsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    int expandedItemPosition = -1;
    public Account selectedAccount;
    public int selectedAccountIndex;

    private static final int EXPAND = 1;
    private static final int COLLAPSE = 2;

    /**
     * The caller's list, stored by reference; display order lives in data instead.
     */
    private List<Account> accountsData;
    /**
     * Mixes String header rows with Account rows, so adapter positions count the headers too.
     */
    private List<Object> data;
    private AbstractIngoActivity context;

    private AccountClickRunnable clickRunnable;

    /**
     * When false, the fee layout and label are hidden and no mask or fee check runs.
     */
    private boolean showFees = true;
    /**
     * When false, bill-pay and issuer-6 rows get no click listener and, when fees are shown, are
     * masked.
     */
    private boolean billsClickable = false;

    public AccountsRecyclerViewAdapter(List<Account> accountsData, AccountClickRunnable clickRunnable, AbstractIngoActivity context, boolean showFees, boolean billsClickable) {
        this.accountsData = accountsData;
        this.context = context;
        this.clickRunnable = clickRunnable;
        this.showFees = showFees;
        this.billsClickable = billsClickable;



        List<Object> moneyAccounts = new LinkedList<>();
        List<Object> nonMoneyAccounts = new LinkedList<>();

        // these are the two special, non-account funding sources that we want at the end
        Account fundingSourcecPrepaidCardAccount = null;
        Account fundingSourceSubscriberAccount = null;
        // Same partition as the ListView adapter: one pass, input order kept within each group,
        // and only the last issuer-6 and the last issuer-7 account kept.
        for (int i = 0; i < accountsData.size(); i++) {
            Account a = accountsData.get(i);
            if (a.supportsBillPay) {
                nonMoneyAccounts.add(a);
            } else {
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

        // Example: accounts [A bill-pay, B] give ["my money", B, "my bills", A]; with only
        // bill-pay accounts, data starts at "my bills".
        data = new LinkedList<>();
        if (moneyAccounts.size() > 0) {
            data.add(context.getString(R.string.activity_accounts_my_money));
            data.addAll(moneyAccounts);
        }

        if (nonMoneyAccounts.size() > 0) {
            data.add(context.getString(R.string.activity_accounts_my_bills));
            data.addAll(nonMoneyAccounts);
        }
    }

    /**
     * Layout resource ids serve as view types so onCreateViewHolder can switch on them directly.
     * The value 0, returned when data is null, matches no case there and would throw.
     */
    @Override
    public int getItemViewType(int position) {
        if (data != null) {
            if(data.get(position) instanceof String) {
                return R.layout.listview_account_section;
            } else {
                return R.layout.listview_item_account_card;
            }
        } else {
            return 0;
        }
    }

    /**
     * Creates the account item view holder
     */
    private RecyclerView.ViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
        // Inflates the account card and wraps it in a holder that looks up its child views once.
        View v1 = LayoutInflater.from(context).inflate(R.layout.listview_item_account_card, parent, false);
        return new AccountViewHolder(v1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than the two layout ids throws IllegalArgumentException.
        switch (viewType) {
            case R.layout.listview_account_section:
                View v = LayoutInflater.from(context).inflate(R.layout.listview_account_section, parent, false);

                viewHolder = new SimpleViewHolder(v);
                break;
            case R.layout.listview_item_account_card:
                viewHolder = createAccountViewHolder(parent, viewType);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            // Section header
            case R.layout.listview_account_section:
                // The header whose String row in data is the "my money" title is labelled
                // "my money"; any other header is labelled "my bills".
                if (context.getString(R.string.activity_accounts_my_money).equals(data.get(position))) { // my money
                    TextView headerText = ((SimpleViewHolder)viewHolder).view.findViewById(R.id.listview_account_section_text);
                    headerText.setText(context.getString(R.string.activity_accounts_my_money));
                } else {
                    TextView headerText = ((SimpleViewHolder)viewHolder).view.findViewById(R.id.listview_account_section_text);
                    headerText.setText(context.getString(R.string.activity_accounts_my_bills));
                }
                break;
            case R.layout.listview_item_account_card:
                // The view type already showed this row is not a String, so the cast to Account
                // holds.
                populateAccountViewHolder(position, (Account)data.get(position), (AccountViewHolder)viewHolder);
                break;
        }
    }

    /**
     * A row is blocked when billsClickable is false and the account either supports bill pay or
     * has issuer 6. A blocked row gets a null listener, which also clears a listener left on a
     * recycled holder. Other rows get a listener that fills the shared clickRunnable with this
     * row's account, its position at bind time and this adapter, then runs it; each tap overwrites
     * the previous values.
     */
    private void populateAccountViewHolder(final int position, final Account account, AccountViewHolder viewHolder) {
        if (((billsClickable == false) && account.supportsBillPay == true) || ((billsClickable == false) && account.accountIssuer == 6)) {
            viewHolder.root.setOnClickListener(null);
        } else {
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRunnable.account = account;
                    clickRunnable.position = position;
                    clickRunnable.adapter = AccountsRecyclerViewAdapter.this;
                    clickRunnable.run();
                }
            });
        }
        // The text is always set, but it shows only for a selected issuer-6 account.
        viewHolder.disclaimer.setText(account.disclaimerText);
        if (account.isSelected && account.accountIssuer == 6) {
            viewHolder.disclaimer.setVisibility(View.VISIBLE);

        } else {
            viewHolder.disclaimer.setVisibility(View.GONE);
        }

        viewHolder.icon.setImageDrawable(AccountIssuerType.getAccountIssuerDrawable(context, account.accountIssuer));
        // Padding values are in pixels. It is reset to zero for other issuers so a recycled holder
        // does not keep the issuer-6 padding.
        if (account.accountIssuer == 6) {
            viewHolder.icon.setPadding(35, 25, 35, 25);
        } else {
            viewHolder.icon.setPadding(0, 0, 0, 0);
        }
        viewHolder.nickName.setText(account.accountNickname);
        viewHolder.feelabel.setVisibility(View.VISIBLE);

        if (showFees) {
            // The mask is reset before populateFees, which may show or hide it through the fee
            // check, and the blocked test then forces it visible. A blocked row therefore stays
            // masked even when its fee is affordable.
            viewHolder.mask.setVisibility(View.INVISIBLE);
            populateFees(account, viewHolder);
            if (((billsClickable == false) && account.supportsBillPay == true) || ((billsClickable == false) && account.accountIssuer == 6)) {
                viewHolder.mask.setVisibility(View.VISIBLE);
            }
        } else {
            // Both fee views are hidden together when fees are not shown.
            viewHolder.feeLayout.setVisibility(View.GONE);
            viewHolder.feelabel.setVisibility(View.GONE);
        }

        if (account.isSelected) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
           // INVISIBLE keeps the check mark's space, so card layouts line up whether or not a row
           // is selected.
           viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the ListView adapter, a non-bill-pay account also shows its fee when fundingFee is
     * above zero. Example: a fee of 150 on a plain account is formatted in gold, while a fee of 0
     * shows the free text. The free text uses defaultFeeColors, captured when the holder was
     * created, so a recycled holder loses the gold color.
     */
    private void populateFees(Account account, AccountViewHolder holder) {
        holder.feeLayout.setVisibility(View.VISIBLE);

        if (account.supportsBillPay || account.fundingFee > 0) {
            holder.fee.setTextColor(context.getResources().getColor(R.color.reward_gold));
            holder.fee.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(context, account.fundingFee));
            if (account.isFundingFeeWaived) {
                holder.fee.setPaintFlags(holder.feeWaived.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.feeWaived.setVisibility(View.VISIBLE);

            } else {
                checkFeeTooLargeForRemainingFunds(holder, account);
                holder.fee.setPaintFlags(holder.feeWaived.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
                holder.feeWaived.setVisibility(View.GONE);
            }
        } else {
            holder.fee.setTextColor(holder.defaultFeeColors);
            holder.fee.setText(context.getString(R.string.activity_funds_timing_free));
            holder.feeWaived.setVisibility(View.GONE);
        }
    }

    /**
     * Masks the row when the fee is at least the remaining amount from TransactionManager, and
     * hides the mask otherwise. Example: a fee of 200 against a remainder of 150 masks the row.
     * Blocked rows are masked again afterwards by populateAccountViewHolder.
     */
    public void checkFeeTooLargeForRemainingFunds(AccountViewHolder holder, Account account) {
        long remainingAmountMinusFundingDestinationAmountAndFees = TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(context);

        // grey out any where the fee is larger than the remaining balance in this transfer
        if (account.fundingFee >= remainingAmountMinusFundingDestinationAmountAndFees) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }
    }

    /**
     * The count includes header rows.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if(data != null) {
            size = data.size();
        }
        return size;
    }

    /** The account item view holder */
    class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView nickName;
        ImageView icon;
        ImageView checkMark;
        TextView fee;
        TextView feeWaived;
        ColorStateList defaultFeeColors;
        LinearLayout feeLayout;
        TextView feelabel;
        TextView disclaimer;
        CardView cardView;
        View mask;
        View root;

        public AccountViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            cardView = itemView.findViewById(R.id.account_card);
            icon = itemView.findViewById(R.id.list_item_account_icon);
            mask = itemView.findViewById(R.id.list_item_account_grayed_out_view);
            checkMark = itemView.findViewById(R.id.list_item_account_checked_image);
            feeWaived = itemView.findViewById(R.id.list_item_account_additional_fee_waived);
            fee = itemView.findViewById(R.id.list_item_account_additional_fee);
            // Captured before any bind recolors the fee, so it holds the layout's own colors.
            defaultFeeColors = fee.getTextColors();
            feeLayout = itemView.findViewById(R.id.list_item_account_additional_fee_layout);
            feelabel = itemView.findViewById(R.id.list_item_account_additional_fee_label);
            nickName = itemView.findViewById(R.id.list_item_account_nickname);
            disclaimer = itemView.findViewById(R.id.list_item_account_disclaimer);
        }
    }

    /** A simple view holder for the section headers */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        View view;
        SimpleViewHolder(View itemView) {
            super(itemView);
            this.view=itemView;
        }
    }
}
