/*
 * Shows the details of one transaction passed in the launching intent: the response is stored in
 * the transaction manager singleton, listed through a detail adapter, and used to tint the action
 * bar by status. After layout, a delayed task stretches the last list cell so the list reaches the
 * bottom of the root view. A success dialog is shown on first launch when the intent asks for it.
 * The saved-state flag written in both onSaveInstanceState overloads stops the dialog from
 * reappearing after recreation.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ListView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.adapter.TransactionHistoryDetailAdapter;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class HistoryTransactionDetailActivityPivot extends AbstractIngoActivity {
	
	ListView listView;
	TransactionHistoryDetailAdapter adapter;
	View root;

	@Override
    protected void gatherViews() {
		listView = (ListView)findViewById(R.id.activity_history_transaction_detail_list);
		root = findViewById(R.id.activity_history_transaction_detail_root);
	}
	
	@Override
    protected void applyBranding() {
		super.applyBranding();
		// The root background comes from the content background colour string held by the branding
		// singleton.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.history_transaction_details_title));
		
		// The transaction extra is required; its funding destinations and the response itself are
		// handed to the manager before the layout is set.
		TransactionResponse transactionResponse = (TransactionResponse)getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.transaction.summary");
		TransactionManager.getInstance().setFundingDestinations(transactionResponse.fundingDestinations);
		TransactionManager.getInstance().setLastTransactionResponse(transactionResponse);
		getIntent().getStringExtra("com.zentavo.ingo.android.extra.createdOn");
		setContentView(R.layout.activity_history_transaction_detail_pivot);
		
		// Once laid out, pad the last cell so the list fills the root view
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 250 ms later on the UI thread, by which time the adapter field below has
				// been assigned. Example: a root of 1800 px and a list of 1200 px give a 600 px
				// last-cell margin; if the list is as tall as the root or taller, nothing changes.
				int listHeight = listView.getMeasuredHeight();
				int rootHeight = root.getMeasuredHeight();
				if (rootHeight > listHeight) {
					adapter.setLastCellMargin(rootHeight - listHeight);
					adapter.notifyDataSetChanged();
					listView.invalidate();
				}
			}
		}, 250);
		
		adapter = new TransactionHistoryDetailAdapter(HistoryTransactionDetailActivityPivot.this, transactionResponse);
		
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getHeaderColorForTransactionStatus(transactionResponse.transactionStatus)));
		
		// True only when the intent extra is set and either this is a fresh start or the saved
		// flag is still true; both save overloads write false, so a restored screen skips the
		// dialog.
		if (getIntent() != null && getIntent().getBooleanExtra("com.zentavo.ingo.android.extra.showNav", false) && (savedInstanceState == null || (savedInstanceState != null && savedInstanceState.getBoolean("com.zentavo.ingo.android.extra.showNav", true)))) {
			showSuccessDialog(transactionResponse);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	    outState.putBoolean("com.zentavo.ingo.android.extra.showNav", false);
	    super.onSaveInstanceState(outState, outPersistentState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putBoolean("com.zentavo.ingo.android.extra.showNav", false);
	    super.onSaveInstanceState(outState);
	}
	
	/**
	 * The status is narrowed to int for the switch. Completed and credit states use the branding
	 * navigation colour, and load failure plus franking pending or reset use the alert colour.
	 * Review, declined, cancelled and similar states use grey, and any other value falls back to
	 * the branding header colour.
	 */
	public int getHeaderColorForTransactionStatus(long status) {
		int color;
		
		switch ((int)status) {
		case TransactionStatus.CREDIT_PENDING:
		case TransactionStatus.COMPLETED:
		case TransactionStatus.CREDIT_INITIATED:
			color = ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getNavigationBackgroundColor());
			break;
		case TransactionStatus.LOAD_FAILED:
		case TransactionStatus.CHECK_FRANKING_PENDING:
		case TransactionStatus.CHECK_FRANKING_RESET:
			color = getResources().getColor(R.color.alert_color);
			break;
		case TransactionStatus.UNKNOWN:
		case TransactionStatus.READY_TO_PROCESS:
		case TransactionStatus.NEW:
		case TransactionStatus.CANCELLED:
		case TransactionStatus.RETURNED:
		case TransactionStatus.DECLINED:
		case TransactionStatus.REVIEW_PENDING:
		case TransactionStatus.IN_REVIEW:
		case TransactionStatus.CHECK_FRANKING_IN_REVIEW:
			color = getResources().getColor(R.color.declined_gray);
			break;
		default: 
			color = ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getHeaderColor());
			break;
		}
		
		return color;
		
	}
	
	@Override
    protected void initListView() {
	}

}
