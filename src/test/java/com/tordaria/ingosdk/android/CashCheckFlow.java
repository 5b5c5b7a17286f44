package com.tordaria.ingosdk.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanlazo.misnap.misnapworkflow_UX2_ingo.MiSnapWorkflowActivity_UX2;
import com.tordaria.ingosdk.android.ui.activity.AddDestinationAmountActivity;
import com.tordaria.ingosdk.android.ui.activity.AddSourceAmountActivity;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.ui.activity.ChooseDestinationActivity;
import com.tordaria.ingosdk.android.ui.activity.FundsTimingActivity;
import com.tordaria.ingosdk.android.ui.activity.SourceCaptureActivity;
import com.tordaria.ingosdk.android.ui.activity.TransactionConfirmationActivity;
import com.zentavo.ingo.android.AppTestCase;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


import stubs.host.ShadowJpegCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the cash-a-check tests: a customer created as the app creates one (sign-up's
 * EnrollCustomer, the emailed code, the legal documents, a card added through the accounts
 * endpoint), the device (permissions, a location fix, a camera that takes JPEGs), and the steps
 * of the flow from the home screen through the real screens up to the confirmation.
 */
@Config(shadows = ShadowJpegCamera.class)
public abstract class CashCheckFlow extends AppTestCase {

	protected static final String PASSWORD = "Passw0rd!23";
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private static final Gson GSON = new Gson();

	// ---- the customer, as the sign-up and add-card screens create one -----------------------

	/** Enrolls a customer with a complete registration, verified email, accepted documents and one debit card. */
	protected void createCustomerWithCard(String email) throws Exception {
		String session = createCustomer(email);
		addCard(session, email, "4111111111111111");
	}

	/** Enrolls a customer (registration complete, email verified, legal documents accepted); returns the session. */
	protected String createCustomer(String email) throws Exception {
		return createCustomer(email, "123456789");
	}

	/** As createCustomer(email), with that SSN (its last four pick the KYC outcome: 4444 manual verification). */
	protected String createCustomer(String email, String ssn) throws Exception {
		String base = "http://localhost:" + server.port() + "/";
		String rpc = server.serverUrl();
		JsonObject init = call("POST", base + "Application/Initialize", null,
				"{\"partnerConnectId\":\"" + server.partnerId() + "\",\"partnerConnectToken\":\"" + server.partnerToken() + "\"}");
		String session = init.get("sessionToken").getAsString();
		JsonObject terms = call("POST", rpc + "GetTermsAndConditions", session, "{}");
		call("POST", rpc + "AcceptTermsAndConditions", session, "{\"termsAndConditionsId\":\"" + terms.get("termsAndConditionsId").getAsString()
				+ "\",\"version\":\"" + terms.get("version").getAsString() + "\"}");
		JsonObject privacy = call("POST", rpc + "GetPrivacyPolicy", session, "{}");
		call("POST", rpc + "AcceptPrivacyPolicy", session, "{\"privacyPolicyId\":\"" + privacy.get("privacyPolicyId").getAsString()
				+ "\",\"version\":\"" + privacy.get("version").getAsString() + "\"}");
		call("POST", rpc + "EnrollCustomer", session, "{\"customer\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
				+ "\",\"firstName\":\"Dana\",\"lastName\":\"Reyes\",\"dateOfBirth\":\"1985-04-12\",\"ssn\":\"" + ssn + "\","
				+ "\"addressLine1\":\"12 Elm St\",\"city\":\"Austin\",\"state\":\"TX\",\"zip\":\"73301\",\"mobileNumber\":\"5125550100\"},"
				+ "\"geoLatitude\":30.27,\"geoLongitude\":-97.74}");
		call("POST", rpc + "ValidateCustomerEmailCode", session, "{\"code\":\"" + server.emailCode(email) + "\"}");
		String cid = server.customerIdByEmail(email);
		JsonArray documents = call("GET", base + "Customers/" + cid + "/LegalDocumentSummary", session, null)
				.getAsJsonArray("customerLegalDocumentSummaries");
		for (JsonElement document : documents) {
			call("POST", base + "Customers/" + cid + "/LegalDocuments/" + document.getAsJsonObject().get("legalDocumentId").getAsString()
					+ "/Accept", session, "{}");
		}
		return session;
	}

