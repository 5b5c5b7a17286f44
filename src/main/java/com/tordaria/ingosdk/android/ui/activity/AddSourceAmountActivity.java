/*
 * Keypad screen where the user enters the transaction's source amount in cents. Digit and delete
 * keys go through AddAmountUtil, which rewrites the dollar and cent views. Next rejects an
 * all-zero display, strips the dollar sign, stores the parsed amount in TransactionManager and
 * then calls putTransactionAmount.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.AddAmountUtil;

public class AddSourceAmountActivity extends TransactionActivity {
    private IngoButton nextButton;

    private TextView dollarAmountTextView;
    private TextView centAmountTextview;
    View root;

    @Override
    public String getCancellingWhere() {
        return "CANCEL_BEFORE_CHECK";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_amount);
        gatherViews();

        setActionBarTitle(getString(R.string.activity_add_amount_title));

        AddAmountUtil.underlineCentTextView(centAmountTextview);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String userEnteredAmount;
                // The display starts as "$0" and "00", so "$000" means nothing was entered, and
                // only a prompt is shown.
                if ((dollarAmountTextView.getText().toString() + centAmountTextview.getText().toString()).equals("$000")) {
                    ShowAlertDialog.showAlertDialog(AddSourceAmountActivity.this, AddSourceAmountActivity.class, null, getString(R.string.activity_deposit_funds_enter_amount), R.string.dialog_attention_dismiss_action, null, 0, null);
                } else {
                    try {
                        // Example: "$12" and "34" become "1234", read as 1234 cents. An empty
                        // result throws into the catch, so an unreadable display gets the same
                        // prompt plus a log entry.
                        userEnteredAmount = (dollarAmountTextView.getText().toString() + centAmountTextview.getText().toString()).replace("$", "");
                        if (userEnteredAmount == null || userEnteredAmount.length() < 1) {
                            throw new RuntimeException("Cannot Get Amount");
                        }
                    } catch (Exception e) {
                        logger.error("Error getting userEnteredAmount", e);
                        ShowAlertDialog.showAlertDialog(AddSourceAmountActivity.this, AddSourceAmountActivity.class, null, getString(R.string.activity_deposit_funds_enter_amount), R.string.dialog_attention_dismiss_action, null, 0, null);
                        return;
                    }

                    // The amount is stored in TransactionManager before putTransactionAmount is
                    // called with this screen's class.
                    TransactionManager.getInstance().setAmount(Long.parseLong(userEnteredAmount));
                    putTransactionAmount(AddSourceAmountActivity.class);
                }
            }
        });
    }

    @Override
    public void gatherViews() {
        dollarAmountTextView = (TextView) findViewById(R.id.dollar_amount_text_view);
        centAmountTextview = (TextView) findViewById(R.id.cent_amount_text_view);
        nextButton = (IngoButton) findViewById(R.id.activity_add_amount_next_button);
        root = (View) findViewById(R.id.activity_add_amount_root);
    }

    /**
     * Key handler: the pressed key's text picks delete or digit; unlike the destination screen,
     * there is no All key and no remaining-funds refresh.
     */
    public void keyPressed(View v) {
        TextView tV = (TextView) v;
        if (tV.getText().equals(getString(R.string.activity_add_amount_delete_btn_text))) {
            String amountAry = AddAmountUtil.convertAmountToDisplayString("", 1, centAmountTextview.getText().toString(), dollarAmountTextView.getText().toString());
            AddAmountUtil.addAmountToDisplay(amountAry, centAmountTextview, dollarAmountTextView);
        } else {
            // Digits stop once the dollar text reaches six characters, the same limit as on the
            // destination amount screen.
            if (dollarAmountTextView.getText().length() < 6) {
                String amountAry = AddAmountUtil.convertAmountToDisplayString(tV.getText().toString(), 2, centAmountTextview.getText().toString(), dollarAmountTextView.getText().toString());
                AddAmountUtil.addAmountToDisplay(amountAry, centAmountTextview, dollarAmountTextView);
            }
        }
    }

    @Override
    protected void initListView() {

    }
}
