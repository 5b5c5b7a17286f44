package com.tordaria.ingosdk.android.ui.activity;

import androidx.fragment.app.Fragment;

import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.fragment.SuccessDialogFragment;
import com.zentavo.ingo.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReviewTest extends DepositTestCase {

	@Test
	public void approvedDepositOpensTheDetailWithTheFeedbackDialog() throws Exception {
		signIn("5555");
		TransactionConfirmationActivity confirmation = confirmation(10000);
		String tid = TransactionManager.getInstance().getTransactionId();

		click(confirmation, R.id.activity_transaction_summary_go_button);
		ReviewActivity review = next(confirmation, ReviewActivity.class);
		pollUntil(() -> server.transactionStatus(tid) == 3);
		HistoryTransactionDetailActivityPivot detail = next(review, HistoryTransactionDetailActivityPivot.class);

		Fragment dialog = detail.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog instanceof SuccessDialogFragment);
		assertEquals(3, server.transactionStatus(tid));
	}
}
