/*
 * Drives the cash-a-check flow through its screens with helpers from CashCheckFlow. logIn opens
 * the home screen and cashACheck reaches the source capture screen. captureCheck and enterAmount
 * go on to the amount and timing screens, and the destination helpers split or assign the money.
 * After each step the tests compare what the screens show and what TransactionManager holds with
 * the transaction the test server reports. Each test therefore builds on the same chain of calls
 * and differs only in where it stops.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordaria.ingosdk.android.CashCheckFlow;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cash a check up to the confirmation, each step driven from the home screen. */
public class CashACheckTest extends CashCheckFlow {

	/**
	 * Every test logs in with this address, and serverTransaction uses it to look up the
	 * transaction on the server.
	 */
	private static final String EMAIL = "dana@example.com";

	@Test
	public void cashACheckCreatesATransactionOnTheServerAndOpensCapture() throws Exception {
		NavigationActivity home = logIn(EMAIL);

		SourceCaptureActivity capture = cashACheck(home);

		String tid = TransactionManager.getInstance().getTransactionId();
		// The test expects status 4 on the server for the transaction whose id the flow stored in
		// TransactionManager.
		assertEquals(4, server.transactionStatus(tid));
		// The transaction must already carry a location; the latitude is compared within 0.0001.
		assertEquals(30.2672, serverTransaction(EMAIL).getAsJsonObject("geoLocation").get("latitude").getAsDouble(), 0.0001);
		assertEquals("Welcome bonus", InstanceManager.getUserSession().getRewardsResponse().campaignRewards.get(0).title);
		// Both the capture screen and the home screen under it must still be running.
		assertTrue(!capture.isFinishing() && !home.isFinishing());
	}

	@Test
	public void bothSidesAreUploadedAsTakenAndNextValidatesThem() throws Exception {
		SourceCaptureActivity capture = cashACheck(logIn(EMAIL));
		takeSide(capture, R.id.activity_source_capture_front_capture);

		// Next with only the front taken must be refused with a dialog asking for the back image.
		click(capture, R.id.activity_source_capture_next);
		assertTrue(dialogText().contains(capture.getString(R.string.activity_deposit_funds_back_image)));
		dismissDialog();

		takeSide(capture, R.id.activity_source_capture_back_capture);
		// Uploads run in the background, so the images are read from the server only after
		// waitForUploads.
		waitForUploads(capture);
		byte[] front = server.transactionImage(TransactionManager.getInstance().getTransactionId(), 0);
		// 0xFF 0xD8 is the JPEG start-of-image marker, and image index 0 is the front side.
		assertEquals((byte) 0xFF, front[0]);
		assertEquals((byte) 0xD8, front[1]);
		click(capture, R.id.activity_source_capture_next);
		next(capture, AddSourceAmountActivity.class);
	}

	@Test
	public void withMitekOnTheSidesAreTakenByTheCameraSdksWorkflow() throws Exception {
		server.setApplicationProperty("IsMitekEnabled", "true");
		SourceCaptureActivity capture = cashACheck(logIn(EMAIL));

		takeSide(capture, R.id.activity_source_capture_front_capture);
		// the workflow ignores a second start within a second of the first (its double-press guard)
		Thread.sleep(1000);
		takeSide(capture, R.id.activity_source_capture_back_capture);
		waitForUploads(capture);

		// Index 1 is the back side, the one taken last.
		byte[] back = server.transactionImage(TransactionManager.getInstance().getTransactionId(), 1);
		assertEquals((byte) 0xFF, back[0]);
		assertEquals((byte) 0xD8, back[1]);
		click(capture, R.id.activity_source_capture_next);
		next(capture, AddSourceAmountActivity.class);
	}

	@Test
	public void theKeypadAmountIsStoredOnTheServerWithTheLocation() throws Exception {
		AddSourceAmountActivity amount = captureCheck(cashACheck(logIn(EMAIL)));
		setLocation(30.5, -97.6);

		// Next before any digit is typed must show the enter-amount dialog.
		click(amount, R.id.activity_add_amount_next_button);
		assertTrue(dialogText().contains(amount.getString(R.string.activity_deposit_funds_enter_amount)));
		dismissDialog();
		// Keys fill the amount from the cents up. 1, 2, 5, 0 give $12 and 50 cents. Delete drops
		// the last digit, leaving 125, and typing 00 then makes 12500, shown as $125 and 00.
		typeKeys(amount, "1250");
		assertEquals("$12", text(amount, R.id.dollar_amount_text_view));
		assertEquals("50", text(amount, R.id.cent_amount_text_view));
		assertTrue(key(amount, amount.getString(R.string.activity_add_amount_delete_btn_text)).performClick());
		typeKeys(amount, "00");
		assertEquals("$125", text(amount, R.id.dollar_amount_text_view));
		assertEquals("00", text(amount, R.id.cent_amount_text_view));
		click(amount, R.id.activity_add_amount_next_button);
		next(amount, FundsTimingActivity.class);

		JsonObject tx = serverTransaction(EMAIL);
		// The server keeps the amount in cents, 12500 for $125.00, together with the latitude
		// passed to setLocation rather than the one seen at the start.
		assertEquals(12500, tx.get("userEnteredAmount").getAsLong());
		assertEquals(30.5, tx.getAsJsonObject("geoLocation").get("latitude").getAsDouble(), 0.0001);
	}