	/** Adds a debit card the way the add-card screen does (POST Customers/{id}/Accounts). */
	protected void addCard(String session, String email, String number) throws Exception {
		call("POST", "http://localhost:" + server.port() + "/Customers/" + server.customerIdByEmail(email) + "/Accounts", session,
				"{\"account\":{\"accountType\":1,\"accountNumber\":\"" + number + "\",\"accountHolderName\":\"Dana Reyes\","
						+ "\"accountNickname\":\"My debit\",\"accountSpecificProperties\":{\"cardExpiryDate\":\"1230\"},"
						+ "\"address\":{\"addressLine1\":\"12 Elm St\",\"city\":\"Austin\",\"state\":\"TX\",\"zipCode\":\"73301\"}}}");
	}

	protected static JsonObject call(String method, String url, String session, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", "application/json");
		if (session != null) {
			connection.setRequestProperty("SessionId", session);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String text = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JsonObject reply = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
			assertTrue(url + " -> " + text, !reply.has("errorCode") || reply.get("errorCode").getAsInt() == 0);
			return reply;
		}
	}

	// ---- the device -------------------------------------------------------------------------

	/** Grants the permissions the flow asks for and gives the location providers a fix in Austin, TX. */
	protected void setUpDevice() {
		Application application = ApplicationProvider.getApplicationContext();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
		setLocation(30.2672, -97.7431);
		// no biometrics enrolled, so the login does not offer biometric sign-in first
		((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(application.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
	}

	protected void setLocation(double latitude, double longitude) {
		LocationManager locationManager = (LocationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(fix);
	}

	// ---- the flow ---------------------------------------------------------------------------

	/** Creates the customer with a card, sets up the device, starts the app and logs in: the home screen. */
	protected NavigationActivity logIn(String email) throws Exception {
		createCustomerWithCard(email);
		setUpDevice();
		return logInExisting(email);
	}

	protected NavigationActivity logInExisting(String email) throws Exception {
		Activity login = launchApp();
		type(login, R.id.activity_login_email, email);
		type(login, R.id.activity_login_password, PASSWORD);
		click(login, R.id.activity_login_submit);
		return next(login, NavigationActivity.class);
	}

	/** Taps the home screen's "Cash a check" and returns the capture screen it opens. */
	protected SourceCaptureActivity cashACheck(NavigationActivity home) {
		View[] button = new View[1];
		waitFor(() -> (button[0] = findByText(home.getWindow().getDecorView(), "Cash a check", android.widget.Button.class)) != null);
		assertTrue(button[0].performClick());
		return next(home, SourceCaptureActivity.class);
	}

	/**
	 * Takes one side: taps the tile, takes the picture on the camera screen the app opens (the
	 * default camera screen: shutter, then Use; the camera SDK's workflow screen: tap the preview)
	 * and hands its result back to the capture screen.
	 */
	protected void takeSide(SourceCaptureActivity capture, int tileId) {
		assertTrue(capture.findViewById(tileId).performClick());
		Intent intent = nextIntent(capture);
		Activity camera;
		if (intent.getComponent().getClassName().equals(MiSnapWorkflowActivity_UX2.class.getName())) {
			camera = startForResult(capture, intent, MiSnapWorkflowActivity_UX2.class);
			assertTrue(((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0).performClick());
		} else {
			camera = startForResult(capture, intent, AutomaticCameraActivity.class);
			click(camera, R.id.activity_camera_shutter);
			shadowOf(Looper.getMainLooper()).idle();
			click(camera, R.id.activity_camera_use);
		}
		returnResult(camera, capture, intent);
	}

	/** Starts the screen {@code caller} asked for, as Android does: the caller pauses, the new screen shows. */
	protected <T extends Activity> T startForResult(Activity caller, Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		controllers.get(caller).pause();
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		controllers.put(controller.get(), controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The finished screen goes away and its result reaches the caller, which shows again. */
	protected void returnResult(Activity finished, Activity caller, Intent request) {
		assertTrue(finished.isFinishing());
		controllers.get(finished).pause();
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		controllers.get(caller).resume();
		controllers.remove(finished).stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As AppTestCase.next, keeping the screen's controller so that it can pause and show again. */
	@Override
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = nextIntent(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		controllers.put(controller.get(), controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Waits until both sides of the current transaction are on the server. */
	protected void waitForUploads(SourceCaptureActivity capture) {
		waitFor(() -> isUploaded(capture, R.id.activity_source_capture_front_capture) && isUploaded(capture, R.id.activity_source_capture_back_capture));
	}

	private static boolean isUploaded(SourceCaptureActivity capture, int tileId) {
		return capture.findViewById(tileId).findViewById(R.id.view_source_capture_progress).getVisibility() != View.VISIBLE;
	}

	/** Takes both sides, waits for their uploads and taps Next: validation, then the amount screen. */
	protected AddSourceAmountActivity captureCheck(SourceCaptureActivity capture) {
		takeSide(capture, R.id.activity_source_capture_front_capture);
		takeSide(capture, R.id.activity_source_capture_back_capture);
		waitForUploads(capture);
		click(capture, R.id.activity_source_capture_next);
		return next(capture, AddSourceAmountActivity.class);
	}

	/** Types the digits on the amount keypad ("1250" is $12.50). */
	protected static void typeKeys(Activity screen, String keys) {
		for (char key : keys.toCharArray()) {
			assertTrue(key(screen, String.valueOf(key)).performClick());
		}
	}

	/** The keypad key with that text (the keys are wired by android:onClick="keyPressed"). */
	protected static View key(Activity screen, String text) {
		View key = findByText(screen.getWindow().getDecorView(), text);
		assertNotNull("key " + text, key);
		return key;
	}

	/** Enters the amount and taps Next: the funds-timing screen. */
	protected FundsTimingActivity enterAmount(AddSourceAmountActivity amount, String keys) {
		typeKeys(amount, keys);
		click(amount, R.id.activity_add_amount_next_button);
		return next(amount, FundsTimingActivity.class);
	}

	/** Picks money in minutes (or in days) and taps Next: the destination chooser. */
	protected ChooseDestinationActivity chooseTiming(FundsTimingActivity timing, boolean inMinutes) {
		click(timing, inMinutes ? R.id.activity_funds_timing_in_minutes_container : R.id.activity_funds_timing_in_days_container);
		click(timing, R.id.activity_funds_timing_next);
		return next(timing, ChooseDestinationActivity.class);
	}

	/** Taps the destination card with that name and Go: the split screen. */
	protected AddDestinationAmountActivity chooseDestination(ChooseDestinationActivity choose, String name) {
		tapDestination(choose, name);
		click(choose, R.id.activity_choose_destination_go_button);
		return next(choose, AddDestinationAmountActivity.class);
	}

	/** Taps the destination card with that name, scrolling the list to it. */
	protected void tapDestination(ChooseDestinationActivity choose, String name) {
		androidx.recyclerview.widget.RecyclerView list = choose.findViewById(R.id.activity_choose_account_recycler_view);
		View[] found = new View[1];
		waitFor(() -> {
			found[0] = findByText(list, name);
			if (found[0] == null) {
				list.scrollBy(0, 200);
			}
			return found[0] != null;
		});
		View card = found[0];
		while (card.getId() != R.id.root) {
			card = (View) card.getParent();
		}
		assertTrue(card.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts all that is left on the destination ("All", Next): the confirmation. */
	protected TransactionConfirmationActivity splitAll(AddDestinationAmountActivity split) {
		assertTrue(key(split, split.getString(R.string.activity_add_amount_all_btn_text)).performClick());
		click(split, R.id.activity_add_amount_next_button);
		return next(split, TransactionConfirmationActivity.class);
	}

	/** Logs in a new customer with a card and goes from "Cash a check" to the confirmation of a check of that amount, in minutes, to the card. */
	protected TransactionConfirmationActivity reachConfirmation(String email, String amountKeys) throws Exception {
		NavigationActivity home = logIn(email);
		AddSourceAmountActivity amount = captureCheck(cashACheck(home));
		ChooseDestinationActivity choose = chooseTiming(enterAmount(amount, amountKeys), true);
		return splitAll(chooseDestination(choose, "My debit"));
	}

	// ---- views ------------------------------------------------------------------------------

	protected View waitForView(Activity activity, String text) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = findByText(activity.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	protected static View findByText(View view, String text) {
		return findByText(view, text, TextView.class);
	}

	protected static View findByText(View view, String text, Class<? extends TextView> type) {
		if (type.isInstance(view) && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the dialog showing now (title, message, buttons), joined by newlines. */
	protected String dialogText() {
		waitFor(() -> {
			android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
		});
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		StringBuilder texts = new StringBuilder();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the alert showing now. */
	protected static void clickDialogButton(int which) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View button = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
				: ((android.app.AlertDialog) dialog).getButton(which);
		assertTrue(button.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dismisses the dialog showing now. */
	protected static void dismissDialog() {
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The current transaction as the server holds it (TransactionResponse JSON). */
	protected JsonObject serverTransaction(String email) {
		JsonArray list = GSON.fromJson(server.transactionsJson(email), JsonArray.class);
		return list.get(list.size() - 1).getAsJsonObject();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
