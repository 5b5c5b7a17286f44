/*
 * Tests the rules of the cash-a-check flow through the CashCheckFlow helpers: who may start a
 * transaction, how a split across destinations checks the minimum, the maximum and the money left,
 * and how promotion codes and rewards change the confirmation totals. The gate tests create
 * customers on the fake server and assert both the dialog text and that transactionsJson is still
 * "[]". The split and promotion tests drive the amount keypad and the destination list. Amounts
 * are read as displayed dollar strings, and cents turns them back into numbers for the arithmetic.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.tordaria.ingosdk.android.CashCheckFlow;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.fragment.KycDocumentsInReviewDialogFragment;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cash-a-check flow rests on: start gates, split limits, promotion codes and rewards. */
public class CashACheckRulesTest extends CashCheckFlow {

	/**
	 * A customer created and logged in with no further steps must be stopped by the
	 * manual-verification dialog, and no transaction may exist on the server.
	 */
	@Test
	public void aCustomerAwaitingManualVerificationGetsNoTransaction() throws Exception {
		createCustomer("manual@example.com", "123454444");
		setUpDevice();
		NavigationActivity home = logInExisting("manual@example.com");

		clickCashACheck(home);

		assertTrue(dialogText().contains(home.getString(R.string.dialog_manual_verification_sub_header)));
		assertEquals("[]", server.transactionsJson("manual@example.com"));
	}