	@Test
	public void fundsTimingInDaysSendsTheWholeAmountWithoutFeeToTheChosenCard() throws Exception {
		FundsTimingActivity timing = enterAmount(captureCheck(cashACheck(logIn(EMAIL))), "20000");

		// false picks the in-days timing, which the test ties to TransactionType.IN_DAYS.
		ChooseDestinationActivity choose = chooseTiming(timing, false);
		assertEquals(TransactionType.IN_DAYS, TransactionManager.getInstance().getTransactionType());
		tapDestination(choose, "My debit");
		click(choose, R.id.activity_choose_destination_go_button);
		TransactionConfirmationActivity confirm = next(choose, TransactionConfirmationActivity.class);

		// With no fee taken, the single destination gets all 20000 cents, shown as $200.00.
		assertEquals(20000, TransactionManager.getInstance().getFundingDestinations().get(0).destinationAmount);
		assertEquals("$200.00", text(confirm, R.id.activity_transaction_summary_total_balance));
	}

	@Test
	public void aSplitWithMoneyLeftReturnsToTheChooserAndMoneyGramTakesTheStateFromTheLocation() throws Exception {
		// true picks the other timing, where each destination chosen gets its own amount.
		ChooseDestinationActivity choose = chooseTiming(enterAmount(captureCheck(cashACheck(logIn(EMAIL))), "20000"), true);
		AddDestinationAmountActivity split = chooseDestination(choose, "My debit");

		typeKeys(split, "5000");
		click(split, R.id.activity_add_amount_next_button);
		// With 15000 of the 20000 cents still unassigned, Next returns to the chooser, and the
		// server's first destination holds 5000.
		choose = next(split, ChooseDestinationActivity.class);
		assertEquals(5000, serverTransaction(EMAIL).getAsJsonArray("fundingDestinations").get(0).getAsJsonObject()
				.get("destinationAmount").getAsLong());

		split = chooseDestination(choose, "MoneyGram Cash Pick-Up");
		typeKeys(split, "5000");
		click(split, R.id.activity_add_amount_next_button);
		// MoneyGram first shows terms naming the state, TX here, and the test then expects that
		// state on the destination's properties.
		String terms = dialogText();
		assertTrue(terms, terms.contains("Cash Pick-Up Terms") && terms.contains("TX"));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		choose = next(split, ChooseDestinationActivity.class);

		JsonObject moneyGram = serverTransaction(EMAIL).getAsJsonArray("fundingDestinations").get(1).getAsJsonObject();
		assertEquals("TX", moneyGram.getAsJsonObject("destinationSpecificProperties").get("moneyGramOriginationState").getAsString());
		// splitAll assigns what is left to the gift code destination.
		splitAll(chooseDestination(choose, "Amazon Gift Code"));
		JsonObject tx = serverTransaction(EMAIL);
		// Balance check: take the entered amount less the source fee, then less each destination's
		// amount and its fee unless that fee is waived; the result must be exactly zero. For 20000
		// entered, the two 5000 parts plus the remainder and fees must cover all of it.
		long unassigned = tx.get("userEnteredAmount").getAsLong() - tx.getAsJsonObject("fundingSource").get("feeAmount").getAsLong();
		for (JsonElement part : tx.getAsJsonArray("fundingDestinations")) {
			JsonObject d = part.getAsJsonObject();
			unassigned -= d.get("destinationAmount").getAsLong() + (d.get("isFeeWaived").getAsBoolean() ? 0 : d.get("feeAmount").getAsLong());
		}
		assertEquals(0, unassigned);
	}

	@Test
	public void theConfirmationShowsTheServersFeesAndTotal() throws Exception {
		TransactionConfirmationActivity confirm = reachConfirmation(EMAIL, "12500");

		JsonObject tx = serverTransaction(EMAIL);
		long fee = tx.getAsJsonObject("fundingSource").get("feeAmount").getAsLong();
		// A fee above zero makes the fee and total lines differ from the check amount.
		assertTrue(fee > 0);
		assertEquals("$125.00", text(confirm, R.id.activity_transaction_summary_check_amount));
		assertEquals("- " + dollars(fee), text(confirm, R.id.activity_transaction_summary_fees_value));
		// The total is the check amount less the server's source fee, formatted the same way
		// dollars formats it.
		assertEquals(dollars(12500 - fee), text(confirm, R.id.activity_transaction_summary_total_balance));
	}

	/**
	 * Formats cents as US dollars with thousands separators: 12500 gives $125.00, 123456 gives
	 * $1,234.56, and 5 gives $0.05.
	 */
	static String dollars(long cents) {
		return String.format(java.util.Locale.US, "$%,d.%02d", cents / 100, cents % 100);
	}
}
