/*
 * Runs the current deposit review flow end to end against the stub server. submit confirms a
 * deposit of a given amount in cents and deposit type and returns the ReviewActivity it opens.
 * Each test then polls the server's transaction status and checks where the review screen goes
 * next. The amounts differ only in their cents: 10013 is paired with the declined case, 10066 with
 * the void step and 10067 with the rejected void. takeVoidPicture supplies the camera result for
 * the void step, and every test reads the transaction id from TransactionManager right after
 * submit.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.fragment.DeclinedDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.LeaveReviewAfterFrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.LeaveReviewBeforeFrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.SuccessDialogFragment;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.zentavo.ingo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewTest extends DepositTestCase {

	/** Confirms the deposit on the confirmation screen and returns the review screen it opens. */
	private ReviewActivity submit(long amount, int depositType) throws Exception {
		// Every caller signs in before this, since the confirmation needs a signed-in customer.
		TransactionConfirmationActivity confirmation = confirmation(amount, depositType);
		click(confirmation, R.id.activity_transaction_summary_go_button);
		return next(confirmation, ReviewActivity.class);
	}

	@Test
	public void approvedDepositOpensTheDetailAndTheFeedbackDialogStoresTheRating() throws Exception {
		// The survey address is passed to the stub server as a system property and cleared in
		// finally, so later tests don't inherit it.
		System.setProperty("stubs.server.surveyUrl", "https://survey.example/ingo");
		try {
			signIn("5555");
			ReviewActivity review = submit(10000, 1);
			String tid = TransactionManager.getInstance().getTransactionId();
			// pollUntil keeps the review screen polling until the server reports 3. Only then is
			// the started detail intent taken.
			pollUntil(() -> server.transactionStatus(tid) == 3);
			Intent detailIntent = nextIntent(review);
			HistoryTransactionDetailActivityPivot detail = Robolectric.buildActivity(HistoryTransactionDetailActivityPivot.class,
					detailIntent).setup().get();
			front(detail);

			// thumbs up: stored, then the rating prompt, which opens the store
			click(dialog(detail, SuccessDialogFragment.class), R.id.dialog_success_thumbs_up);
			answerAlert(DialogInterface.BUTTON_POSITIVE);
			assertEquals("market://details?id=" + detail.getPackageName(), nextIntent(detail).getDataString());
			assertTrue(AppPrefs.getInstance().hasRatedApp());
			waitFor(() -> server.customerExperiences(email).size() == 1);

			// the next time: thumbs down offers the partner's survey
			HistoryTransactionDetailActivityPivot again = Robolectric.buildActivity(HistoryTransactionDetailActivityPivot.class,
					detailIntent).setup().get();
			front(again);
			SuccessDialogFragment feedback = dialog(again, SuccessDialogFragment.class);
			waitFor(() -> surveyAnswered(feedback));
			click(feedback, R.id.dialog_success_thumbs_down);
			answerAlert(DialogInterface.BUTTON_POSITIVE);
			assertEquals("https://survey.example/ingo", nextIntent(again).getDataString());
			waitFor(() -> server.customerExperiences(email).size() == 2);
			// Experiences are recorded in order as "1/2" then "2/2", and the status stays 3
			// through both.
			assertEquals(Arrays.asList("1/2", "2/2"), server.customerExperiences(email));
			assertEquals(3, server.transactionStatus(tid));
		} finally {
			System.clearProperty("stubs.server.surveyUrl");
		}
	}

	@Test
	public void moneyInDaysIsApprovedAtCreditPending() throws Exception {
		signIn("5555");
		// Deposit type 2 is the one the test name calls money in days. The review moves on to the
		// detail at status 2, without reaching 3.
		ReviewActivity review = submit(10000, 2);
		String tid = TransactionManager.getInstance().getTransactionId();
		pollUntil(() -> server.transactionStatus(tid) == 2);
		next(review, HistoryTransactionDetailActivityPivot.class);
		assertEquals(2, server.transactionStatus(tid));
	}

	@Test
	public void declinedDepositShowsTheDeclinedDialogWhichOpensTheHistory() throws Exception {
		signIn("5555");
		ReviewActivity review = submit(10013, 1);
		String tid = TransactionManager.getInstance().getTransactionId();
		// The declined dialog is looked up by the fragment tag "dialog". Polling goes on until
		// that tag holds a DeclinedDialogFragment.
		pollUntil(() -> review.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DeclinedDialogFragment);

		click(dialog(review, DeclinedDialogFragment.class), R.id.dialog_declined_details);
		Intent history = nextIntent(review);
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		// History is opened with this transaction's id as an extra, and the review finishes.
		assertEquals(tid, history.getStringExtra("com.zentavo.ingo.android.extratransactionId"));
		assertTrue(review.isFinishing());
		assertEquals(8, server.transactionStatus(tid));
	}

	@Test
	public void voidStepUploadsTheVoidedCheckAndPollingGoesOnToApproval() throws Exception {
		signIn("5555");
		ReviewActivity review = submit(10066, 1);
		String tid = TransactionManager.getInstance().getTransactionId();
		// Polling stops as soon as the void layout becomes visible, before any picture exists.
		pollUntil(() -> review.findViewById(R.id.activity_review_void_layout).getVisibility() == View.VISIBLE);

		// leaving before the void is uploaded asks first; "no" stays
		review.onBackPressed();
		// Choosing "no" dismisses the dialog and leaves the review running.
		click(dialog(review, LeaveReviewBeforeFrankingDialogFragment.class), R.id.dialog_leave_transaction_no);
		assertFalse(review.isFinishing());

		takeVoidPicture(review);
		click(review, R.id.activity_review_next_button);
		// After the void upload, the review keeps polling until the server reports 3.
		pollUntil(() -> server.transactionStatus(tid) == 3);
		byte[] uploaded = server.transactionImage(tid, 2);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded bytes begin as a JPEG.
		assertEquals((byte) 0xFF, uploaded[0]);
		assertEquals((byte) 0xD8, uploaded[1]);
		next(review, HistoryTransactionDetailActivityPivot.class);
	}

	@Test
	public void leavingTheReviewWhileItPollsAsksFirst() throws Exception {
		signIn("5555");
		ReviewActivity review = submit(10000, 1);
		// Backing out straight after submit, while polling, shows the after-franking leave dialog.
		// "Yes" finishes the screen with RESULT_OK.
		review.onBackPressed();
		click(dialog(review, LeaveReviewAfterFrankingDialogFragment.class), R.id.dialog_leave_transaction_yes);
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		assertTrue(review.isFinishing());
	}

	@Test
	public void rejectedVoidImageShowsTheDeclinedDialog() throws Exception {
		signIn("5555");
		ReviewActivity review = submit(10067, 1);
		String tid = TransactionManager.getInstance().getTransactionId();
		// The server must reach 12 before the void layout is awaited with waitFor.
		pollUntil(() -> server.transactionStatus(tid) == 12);
		waitFor(() -> review.findViewById(R.id.activity_review_void_layout).getVisibility() == View.VISIBLE);
		takeVoidPicture(review);
		click(review, R.id.activity_review_next_button);

		pollUntil(() -> review.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DeclinedDialogFragment);
		// After the rejected void the server holds 14. Closing the dialog finishes the screen with
		// RESULT_CANCELED.
		assertEquals(14, server.transactionStatus(tid));
		click(dialog(review, DeclinedDialogFragment.class), R.id.dialog_declined_close);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());
		assertTrue(review.isFinishing());
	}

	/**
	 * Reads the dialog's private surveyResponse field by reflection. A missing field or denied
	 * access becomes an IllegalStateException, so the test fails instead of waiting forever.
	 */
	private static boolean surveyAnswered(SuccessDialogFragment feedback) {
		try {
			java.lang.reflect.Field survey = SuccessDialogFragment.class.getDeclaredField("surveyResponse");
			survey.setAccessible(true);
			return survey.get(feedback) != null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the void tile, which opens the camera for a void picture, and returns the camera's JPEG. */
	private void takeVoidPicture(ReviewActivity review) throws Exception {
		// The void tile must start AutomaticCameraActivity with the PICTURE_VOID type. The JPEG is
		// written to the void-check file before RESULT_OK is delivered, and idling the main looper
		// lets the screen process it.
		click(review, R.id.activity_review_void_source_capture);
		Intent camera = nextIntent(review);
		assertEquals(AutomaticCameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(AutomaticCameraActivity.PICTURE_VOID, camera.getIntExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", -1));
		byte[] picture = jpeg();
		try (FileOutputStream out = new FileOutputStream(FilesUtil.getVoidCheckFile(review))) {
			out.write(picture);
		}
		shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

	}
}