	@Test
	public void aCustomerWhoCannotBeVerifiedOrWhoseDocumentsAreInReviewGetsNoTransaction() throws Exception {
		String failed = createCustomer("failed@example.com", "123453333");
		// Posts Verify for the first customer and uploads documents of types 1 and 2 for the
		// second. Each call carries the value createCustomer returned for that customer.
		call("POST", "http://localhost:" + server.port() + "/Customers/" + server.customerIdByEmail("failed@example.com") + "/Verify", failed, "{}");
		String inReview = createCustomer("review@example.com", "123454444");
		for (int type = 1; type <= 2; type++) {
			call("POST", server.serverUrl() + "UploadKYCDocument", inReview,
					"{\"kycDocument\":{\"documentType\":" + type + ",\"fileName\":\"doc" + type + "\",\"contentType\":1,\"documentContent\":\"AQID\"}}");
		}
		setUpDevice();

		NavigationActivity home = logInExisting("failed@example.com");
		clickCashACheck(home);
		assertTrue(dialogText().contains(home.getString(R.string.load_a_check_CANNOT_BE_VERIFIED)));

		home = logInExisting("review@example.com");
		clickCashACheck(home);
		// home is reassigned above, so the lambda needs an effectively final copy.
		NavigationActivity reviewHome = home;
		waitFor(() -> reviewHome.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof KycDocumentsInReviewDialogFragment));
		assertEquals("[]", server.transactionsJson("failed@example.com"));
		assertEquals("[]", server.transactionsJson("review@example.com"));
	}

	@Test
	public void aStaleInReviewStatusIsRefreshedSoAVerifiedCustomerGetsATransaction() throws Exception {
		NavigationActivity home = logIn("dana@example.com");
		// Overwrites the session's cached kycStatus with 500 and leaves the server's record
		// unchanged.
		InstanceManager.getUserSession().getCustomerWebApi().kycStatus = 500;

		clickCashACheck(home);

		// Waits for whichever comes first, a started activity or the in-review dialog. A wrong
		// outcome then fails at the assertions below instead of leaving the wait unmet.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
				|| home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof KycDocumentsInReviewDialogFragment));
		assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof KycDocumentsInReviewDialogFragment));
		// The next screen must be source capture, and the server must now hold a transaction.
		next(home, SourceCaptureActivity.class);
		assertNotEquals("[]", server.transactionsJson("dana@example.com"));
	}

	@Test
	public void aCustomerWithoutACardIsOfferedToLinkOneBeforeGiftCodes() throws Exception {
		createCustomer("nocard@example.com");
		setUpDevice();
		NavigationActivity home = logInExisting("nocard@example.com");

		clickCashACheck(home);

		// Without a linked card the flow offers to link one. Accepting starts AddAccountActivity,
		// and still no transaction exists.
		assertTrue(dialogText().contains(home.getString(R.string.would_you_like_to_link_account)));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddAccountActivity.class.getName(), nextIntent(home).getComponent().getClassName());
		assertEquals("[]", server.transactionsJson("nocard@example.com"));
	}

	@Test
	public void theSplitChecksTheDestinationsMinimumAndMaximumAndTheMoneyLeft() throws Exception {
		NavigationActivity home = logIn("dana@example.com");
		ChooseDestinationActivity choose = chooseTiming(enterAmount(captureCheck(cashACheck(home)), "80000"), true);
		AddDestinationAmountActivity card = chooseDestination(choose, "My debit");

		// Keypad digits are cents, so with an $800 check, "50" is $0.50, which is below the card's
		// minimum.
		typeKeys(card, "50");
		click(card, R.id.activity_add_amount_next_button);
		assertTrue(dialogText().contains(card.getString(R.string.account_min_not_met_dialog_title)));
		dismissDialog();
		// Removes the two digits just typed so that the next amount starts empty.
		delete(card, 2);
		// "90000" is $900, more than the $800 check, so the high-amount dialog must appear.
		typeKeys(card, "90000");
		click(card, R.id.activity_add_amount_next_button);
		assertTrue(dialogText().contains(card.getString(R.string.activity_add_destination_amount_amount_high_dialog_text)));
		dismissDialog();
		delete(card, 5);
		typeKeys(card, "10000");
		// "10000" cents shows as "$100".
		assertEquals("$100", text(card, R.id.dollar_amount_text_view));
		click(card, R.id.activity_add_amount_next_button);
		choose = next(card, ChooseDestinationActivity.class);

		AddDestinationAmountActivity moneyGram = chooseDestination(choose, "MoneyGram Cash Pick-Up");
		// The All key puts everything left on the cash pick-up destination, which is over its
		// maximum. The alert must name the $500.00 limit.
		assertTrue(key(moneyGram, moneyGram.getString(R.string.activity_add_amount_all_btn_text)).performClick());
		click(moneyGram, R.id.activity_add_amount_next_button);
		String max = dialogText();
		assertTrue(max, max.contains(moneyGram.getString(R.string.account_exceeded_max_dialog_title)) && max.contains("$500.00"));
	}

	@Test
	public void aDestinationWhoseFeeTakesAllThatIsLeftIsRefusedAndGoIsDisabled() throws Exception {
		NavigationActivity home = logIn("dana@example.com");
		ChooseDestinationActivity choose = chooseTiming(enterAmount(captureCheck(cashACheck(home)), "20000"), true);
		AddDestinationAmountActivity card = chooseDestination(choose, "My debit");
		// $200 less the $10 fee leaves $190; $187 to the card leaves $3
		typeKeys(card, "18700");
		click(card, R.id.activity_add_amount_next_button);
		choose = next(card, ChooseDestinationActivity.class);
		assertEquals("$3.00", text(choose, R.id.activity_choose_account_funds_remaining));

		// With $3 left, the gift code destination keeps Go enabled. The cash pick-up destination's
		// fee takes more than is left, so it is refused.
		tapDestination(choose, "Amazon Gift Code");
		assertTrue(choose.findViewById(R.id.activity_choose_destination_go_button).isEnabled());
		tapDestination(choose, "MoneyGram Cash Pick-Up");
		assertTrue(dialogText().contains(choose.getString(R.string.activity_choose_destination_no_enough_funds_with_fee_dialog)));
		dismissDialog();

		// Go is disabled after the refused destination, even though it was enabled after the gift
		// code tap.
		assertFalse(choose.findViewById(R.id.activity_choose_destination_go_button).isEnabled());
	}

	@Test
	public void aPromotionCodeAddsItsAmountAndAnUnknownCodeShowsItsMessage() throws Exception {
		TransactionConfirmationActivity confirm = reachConfirmation("dana@example.com", "12500");
		// The total is read before any code is applied, and the expected total is derived from it.
		String total = text(confirm, R.id.activity_transaction_summary_total_balance);
		Dialog rewards = openRewards(confirm);

		((TextView) rewards.findViewById(R.id.fragment_rewards_dialog_promo_edit_text)).setText("NOSUCHCODE");
		assertTrue(rewards.findViewById(R.id.fragment_rewards_dialog_apply_promo).performClick());
		// An unknown code shows an "Invalid Promotion Code" alert, which must be dismissed before
		// the next code is typed.
		assertTrue(dialogText().contains("Invalid Promotion Code"));
		dismissDialog();
		((TextView) rewards.findViewById(R.id.fragment_rewards_dialog_promo_edit_text)).setText("WELCOME5");
		assertTrue(rewards.findViewById(R.id.fragment_rewards_dialog_apply_promo).performClick());
		ListView accounts = rewards.findViewById(R.id.dialog_rewards_list);
		// A valid code shows the promotion header and fills the account list, and a row can only
		// be picked once both have happened.
		waitFor(() -> rewards.findViewById(R.id.dialog_rewards_promo_header_layout).isShown() && accounts.getCount() > 0);
		pickFirstRow(accounts);

		assertEquals("+ $5.00", text(confirm, R.id.activity_transaction_summary_promo_amount));
		// The expected total is the old total plus 500 cents. For example, "$115.00" gives 11500,
		// plus 500 is 12000, which is then formatted by CashACheckTest.dollars.
		assertEquals(CashACheckTest.dollars(cents(total) + 500), text(confirm, R.id.activity_transaction_summary_total_balance));
	}

	@Test
	public void aPromotionCodeForCardsOnlyAddsNothingWhenTheMoneyGoesToMoneyGram() throws Exception {
		NavigationActivity home = logIn("dana@example.com");
		ChooseDestinationActivity choose = chooseTiming(enterAmount(captureCheck(cashACheck(home)), "12500"), true);
		AddDestinationAmountActivity moneyGram = chooseDestination(choose, "MoneyGram Cash Pick-Up");
		// All of the $125 goes to the cash pick-up, so its terms alert must be accepted before the
		// confirmation screen opens.
		assertTrue(key(moneyGram, moneyGram.getString(R.string.activity_add_amount_all_btn_text)).performClick());
		click(moneyGram, R.id.activity_add_amount_next_button);
		assertTrue(dialogText().contains("Cash Pick-Up Terms"));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		TransactionConfirmationActivity confirm = next(moneyGram, TransactionConfirmationActivity.class);
		String total = text(confirm, R.id.activity_transaction_summary_total_balance);
		Dialog rewards = openRewards(confirm);

		((TextView) rewards.findViewById(R.id.fragment_rewards_dialog_promo_edit_text)).setText("CHECK3");
		assertTrue(rewards.findViewById(R.id.fragment_rewards_dialog_apply_promo).performClick());
		ListView accounts = rewards.findViewById(R.id.dialog_rewards_list);
		waitFor(() -> rewards.findViewById(R.id.dialog_rewards_promo_header_layout).isShown() && accounts.getCount() > 0);
		pickFirstRow(accounts);

		// CHECK3 is applied and a row is picked, yet the total must not change, because no money
		// goes to a card.
		assertEquals(total, text(confirm, R.id.activity_transaction_summary_total_balance));
	}

	@Test
	public void aRewardAddsItsAmountToTheChosenDestination() throws Exception {
		TransactionConfirmationActivity confirm = reachConfirmation("dana@example.com", "12500");
		String total = text(confirm, R.id.activity_transaction_summary_total_balance);
		Dialog rewards = openRewards(confirm);

		// Uses the reward row's use button instead of a code; idling lets the account list fill
		// before a row is picked.
		assertTrue(rewards.findViewById(R.id.listview_item_reward_use).performClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pickFirstRow(rewards.findViewById(R.id.dialog_rewards_list));

		assertEquals(confirm.getString(R.string.reward), text(confirm, R.id.activity_transaction_summary_promo_funding_label));
		// The reward appears as "+ $2.00" under the reward label, and the total rises by 200
		// cents.
		assertEquals("+ $2.00", text(confirm, R.id.activity_transaction_summary_promo_amount));
		assertEquals(CashACheckTest.dollars(cents(total) + 200), text(confirm, R.id.activity_transaction_summary_total_balance));
	}

	/**
	 * Taps the keypad's delete key, found by its label text, the given number of times. Each tap
	 * removes one typed digit.
	 */
	private static void delete(android.app.Activity screen, int times) {
		for (int i = 0; i < times; i++) {
			assertTrue(key(screen, screen.getString(R.string.activity_add_amount_delete_btn_text)).performClick());
		}
	}

	/**
	 * Waits until a Button labelled "Cash a check" exists in the home window, clicks it, and
	 * asserts that no activity started at that moment. The one-element array carries the found
	 * view out of the lambda. A later screen may still start, as the stale-status test relies on.
	 */
	private void clickCashACheck(NavigationActivity home) {
		android.view.View[] button = new android.view.View[1];
		waitFor(() -> (button[0] = findByText(home.getWindow().getDecorView(), "Cash a check", android.widget.Button.class)) != null);
		assertTrue(button[0].performClick());
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	/**
	 * Clicks the rewards card, idles so the dialog shows, and returns the most recent dialog
	 * Robolectric recorded, taking it to be the rewards dialog.
	 */
	private Dialog openRewards(TransactionConfirmationActivity confirm) {
		click(confirm, R.id.activity_transaction_summary_rewards_card);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A ListView has no child views until it is measured and laid out, so the 1000 by 2000 layout
	 * gives getChildAt(0) a row to click. The first idle lets the adapter data arrive, and the
	 * last idle lets the click's effects reach the screen.
	 */
	private static void pickFirstRow(ListView list) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		assertTrue(list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only the digits, so "$125.00" gives 12500 and "+ $5.00" gives 500. This is only right
	 * for amounts shown with two decimals, and any minus sign is dropped.
	 */
	private static long cents(String dollars) {
		return Long.parseLong(dollars.replaceAll("[^0-9]", ""));
	}
}
