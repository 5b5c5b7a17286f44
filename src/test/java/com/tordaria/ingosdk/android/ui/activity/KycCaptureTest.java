/*
 * Drives the ID and selfie camera screens, with ShadowJpegCamera standing in for the camera, after
 * signIn has enrolled a customer whose SSN ends in 4444. The first test chains the front ID, back
 * ID and selfie screens through the intents each one starts, then dismisses the review dialog. It
 * checks the result and the customer's KYC status on the server. The second test takes a selfie on
 * the automatic camera and checks the saved file.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tordaria.ingosdk.android.ui.fragment.KycDocumentsInReviewDialogFragment;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.zentavo.ingo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.host.ShadowJpegCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow replaces the device camera so that a tap yields a JPEG picture.
 */
@Config(shadows = ShadowJpegCamera.class)
public class KycCaptureTest extends DepositTestCase {

	/** Taps the screen to take the picture and uses it. */
	private void shootAndUse(CameraActivity camera, String title) {
		// The title check proves which picture type the screen was opened for before it shoots.
		assertEquals(title, ((TextView) camera.findViewById(R.id.activity_camera_title)).getText().toString());
		click(camera, R.id.activity_camera_root);
		// The Use button shows only after the picture is taken, which happens after the tap, so
		// the test waits for it.
		waitFor(() -> camera.findViewById(R.id.activity_camera_use).getVisibility() == View.VISIBLE);
		click(camera, R.id.activity_camera_use);
	}

	@Test
	public void idFrontBackAndSelfieAreUploadedAndTheDocumentsGoIntoReview() throws Exception {
		signIn("4444");
		// The picture type extra, under this key exactly as spelled, decides which side the screen
		// asks for.
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CameraActivity.class)
				.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", CameraActivity.PICTURE_FRONT_OF_ID);
		CameraActivity front = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		shootAndUse(front, front.getString(R.string.activity_camera_title_id_front));

		// The front screen opens the back screen itself and finishes.
		CameraActivity back = next(front, CameraActivity.class);
		assertTrue(front.isFinishing());
		shootAndUse(back, back.getString(R.string.activity_camera_title_id_back));

		// The selfie intent is taken rather than followed with next, so its orientation extra,
		// portrait, can be checked before the screen is built.
		Intent selfieIntent = nextIntent(back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, selfieIntent.getIntExtra("com.zentavo.ingo.android.extra.orientation", -1));
		CameraActivity selfie = Robolectric.buildActivity(CameraActivity.class, selfieIntent).setup().get();
		shootAndUse(selfie, selfie.getString(R.string.activity_camera_photo_of_you));

		click(dialog(selfie, KycDocumentsInReviewDialogFragment.class), R.id.dialog_kyc_documents_in_review_dismiss);
		assertEquals(Activity.RESULT_OK, shadowOf(selfie).getResultCode());
		assertTrue(selfie.isFinishing());
		// The customer's record on the server must show kycStatus 500 once the documents are sent.
		assertTrue(server.customerJson(email).contains("\"kycStatus\":500"));
	}

	@Test
	public void selfieTakenOnTheAutomaticCameraIsKeptWhenUsed() throws Exception {
		signIn("4444");
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AutomaticCameraActivity.class)
				.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_SELF);
		AutomaticCameraActivity camera = Robolectric.buildActivity(AutomaticCameraActivity.class, intent).setup().get();
		click(camera, R.id.activity_camera_shutter);
		// Idling runs the work the shutter posted, so Use can be clicked afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		click(camera, R.id.activity_camera_use);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The selfie is kept as a non-empty file under FilesUtil.SELFIE_FILE_NAME in the app's
		// files directory.
		assertTrue(new File(camera.getFilesDir(), FilesUtil.SELFIE_FILE_NAME).length() > 0);
	}
}
