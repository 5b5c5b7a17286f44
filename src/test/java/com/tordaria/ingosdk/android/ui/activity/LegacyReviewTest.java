/*
 * Drives the older review screens under Robolectric against the stub server from DepositTestCase.
 * Each test submits a void deposit, opens ApprovalReviewActivity by intent and waits for the
 * server's transaction status to change. It then works the void-check step through
 * CheckFrankingActivity, a FrankingDialogFragment or the history detail screen. The shared tid
 * field links the submit helper to every later server lookup, so submitVoidDeposit must run first
 * in each test. Camera results are simulated: the bytes from jpeg() are written to FilesUtil's
 * void-check file, and RESULT_OK is handed back with receiveResult.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.fragment.LeaveReviewAfterFrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.FrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.NotNowDialogFragment;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.zentavo.ingo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import stubs.host.ShadowJpegCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older review screens, built on GetReviewStatus; nothing starts them, so they are opened by intent. */
@Config(shadows = ShadowJpegCamera.class)
public class LegacyReviewTest extends DepositTestCase {

	/**
	 * Transaction id of the deposit made by submitVoidDeposit; null until that helper runs, and
	 * read by every server query that follows.
	 */
	private String tid;

	/** Submits a deposit whose check the server will want voided (cents .66). */
	private void submitVoidDeposit() throws Exception {
		signIn("5555");
		TransactionConfirmationActivity confirmation = confirmation(10066);
		// The id is read from TransactionManager as soon as the confirmation screen exists, so
		// later waits can query the server by it.
		tid = TransactionManager.getInstance().getTransactionId();
		click(confirmation, R.id.activity_transaction_summary_go_button);
		nextIntent(confirmation);
		// Status 9 is the starting point each test builds on; the waits after it expect 10 and
		// then 12.
		assertEquals(9, server.transactionStatus(tid));
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. The controller is
	 * returned so a test can later stop and restart the screen.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(ApplicationProvider.getApplicationContext(), type)).setup();
	}

	@Test
	public void approvalReviewPollsTheReviewStatusAndCheckFrankingUploadsTheVoid() throws Exception {
		submitVoidDeposit();
		ActivityController<ApprovalReviewActivity> approval = open(ApprovalReviewActivity.class);
		waitFor(() -> server.transactionStatus(tid) == 10);
		// Cycling stop and start before the next wait gives the screen another chance to poll. The
		// test then expects status 12 and a logged GetReviewStatus call.
		approval.stop().start();
		waitFor(() -> server.transactionStatus(tid) == 12);
		assertTrue(server.requestLog().contains("POST /SpykeMobileService2.svc/json/GetReviewStatus -> 200"));

		CheckFrankingActivity franking = open(CheckFrankingActivity.class).get();
		((CheckBox) franking.findViewById(R.id.activity_frank_check_agreement_box)).setChecked(true);
		// The agreement box is ticked first. The preview tap must then start the automatic camera
		// with the PICTURE_VOID type.
		click(franking, R.id.activity_frank_check_preview);
		Intent camera = nextIntent(franking);
		assertEquals(AutomaticCameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(AutomaticCameraActivity.PICTURE_VOID, camera.getIntExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", -1));
		// The JPEG goes into the file the camera would fill, and only then is RESULT_OK delivered
		// for the camera intent.
		try (FileOutputStream out = new FileOutputStream(FilesUtil.getVoidCheckFile(franking))) {
			out.write(jpeg());
		}
		shadowOf(franking).receiveResult(camera, Activity.RESULT_OK, null);
		// Idling the main looper runs the work the result handler posted, so the submit button's
		// enabled state is current when checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(franking.findViewById(R.id.activity_frank_check_submit).isEnabled());

		click(franking, R.id.activity_frank_check_submit);
		waitFor(() -> server.transactionStatus(tid) == 2);
		// An image stored under index 2 shows that the void reached the server.
		assertNotNull(server.transactionImage(tid, 2));
		// Backing out after the upload must show the leave dialog meant for after franking.
		franking.onBackPressed();
		assertNotNull(dialog(franking, LeaveReviewAfterFrankingDialogFragment.class));
	}

	@Test
	public void retakenVoidIsUploadedAfterTheFirstVoidUploadFailed() throws Exception {
		submitVoidDeposit();
		ActivityController<ApprovalReviewActivity> approval = open(ApprovalReviewActivity.class);
		waitFor(() -> server.transactionStatus(tid) == 10);

		// the void is sent while the check is still in review, which the server refuses
		CheckFrankingActivity franking = open(CheckFrankingActivity.class).get();
		((CheckBox) franking.findViewById(R.id.activity_frank_check_agreement_box)).setChecked(true);
		// Here the file is written before the preview tap, so the camera intent can be answered as
		// soon as it is taken.
		try (FileOutputStream out = new FileOutputStream(FilesUtil.getVoidCheckFile(franking))) {
			out.write(jpeg());
		}
		click(franking, R.id.activity_frank_check_preview);
		shadowOf(franking).receiveResult(nextIntent(franking), Activity.RESULT_OK, null);
		click(franking, R.id.activity_frank_check_submit);
		// The alert for the refused upload is answered with its positive button, and no image
		// exists under index 2 afterwards.
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(server.transactionImage(tid, 2));

		// Only after the server reaches 12 is the void, still in its file, sent again from the
		// same franking screen without reopening it.
		approval.stop().start();
		waitFor(() -> server.transactionStatus(tid) == 12);
		click(franking, R.id.activity_frank_check_preview);
		shadowOf(franking).receiveResult(nextIntent(franking), Activity.RESULT_OK, null);
		click(franking, R.id.activity_frank_check_submit);
		waitFor(() -> server.transactionImage(tid, 2) != null);
	}

	@Test
	public void notNowLeavesTheFrankingAndTheOldDetailShowsTheTransactionWithItsCheck() throws Exception {
		submitVoidDeposit();
		ActivityController<ApprovalReviewActivity> approval = open(ApprovalReviewActivity.class);
		waitFor(() -> server.transactionStatus(tid) == 10);
		approval.stop().start();
		waitFor(() -> server.transactionStatus(tid) == 12);

		CheckFrankingActivity franking = open(CheckFrankingActivity.class).get();
		// Backing out before any void shows the not-now dialog. Dismissing it finishes the screen
		// with RESULT_OK.
		franking.onBackPressed();
		click(dialog(franking, NotNowDialogFragment.class), R.id.dialog_not_now_dismiss);
		assertEquals(Activity.RESULT_OK, shadowOf(franking).getResultCode());
		assertTrue(franking.isFinishing());

		// The transaction is fetched from the web API and deserialized into the same
		// TransactionResponse type the detail screen takes as an extra.
		JsonObject json = call("GET", web("Customers/" + customerId + "/Transactions/" + tid), null);
		TransactionResponse response = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class)
				.deserializeJsonIntoType(json.toString(), TransactionResponse.class);
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HistoryTransactionDetailActivity.class)
				.putExtra("com.zentavo.ingo.android.extra.transaction.summary", response);
		// the check image arrives before the screen's first layout
		ActivityController<HistoryTransactionDetailActivity> controller = Robolectric.buildActivity(HistoryTransactionDetailActivity.class, intent).create();
		// The lifecycle is split so the test can wait for TransactionManager's bitmap between
		// create() and the remaining start, resume and visible steps.
		waitFor(() -> TransactionManager.getInstance().getImageBitmap() != null);
		HistoryTransactionDetailActivity detail = controller.start().resume().visible().get();
		// The detail shows the last 12 characters of the id. For a 36-character id, that is
		// substring(24).
		assertEquals(tid.substring(tid.length() - 12),
				((TextView) detail.findViewById(R.id.activity_history_transaction_detail_transaction_id)).getText().toString());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void frankingDialogTakesTheVoidWithTheCameraAndUploadsIt() throws Exception {
		submitVoidDeposit();
		ActivityController<ApprovalReviewActivity> controller = open(ApprovalReviewActivity.class);
		waitFor(() -> server.transactionStatus(tid) == 10);
		controller.stop().start();
		waitFor(() -> server.transactionStatus(tid) == 12);
		ApprovalReviewActivity approval = controller.get();

		approval.showFrankingDialog$ingo_android(); // (the screen shows it when a void upload fails)
		// Yes in the franking dialog starts CameraActivity for a void picture from the approval
		// screen itself.
		click(dialog(approval, FrankingDialogFragment.class), R.id.dialog_franking_yes);
		Intent cameraIntent = nextIntent(approval);
		assertEquals(CameraActivity.PICTURE_VOID, cameraIntent.getIntExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", -1));
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
		// Tapping the root takes the picture. The use button only becomes visible afterwards,
		// hence the wait before tapping it.
		click(camera, R.id.activity_camera_root);
		waitFor(() -> camera.findViewById(R.id.activity_camera_use).getVisibility() == android.view.View.VISIBLE);
		click(camera, R.id.activity_camera_use);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

		// The approval screen gets the camera result for its own intent. The test then expects the
		// void under index 2 and status 2.
		shadowOf(approval).receiveResult(cameraIntent, Activity.RESULT_OK, null);
		waitFor(() -> server.transactionImage(tid, 2) != null);
		waitFor(() -> server.transactionStatus(tid) == 2);
	}
}
