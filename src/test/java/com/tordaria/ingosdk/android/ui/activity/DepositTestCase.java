package com.tordaria.ingosdk.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.zentavo.ingo.android.AppTestCase;
import com.zentavo.ingo.android.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;


import stubs.host.ShadowJpegCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A deposit brought up to the confirmation screen leaves it: the
 * customer enrolled (EnrollCustomer) with a linked card and signed in on the login screen, the
 * transaction created, both check sides uploaded, the amount, timing and destination put on the
 * server, and TransactionManager filled as those screens fill it.
 */
public abstract class DepositTestCase extends AppTestCase {

	protected static final String PASSWORD = "Secret123!";

	protected String email;
	protected String customerId;

	/** Enrolls a customer whose SSN ends in ssnLastFour (the server's KYC outcome) and signs in. */
	protected void signIn(String ssnLastFour) throws Exception {
		Activity login = launchApp();
		shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
		locateDevice(30.2672, -97.7431);
		email = "kim" + ssnLastFour + "@example.com";
		JsonObject customer = json("email", email, "password", PASSWORD, "firstName", "Kim", "lastName", "Lee",
				"dateOfBirth", "1980-04-02", "ssn", "12345" + ssnLastFour, "addressLine1", "12 Main St", "city", "Austin",
				"state", "TX", "zip", "78701");
		call("POST", server.serverUrl() + "EnrollCustomer", json("customer", customer));
		customerId = server.customerIdByEmail(email);
		call("POST", web("Customers/" + customerId + "/Accounts"), json("account", json("accountType", 1,
				"accountNumber", "4111111111111111", "accountHolderName", "Kim Lee", "accountNickname", "My Visa",
				"accountSpecificProperties", json("cardExpiryDate", "1239"), "address", json("addressLine1", "12 Main St",
						"city", "Austin", "state", "TX", "zipCode", "78701"))));
		type(login, R.id.activity_login_email, email);
		type(login, R.id.activity_login_password, PASSWORD);
		click(login, R.id.activity_login_submit);
		waitFor(() -> InstanceManager.getUserSession().getCustomer() != null);
		nextIntent(login);
	}

	/**
	 * Creates a transaction for the amount (cents), money in minutes, the whole net amount to the
	 * card, as the part-1 screens do, and opens the confirmation screen.
	 */
	protected TransactionConfirmationActivity confirmation(long amount) throws Exception {
		return confirmation(amount, 1);
	}

	/** As confirmation(amount), with deposit type 1 (money in minutes) or 2 (in days). */
	protected TransactionConfirmationActivity confirmation(long amount, int depositType) throws Exception {
		String transactions = web("Customers/" + customerId + "/Transactions");
		JsonObject created = call("POST", transactions, new JsonObject());
		String tid = created.get("transactionId").getAsString();
		TransactionManager.reset();
		TransactionManager.getInstance().setTransactionId(tid);
		TransactionManager.getInstance().setAttemptIds(Arrays.asList(created.get("transactionAttemptId").getAsString()));
		for (int side = 0; side < 2; side++) {
			send("POST", web("Transaction/" + tid + "/Image?imageSide=" + side), jpeg());
		}
		TransactionManager.getInstance().setAmount(amount);
		JsonObject priced = call("PUT", transactions + "/" + tid, json("transactionId", tid, "userEnteredAmount", amount));
		TransactionManager.getInstance().setTransactionType(depositType * 100);
		JsonObject card = call("GET", transactions + "/" + tid + "/availabledestinations?depositType=" + depositType, null)
				.getAsJsonArray("availableDestinations").get(0).getAsJsonObject();
		long net = amount - priced.getAsJsonObject("fundingSource").get("feeAmount").getAsLong()
				- card.get("feeAmountInCents").getAsLong();
		JsonArray destinations = new JsonArray();
		destinations.add(json("accountId", card.get("accountId").getAsString(), "issuer", card.get("accountIssuer").getAsInt(),
				"fundingDestinationType", 1, "destinationAmount", net));
		JsonObject put = call("PUT", transactions + "/" + tid, json("transactionId", tid, "depositType", depositType,
				"userEnteredAmount", amount, "fundingDestinations", destinations));
		TransactionResponse response = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class)
				.deserializeJsonIntoType(put.toString(), TransactionResponse.class);
		TransactionManager.getInstance().setLastTransactionResponse(response);
		TransactionManager.getInstance().setFundingDestinations(response.fundingDestinations);
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TransactionConfirmationActivity.class);
		TransactionConfirmationActivity screen = Robolectric.buildActivity(TransactionConfirmationActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Runs the main looper's clock on by the review screen's poll interval until the condition holds. */
	protected void pollUntil(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
			waitFor(() -> true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		waitFor(condition);
	}

	/** Puts the activity on top of the running task, where ShowDialog looks before it shows an alert. */
	protected static void front(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** Waits for the screen's dialog fragment (tag "dialog") of the type and returns it. */
	protected <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) {
		waitFor(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentByTag("dialog")));
		return type.cast(screen.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** Waits for an alert (ShowAlertDialog) to show and clicks its button (DialogInterface.BUTTON_...). */
	protected void answerAlert(int button) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(DialogFragment dialog, int id) {
		assertTrue(dialog.requireView().findViewById(id).performClick());
	}

	protected String web(String path) {
		return "http://localhost:" + server.port() + "/" + path;
	}

	/** A real JPEG, as the camera delivers. */
	protected static byte[] jpeg() throws IOException {
		return ShadowJpegCamera.jpeg();
	}

	protected static JsonObject json(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : new Gson().toJsonTree(v));
		}
		return o;
	}

	/** A call on the app's own server session; fails unless the server answers without an error. */
	protected JsonObject call(String method, String url, JsonObject body) throws IOException {
		JsonObject reply = JsonParser.parseString(send(method, url, body == null ? null
				: body.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
		assertEquals(url + " " + reply, 0, reply.has("errorCode") ? reply.get("errorCode").getAsInt() : 0);
		return reply;
	}

	private String send(String method, String url, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("SessionId", InstanceManager.getUserSession().getSessionID());
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
