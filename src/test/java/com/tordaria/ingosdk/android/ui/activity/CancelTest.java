/*
 * Tests cancelling a deposit from the transaction confirmation screen: back press, the yes button
 * of the cancel dialog, then the reasons dialog. The reasons list depends on the place passed to
 * showCancelReasonsDialog. After a cancel, the fake server's transaction must read status 5 and
 * must record either the place and reason that were sent or two nulls. Each test first signs in
 * and reaches the confirmation screen through the DepositTestCase helpers, and keeps the
 * transaction id to query the server later.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.fragment.CancelDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.CancelReasonsDialogFragment;
import com.zentavo.ingo.android.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CancelTest extends DepositTestCase {

	/**
	 * Idles the main looper so any pending fragment transaction runs, then finds the fragment
	 * tagged "dialog" and returns its list. If no such fragment exists, the call ends in a
	 * NullPointerException rather than an assertion message.
	 */
	private static ListView reasons(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		CancelReasonsDialogFragment dialog = (CancelReasonsDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
		return (ListView) dialog.getView().findViewById(R.id.dialog_cancel_reasons_list);
	}

	/**
	 * Reads the adapter items rather than drawn rows, so the list need not be laid out.
	 * String.valueOf turns a null item into "null".
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(String.valueOf(adapter.getItem(i)));
		}
		return texts;
	}

	@Test
	public void backOnTheConfirmationCancelsTheDepositWithTheChosenReason() throws Exception {
		signIn("5555");
		TransactionConfirmationActivity confirmation = confirmation(10000);
		String tid = TransactionManager.getInstance().getTransactionId();

		// Back on the confirmation screen asks whether to cancel; yes then opens the reasons
		// dialog.
		confirmation.onBackPressed();
		click(dialog(confirmation, CancelDialogFragment.class), R.id.dialog_cancel_transaction_yes);
		ListView list = reasons(confirmation);
		assertEquals(Arrays.asList("I changed my mind", "I want to use a different check", "The app is too hard to use"), texts(list));
		// Picks the second row. The server must then record the place CANCEL_BEFORE_CHECK with
		// that row's text as the reason.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		waitFor(confirmation::isFinishing);
		assertEquals(5, server.transactionStatus(tid));
		assertArrayEquals(new String[] {"CANCEL_BEFORE_CHECK", "I want to use a different check"}, server.transactionCancellation(tid));
		assertNull(TransactionManager.getInstance().getTransactionId());
	}

	@Test
	public void theReasonsOfferedDependOnWhereTheCustomerCancels() throws Exception {
		signIn("5555");
		TransactionConfirmationActivity screen = confirmation(10000);
		String tid = TransactionManager.getInstance().getTransactionId();

		// Calling showCancelReasonsDialog directly tries each place without going back through the
		// cancel dialog. Each list is read from the fragment tagged "dialog" after the call.
		screen.showCancelReasonsDialog("CANCEL_ON_FEES");
		assertEquals(Arrays.asList("The fee is too high", "I will wait for money in 10 days", "I changed my mind"), texts(reasons(screen)));
		screen.showCancelReasonsDialog("CANCEL_ON_FRANKING");
		assertEquals(Arrays.asList("I don't have the check with me", "I don't want to void my check", "I changed my mind"),
				texts(reasons(screen)));

		// any other place cancels at once, with neither place nor reason
		screen.showCancelReasonsDialog("CANCEL_ON_KYC");
		waitFor(screen::isFinishing);
		assertEquals(5, server.transactionStatus(tid));
		assertArrayEquals(new String[] {null, null}, server.transactionCancellation(tid));
	}

	@Test
	public void withCancelQuestionsTurnedOffTheDepositIsCancelledWithoutAReason() throws Exception {
		signIn("5555");
		TransactionConfirmationActivity confirmation = confirmation(10000);
		String tid = TransactionManager.getInstance().getTransactionId();
		// Switched off after the confirmation screen is reached but before the back press, so only
		// the cancel step sees the changed setting.
		InstanceManager.getBuildConfigs().setCancelQuestionsEnabled(false);

		confirmation.onBackPressed();
		click(dialog(confirmation, CancelDialogFragment.class), R.id.dialog_cancel_transaction_yes);
		// With no reasons dialog to answer, the yes click alone must cancel on the server, so the
		// wait is on the server status.
		waitFor(() -> server.transactionStatus(tid) == 5);
		assertTrue(confirmation.isFinishing());
		assertArrayEquals(new String[] {null, null}, server.transactionCancellation(tid));
	}
}
