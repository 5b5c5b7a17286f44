package com.tordaria.ingosdk.android.ui.activity;

import com.tordaria.ingosdk.android.CashCheckFlow;
import com.zentavo.ingo.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CashACheckTest extends CashCheckFlow {

	@Test
	public void customerWithACardReachesTheConfirmationWithTheServersFigures() throws Exception {
		TransactionConfirmationActivity confirm = reachConfirmation("dana@example.com", "12500");

		assertEquals("$125.00", text(confirm, R.id.activity_transaction_summary_check_amount));
	}
}
