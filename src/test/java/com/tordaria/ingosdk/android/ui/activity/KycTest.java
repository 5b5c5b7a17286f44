/*
 * Tests the identity question step that follows the deposit confirmation screen. signIn picks the
 * server's KYC outcome through the last four SSN digits, and confirmation(10000) sets up a $100.00
 * deposit. questions() taps Go and opens KycQuestionActivity, keeping both the confirmation screen
 * and the intent in fields. Tests that need the confirmation screen's reaction hand the question
 * screen's result back to it through receiveResult, since Robolectric does not deliver it. The
 * tests cover right answers, two failed rounds, a hard fail from verify, the timer running out,
 * and cancelling.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.fragment.CancelDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.ManualVerificationDialogFragment;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.ManualVerificationDocumentUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KycTest extends DepositTestCase {

	/**
	 * Each row pairs an answer's text view with its clickable layout: choose reads the first id
	 * and clicks the second. There are five options per question.
	 */
	private static final int[][] ANSWERS = {
			{R.id.activity_kyc_question_answer_one, R.id.activity_kyc_question_answer_one_layout},
			{R.id.activity_kyc_question_answer_two, R.id.activity_kyc_question_answer_two_layout},
			{R.id.activity_kyc_question_answer_three, R.id.activity_kyc_question_answer_three_layout},
			{R.id.activity_kyc_question_answer_four, R.id.activity_kyc_question_answer_four_layout},
			{R.id.activity_kyc_question_answer_five, R.id.activity_kyc_question_answer_five_layout}};

	/**
	 * Both fields are set only by questions() and are read later to feed a result back to this
	 * screen.
	 */
	private TransactionConfirmationActivity confirmation;
	private Intent questionsIntent;

	/** Goes on from the confirmation screen of a customer who must answer questions (SSN ...1111). */
	private KycQuestionActivity questions() throws Exception {
		// SSN ending 1111 selects the outcome where the customer must answer questions.
		signIn("1111");
		confirmation = confirmation(10000);
		click(confirmation, R.id.activity_transaction_summary_go_button);
		questionsIntent = nextIntent(confirmation);
		assertEquals(KycQuestionActivity.class.getName(), questionsIntent.getComponent().getClassName());
		KycQuestionActivity kyc = Robolectric.buildActivity(KycQuestionActivity.class, questionsIntent).setup().get();
		// The questions load after the screen starts, so the test waits until the first answer is
		// visible.
		waitFor(() -> kyc.findViewById(R.id.activity_kyc_question_answer_one_layout).getVisibility() == View.VISIBLE);
		return kyc;
	}

	/** Picks the option of the current question that is one of the choices. */
	private static void choose(KycQuestionActivity kyc, List<String> choices) {
		// Options are checked in order one to five, and the first whose text is among the choices
		// is clicked. If none match, an AssertionError lists the choices.
		for (int[] answer : ANSWERS) {
			if (choices.contains(((TextView) kyc.findViewById(answer[0])).getText().toString())) {
				click(kyc, answer[1]);
				return;
			}
		}
		throw new AssertionError("no option among " + choices);
	}

	@Test
	public void rightAnswersVerifyTheCustomerAndTheDepositIsProcessed() throws Exception {
		KycQuestionActivity kyc = questions();
		// These choices come from the address enrolled in signIn, and one is picked for each of
		// the three questions.
		List<String> own = Arrays.asList("Austin", "Main St", "78701");
		for (int i = 0; i < 3; i++) {
			choose(kyc, own);
			click(kyc, R.id.activity_kyc_question_next);
		}
		waitFor(kyc::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(kyc).getResultCode());
		assertTrue(server.customerJson(email).contains("\"kycStatus\":100"));

		// The test hands the OK result to the confirmation screen, which must then open
		// ReviewActivity.
		shadowOf(confirmation).receiveResult(questionsIntent, Activity.RESULT_OK, null);
		assertEquals(ReviewActivity.class.getName(), nextIntent(confirmation).getComponent().getClassName());
		// The test expects server status 9 for the transaction once it is processed.
		assertEquals(9, server.transactionStatus(TransactionManager.getInstance().getTransactionId()));
	}

	@Test
	public void wrongAnswersTwiceEndOnTheHardFailScreen() throws Exception {
		KycQuestionActivity kyc = questions();
		// The test picks this option for every question, in both rounds.
		List<String> wrong = Arrays.asList("None of the above");
		for (int i = 0; i < 3; i++) {
			choose(kyc, wrong);
			click(kyc, R.id.activity_kyc_question_next);
		}
		// the first failure asks a second set of questions
		Intent again = nextIntent(kyc);
		assertEquals(KycQuestionActivity.class.getName(), again.getComponent().getClassName());
		// The second round is built from the intent the first screen started and waits for its
		// answers the same way questions() does.
		KycQuestionActivity second = Robolectric.buildActivity(KycQuestionActivity.class, again).setup().get();
		waitFor(() -> second.findViewById(R.id.activity_kyc_question_answer_one_layout).getVisibility() == View.VISIBLE);
		for (int i = 0; i < 3; i++) {
			choose(second, wrong);
			click(second, R.id.activity_kyc_question_next);
		}
		KycHardFailActivity hardFail = next(second, KycHardFailActivity.class);
		assertEquals("We could not verify your identity. Please call customer service at 1-800-555-0142.",
				((TextView) hardFail.findViewById(R.id.activity_kyc_hard_fail_text)).getText().toString());
		// Back from the hard-fail screen must close all screens with RESULT_CLOSE_ALL and end the
		// session.
		hardFail.onBackPressed();
		assertEquals(AbstractIngoActivity.RESULT_CLOSE_ALL, shadowOf(hardFail).getResultCode());
		assertFalse(InstanceManager.getUserSession().isSessionValid());
	}

	@Test
	public void hardFailFromVerifyOpensTheHardFailScreen() throws Exception {
		// SSN ending 3333 gives a hard fail at verify, so no questions appear and the confirmation
		// screen finishes.
		signIn("3333");
		TransactionConfirmationActivity confirmation = confirmation(10000);
		click(confirmation, R.id.activity_transaction_summary_go_button);
		KycHardFailActivity hardFail = next(confirmation, KycHardFailActivity.class);
		assertEquals("We could not verify your identity. Please call customer service at 1-800-555-0142.",
				((TextView) hardFail.findViewById(R.id.activity_kyc_hard_fail_text)).getText().toString());
		assertTrue(confirmation.isFinishing());
	}

	@Test
	public void timeRunningOutCancelsTheDepositAndOffersManualVerification() throws Exception {
		KycQuestionActivity kyc = questions();
		String tid = TransactionManager.getInstance().getTransactionId();
		// After 30 seconds the counter reads 0:29 or 0:30; both are accepted because of where the
		// tick falls, and the screen is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(((TextView) kyc.findViewById(R.id.activity_kyc_question_counter)).getText().toString().matches("0:(29|30)"));
		assertFalse(kyc.isFinishing());
		// Another 31 seconds, 61 in all, runs the timer out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(kyc::isFinishing);
		assertEquals(11217, shadowOf(kyc).getResultCode());
		assertEquals(5, server.transactionStatus(tid));
		// The server records two cancellation entries, both CANCEL_ON_KYC.
		assertArrayEquals(new String[] {"CANCEL_ON_KYC", "CANCEL_ON_KYC"}, server.transactionCancellation(tid));

		// back on the confirmation screen: the manual verification prompt; yes opens the document upload
		shadowOf(confirmation).receiveResult(questionsIntent, 11217, null);
		// The confirmation screen is paused and resumed after receiving the result, before the
		// test waits for the manual verification prompt.
		confirmation.onPause();
		confirmation.onResume();
		click(dialog(confirmation, ManualVerificationDialogFragment.class), R.id.dialog_manual_verification_yes);
		assertEquals(ManualVerificationDocumentUploadActivity.class.getName(), nextIntent(confirmation).getComponent().getClassName());
	}

	@Test
	public void cancellingTheQuestionsCancelsTheDepositWithoutAReason() throws Exception {
		KycQuestionActivity kyc = questions();
		String tid = TransactionManager.getInstance().getTransactionId();
		// Cancel asks for confirmation in CancelDialogFragment. After yes, the test expects the
		// same result code, status and cancellation entries as when the timer runs out.
		click(kyc, R.id.activity_kyc_question_cancel);
		click(dialog(kyc, CancelDialogFragment.class), R.id.dialog_cancel_transaction_yes);
		waitFor(kyc::isFinishing);
		assertEquals(11217, shadowOf(kyc).getResultCode());
		assertEquals(5, server.transactionStatus(tid));
		assertArrayEquals(new String[] {"CANCEL_ON_KYC", "CANCEL_ON_KYC"}, server.transactionCancellation(tid));
	}
}
