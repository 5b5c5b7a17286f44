/*
 * Lets the user choose an in-minutes or an in-days deposit for the transaction held by the shared
 * TransactionManager, and shows the amount, the source fee and an estimated in-days date.
 * selectInMinutes and selectInDays write the choice into TransactionManager and swap the
 * checkmarks, and onCreate selects in-minutes by default. Next requires one of the two types and a
 * positive amount after the in-minutes fee. It then GETs the available destinations for that
 * deposit type, passes them to ChooseDestinationActivity and finishes.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.AvailableDestinationsResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class FundsTimingActivity extends TransactionActivity {
    View root;
    View inMinutes;
    View inDays;
    ImageView inMinutesCheckmarkImageView;
    ImageView inDaysCheckmarkImageView;
    TextView description;
    Button next;
    TextView amount;
    TextView dateText;
    View grayedOutInDays;
    TextView feeText;

    @Override
    protected void gatherViews() {
        root = findViewById(R.id.activity_funds_timing_root);
        feeText = findViewById(R.id.activity_funds_timing_fee);
        inMinutes = findViewById(R.id.activity_funds_timing_in_minutes_container);
        inDays = findViewById(R.id.activity_funds_timing_in_days_container);
        description = findViewById(R.id.activity_funds_timing_description);
        next = findViewById(R.id.activity_funds_timing_next);
        inDaysCheckmarkImageView = findViewById(R.id.activity_funds_timing_in_days_check);
        inMinutesCheckmarkImageView = findViewById(R.id.activity_funds_timing_in_minutes_check);
        amount = findViewById(R.id.activity_funds_timing_funds_amount);
        dateText = findViewById(R.id.activity_funds_timing_in_days_text);
        grayedOutInDays = findViewById(R.id.list_item_account_grayed_out_view);
    }

    @Override
    protected void initListView() {
        // This activity doesn't have a list view
    }

    /**
     * Always true here, but the method is public and non-final, so a subclass can return false.
     * When it does, the in-days row is overlaid with grayedOutInDays and taps on it are ignored.
     */
    public boolean isInDaysAllowed() {
        return true;
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
        // The branding colour arrives as a string and is converted before it is applied to the
        // root view.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds_timing_pivot);

        setActionBarTitle(getString(R.string.activity_funds_timing_title));

        inDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked at tap time, so a tap on the grayed row never changes
                // the transaction type.
                if (isInDaysAllowed()) {
                    selectInDays();
                }
            }
        });

        inMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectInMinutes();
            }
        });

        if (!isInDaysAllowed()) {
            grayedOutInDays.setVisibility(View.VISIBLE);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also guards against a missing TransactionManager. The error text is inline
                // rather than a string resource.
                if (TransactionManager.getInstance() == null
                        || (TransactionManager.getInstance().getTransactionType() != TransactionType.IN_DAYS && TransactionManager.getInstance()
                        .getTransactionType() != TransactionType.IN_MINUTES)) {
                    showErrorMessageFullScreen("Please select when you would like your money.");
                } else {
                    // Only the in-minutes option deducts the source fee, so an in-days deposit is
                    // checked against the full amount.
                    long debitFee = 0;
                    if (TransactionManager.getInstance().getTransactionType() == TransactionType.IN_MINUTES) {
                        debitFee = TransactionManager.getInstance().getSourceFeeAmount();
                    }

                    // Amounts are in pennies. For example, amount 500 with an in-minutes fee of
                    // 500 leaves 0 and shows the below-allowed dialog, while in-days with the same
                    // amount leaves 500 and proceeds.
                    if (TransactionManager.getInstance().getAmount() - debitFee <= 0) {
                        ShowAlertDialog.showAlertDialog(FundsTimingActivity.this, FundsTimingActivity.class, null, getString(R.string.dialog_below_allowed_amount), R.string.ok, null, 0,
                                null);
                    } else {
                        // depositType is the transaction type constant divided by 100 with integer
                        // division, so any remainder below 100 is dropped.
                        StringBuilder sb = new StringBuilder(InstanceManager.getBuildConfigs().getWebApiURL()).append("/customers/")
                                .append(InstanceManager.getUserSession().getCustomer().customerId).append("/transactions/")
                                .append(TransactionManager.getInstance().getTransactionId()).append("/availabledestinations?depositType=")
                                .append(TransactionManager.getInstance().getTransactionType() / 100);

                        BaseApiCallAsyncTaskCallback responseListener = new BaseApiCallAsyncTaskCallback(FundsTimingActivity.this) {
                            @Override
                            protected void onSuccess(final MobileStatusResponse result) {
                                AvailableDestinationsResponse resp = (AvailableDestinationsResponse) result;
                                Intent intent = new Intent(FundsTimingActivity.this, ChooseDestinationActivity.class);
                                intent.putExtra("com.zentavo.ingo.android.extra.availableDestinations", resp);
                                // The next screen is started and this one finishes, returning
                                // RESULT_OK to its own caller.
                                startActivityForResult(intent, GENERIC_REQUEST_CODE);
                                setResult(RESULT_OK);
                                finish();
                            }
                        };

                        // The response class given to GenericRestRequest is what lets onSuccess
                        // cast the result to AvailableDestinationsResponse.
                        CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(responseListener, new GenericRestRequest(AvailableDestinationsResponse.class), sb.toString(), "GET");

                        executeAsyncTask(responseListener, task, true);
                    }
                }
            }
        });

        // defaults
        amount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, TransactionManager.getInstance().getAmount()));
        feeText.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, TransactionManager.getInstance().getSourceFeeAmount()));
        // The in-days estimate is now plus 10 days and 15 minutes. Starting at 23:50, the extra
        // minutes roll the date one day further.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 10);
        cal.add(Calendar.MINUTE, 15);
        // Calendar months are zero-based, which matches the indexes of getShortMonths.
        String month = new DateFormatSymbols().getShortMonths()[cal.get(Calendar.MONTH)];
        String day = String.valueOf(cal.get(Calendar.DATE));
        // The first letter is kept and the rest is lowercased, so "SEP" becomes "Sep".
        month = month.charAt(0) + month.toLowerCase().substring(1);
        String date = month.concat(" ").concat(day);
        dateText.setText(date);
        // Also writes IN_MINUTES into TransactionManager, replacing any earlier in-days choice
        // each time the screen is created.
        selectInMinutes();

        deleteImageFiles();
    }

    /**
     * Sends the transaction through putTransaction. On success it refreshes TransactionManager
     * from the response, opens the confirmation screen and finishes.
     */
    private void sendSingleDestinationPut() {
        BaseApiCallAsyncTaskCallback responseListener = new BaseApiCallAsyncTaskCallback(FundsTimingActivity.this) {
            @Override
            protected void onSuccess(final MobileStatusResponse result) {
                updateTransactionManagerFromResponse((TransactionResponse) result);

                Intent intent = new Intent(FundsTimingActivity.this, TransactionConfirmationActivity.class);
                startActivityForResult(intent, GENERIC_REQUEST_CODE);
                setResult(RESULT_OK);
                finish();
            }
        };

        putTransaction(responseListener);
    }

    public void selectInDays() {
        description.setText(getString(R.string.activity_funds_timing_description_days));
        // The type written here is what the Next button reads when it validates the choice and
        // builds depositType.
        TransactionManager.getInstance().setTransactionType(TransactionType.IN_DAYS);
        inDaysCheckmarkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_selected));
        inMinutesCheckmarkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_unselected));
    }

    public void selectInMinutes() {
        description.setText(getString(R.string.activity_funds_timing_description_minutes));
        TransactionManager.getInstance().setTransactionType(TransactionType.IN_MINUTES);
        inDaysCheckmarkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_unselected));
        inMinutesCheckmarkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_mark_selected));
    }

    @Override
    public String getCancellingWhere() {
        return "CANCEL_ON_FEES";
    }
}
