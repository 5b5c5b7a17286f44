/*
 * Shows one transaction's details from a TransactionResponse passed as a serializable intent
 * extra. onCreate fills the id and check amount, loads the front check image on a background
 * executor into a preview, gives visible detail rows alternating backgrounds, and colors the
 * action bar. The image task is cancelled in onDestroy. showCheckFrankingActivity clears image
 * files and moves on to the review screen.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

public class HistoryTransactionDetailActivity extends TransactionActivity {
		
	LinearLayout root;
	IngoTextView transactionId;
	IngoTextView expectedFundDate;
	LinearLayout expectedFundDateLayout;
	IngoTextView submitDate;
	IngoTextView fee;
	LinearLayout feeLayout;
	IngoTextView depositAmount;
	LinearLayout depositAmountLayout;
	IngoTextView checkAmount;
	LinearLayout cardNicknameLayout;
	IngoTextView cardName;
	IngoTextView transactionType;
	LinearLayout declineLayout;
	IngoTextView declineReason;
	CheckPreviewView frontPreview;
	IngoButton completeCheck;
	
	/**
	 * Kept so onDestroy can cancel the image download if it is still running.
	 */
	GetImageBytesAsyncTask frontTask;
	/**
	 * Transaction shown on this screen, read from the intent in onCreate.
	 */
	private TransactionResponse data;
	
	@Override
	protected void gatherViews() {
		
		root = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_root);
		transactionId = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_transaction_id);
		expectedFundDate = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_expected_fund_date);
		expectedFundDateLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_expected_fund_date_layout);
		submitDate = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_submit_date);
		fee = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_fee);
		feeLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_fee_layout);
		depositAmount = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_deposit_amount);
		depositAmountLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_deposit_amount_layout);
		checkAmount = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_check_amount);
		cardNicknameLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_card_nickname_layout);
		cardName = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_card_nickname);
		transactionType = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_transaction_type);
		declineLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_decline_reason_layout);
		declineReason = (IngoTextView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_decline_reason);
		frontPreview = (CheckPreviewView) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_front_preview);
		completeCheck = (IngoButton) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_detail_complete_check_button);
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes this screen, with no further handling.
		finish();
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		// As in the history screen, the color stays if the named background drawable can't be
		// resolved.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		// Allow for in app override of partner background
		try {
			String packageName = getApplicationContext().getPackageName();
			Drawable image = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", packageName));
			root.setBackgroundDrawable(image);				
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPrefs appPrefs = AppPrefs.getInstance();
		String screenTitle = appPrefs.getScreenTitle(HistoryTransactionDetailActivity.this);
		setActionBarTitle(TextUtils.isEmpty(screenTitle) ? getString(com.zentavo.ingo.android.R.string.history_details) : screenTitle);
		setContentView(com.zentavo.ingo.android.R.layout.activity_history_transaction_detail);
		
		// Expects the summary extra to be present. Without it, data is null and the following
		// lines throw.
		data = (TransactionResponse) getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.transaction.summary");

		TransactionManager.getInstance().setTransactionId(data.transactionId);
		
		// Shows only the last 12 characters of the id, so the id must be at least 12 characters
		// long or substring throws.
		transactionId.setText(data.transactionId.substring(data.transactionId.length() - 12));
		checkAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, data.userEnteredAmount));
		
		frontPreview.setText("Front");		
		
		GetImageBytesAsyncTask.GetImageBytesInfo info = new GetImageBytesAsyncTask.GetImageBytesInfo();
		info.isTransactionImage = true;
		info.imageSide = 0;
		info.imageType = 0;
		info.transactionId = data.transactionId;
		// On success the decoded preview bitmap is also stored in TransactionManager. On failure
		// only the preview's text and progress are hidden.
		frontTask = new GetImageBytesAsyncTask(new GetImageBytesAsyncTask.GetImageBytesCallback(this) {
			
			@Override
			public void onImageResult(GetImageBytesAsyncTask.GetImageBytesResult result) {
				TransactionManager.getInstance().setImageBitmap(frontPreview.setPreviewFromBytes(result.image));
				frontPreview.hideProgress(true);
			}

			@Override
			protected void onFailure(MobileStatusResponse failureResult) {
				frontPreview.hideTextAndCamera();			
				frontPreview.hideProgress(true);
			}
		}, info, false, false);
		// Progress is shown before the task starts, so it is visible until one of the callbacks
		// hides it.
		frontPreview.showProgress();
		frontPreview.hideTextAndCamera();
		// THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of waiting
		// on the default serial executor.
		frontTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Alternate row backgrounds of the visible detail rows
		LinearLayout detailsToColorLayout = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_transaction_details_linear_layout_container);
		// Counts only visible LinearLayout children, so hidden rows don't break the stripes.
		// Children visible, hidden, visible get white, nothing, gray.
		int visibleChild = 0;
		for (int i = 0; i < detailsToColorLayout.getChildCount(); i++) {
			View child = detailsToColorLayout.getChildAt(i);
			if(child instanceof LinearLayout && child.getVisibility() == View.VISIBLE) {
				Resources resources = getResources();
				if(visibleChild % 2 == 0){
					child.setBackgroundColor(resources.getColor(android.R.color.white));
				} else {
					child.setBackgroundColor(resources.getColor(com.zentavo.ingo.android.R.color.declined_gray));
				}
				visibleChild++;
			}
			
		}
		int navigationBackgroundColor =  ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getNavigationBackgroundColor());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(navigationBackgroundColor));
	}

	@Override
	public String getCancellingWhere() {
		return "CANCEL_ON_FRANKING";
	}

	@Override
	protected void initListView() {
		// Do nothing
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the download so that its callback doesn't touch views of a
		// destroyed activity.
		if (frontTask != null && !frontTask.isCancelled()) {
			frontTask.cancel(true);
		}
	}

	/**
	 * Removes stored image files before opening the review screen, then finishes so Back doesn't
	 * return to these details.
	 */
	public void showCheckFrankingActivity() {
		deleteImageFiles();

		startActivity(new Intent(HistoryTransactionDetailActivity.this, ReviewActivity.class));
		finish();
	}
}
