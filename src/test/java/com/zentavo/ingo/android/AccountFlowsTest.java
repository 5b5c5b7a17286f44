/*
 * Exercises the app's account screens under Robolectric against a stub server from AppTestCase.
 * Customers are seeded with addCustomer and its three boolean flags, which the post-login test
 * pairs with a verified email, a complete registration and accepted legal documents. Each screen
 * is driven by typing, clicking and answering dialogs. Screens are built with Robolectric or from
 * the intent the previous screen started, and results are handed back with receiveResult, because
 * Robolectric does not launch started activities. Shared state lives in IngoPrefs, the dialog and
 * biometric shadows and the task list set by front, so the @Before method and logIn reset it
 * before each step.
 */
package com.zentavo.ingo.android;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.widget.CheckBox;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.activity.BiometricFeatureActivity;
import com.zentavo.ingo.android.ui.activity.CompleteRegistrationActivity;
import com.zentavo.ingo.android.ui.activity.EmailVerificationActivity;
import com.zentavo.ingo.android.ui.activity.LegalDocumentActivity;
import com.zentavo.ingo.android.ui.activity.LegalDocumentListActivity;
import com.zentavo.ingo.android.ui.activity.LegalDocumentsAcceptanceActivity;
import com.zentavo.ingo.android.ui.activity.LoginActivity;
import com.zentavo.ingo.android.ui.activity.MoreActivity;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.activity.SplitSignUpCustomerInfoActivity;
import com.zentavo.ingo.android.ui.activity.SplitSignUpIdentityInfoActivity;
import com.zentavo.ingo.android.ui.activity.SplitSignUpLoginInfoActivity;
import com.zentavo.ingo.android.ui.dialog.ResetPasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's account flows (log in, sign up, verify email, reset password, complete registration, legal documents, biometrics). */
public class AccountFlowsTest extends AppTestCase {

	/**
	 * Credentials of the customer seeded by most tests. The biometrics test also checks that
	 * PASSWORD never appears in the stored encrypted bytes.
	 */
	private static final String EMAIL = "pat@example.com";
	private static final String PASSWORD = "Secret123!";

	@Before
	public void deviceWithoutBiometrics() {
		// Tests start with no enrolled biometrics and a fixed device location, so login does not
		// offer biometrics unless a test turns them on.
		biometrics(false);
		locateDevice(39.7817, -89.6501);
	}

	@Test
	public void logInWithRememberMeOpensTheHomeScreenAfterAWrongPasswordShowsTheServersError() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, true);
		Activity login = front(launchApp());

		// "pat@" fails the app's own email check, and that message comes from the app's resources
		// rather than from the server.
		logIn(login, "pat@", PASSWORD);
		assertEquals(login.getString(R.string.form_validation_email_invalid), alertMessage());
		// Two wrong passwords each show the server's text. Each alert is dismissed before the next
		// attempt.
		for (int attempt = 0; attempt < 2; attempt++) {
			logIn(login, EMAIL, "wrong-password");
			assertEquals("The email address or password you entered is incorrect.", alertMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Remember me is ticked only before the successful login, and the prefs then hold both the
		// flag and the email.
		tick(login, R.id.activity_login_remember_me);
		logIn(login, EMAIL, PASSWORD);

		assertEquals(NavigationActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		assertTrue(IngoPrefs.isRememberMeChecked());
		assertEquals(EMAIL, IngoPrefs.getLastEmailUsed());
	}

	@Test
	public void postLoginChainSendsEachCustomerToTheFirstStepTheyStillNeed() throws Exception {
		// The first three customers each fail one flag and the fourth passes all three, so each
		// login stops at a different step of the chain.
		server.addCustomer("unverified@example.com", PASSWORD, false, true, true);
		server.addCustomer("incomplete@example.com", PASSWORD, true, false, true);
		server.addCustomer("nobio@example.com", PASSWORD, true, true, true);
		server.addCustomer("pending@example.com", PASSWORD, true, true, false);
		Activity login = front(launchApp());

		logIn(login, "unverified@example.com", PASSWORD);
		Intent verify = nextIntent(login);
		assertEquals(EmailVerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("unverified@example.com", verify.getStringExtra(IntentExtras.VERIFY_EMAIL));

		logIn(login, "incomplete@example.com", PASSWORD);
		// The incomplete-registration alert is posted with a delay, hence delayedAlertMessage. Its
		// positive button starts CompleteRegistrationActivity.
		assertEquals(login.getString(R.string.registration_incomplete_message), delayedAlertMessage());
		alertButton(DialogInterface.BUTTON_POSITIVE);
		Intent complete = nextIntent(login);
		assertEquals(CompleteRegistrationActivity.class.getName(), complete.getComponent().getClassName());
		// Cancelling the completion returns to login with the password field cleared.
		shadowOf(login).receiveResult(complete, Activity.RESULT_CANCELED, null);
		assertEquals("", ((TextView) login.findViewById(R.id.activity_login_password)).getText().toString());

		// Biometric prefs are set for another email. Logging in as a different customer must clear
		// them all and offer biometrics again.
		biometrics(true);
		IngoPrefs.setBioEmailFingerprint("someone@example.com");
		IngoPrefs.setIsUsingBiometrics(true);
		IngoPrefs.setShownFingerprintFeature(true);
		IngoPrefs.storeEncryptedPassword(new byte[] {12, 1, 2, 3});
		logIn(login, "nobio@example.com", PASSWORD);
		Intent offer = nextIntent(login);
		assertEquals(BiometricFeatureActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals("nobio@example.com", offer.getStringExtra(IntentExtras.EMAIL));
		assertEquals("", IngoPrefs.getBioEmailFingerprint());
		assertFalse(IngoPrefs.isUsingBiometrics());
		assertEquals(0, IngoPrefs.getEncryptedPassword().length);

		logIn(login, "pending@example.com", PASSWORD);
		Intent legal = nextIntent(login);
		assertEquals(LegalDocumentsAcceptanceActivity.class.getName(), legal.getComponent().getClassName());
		LegalDocumentsAcceptanceActivity gate = front(Robolectric.buildActivity(LegalDocumentsAcceptanceActivity.class, legal).setup().get());
		// Waiting for loadDataWithBaseURL ensures a document has loaded before Decline is tapped.
		waitFor(() -> shadowOf((WebView) gate.findViewById(R.id.activity_terms_and_conditions_web)).getLastLoadDataWithBaseURL() != null);
		click(gate, R.id.activity_terms_and_conditions_decline);
		assertTrue(gate.isFinishing());
		// The gate's own result code is passed back to login, which then finishes. No documents
		// are recorded as accepted.
		shadowOf(login).receiveResult(legal, shadowOf(gate).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertTrue(server.acceptedLegalDocuments("pending@example.com").isEmpty());

		// With the feature marked shown and the bio email set to this customer, a fresh login
		// screen goes straight to NavigationActivity instead of the offer.
		IngoPrefs.setShownFingerprintFeature(true);
		IngoPrefs.setBioEmailFingerprint("nobio@example.com");
		LoginActivity again = front(Robolectric.buildActivity(LoginActivity.class).setup().get());
		logIn(again, "nobio@example.com", PASSWORD);
		assertEquals(NavigationActivity.class.getName(), nextIntent(again).getComponent().getClassName());
	}

	@Test
	public void signUpInThreeStepsEnrollsTheCustomerAndOpensEmailVerification() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, true);
		Activity login = front(launchApp());
		click(login, R.id.activity_login_sign_up);
		SplitSignUpLoginInfoActivity loginInfo = front(next(login, SplitSignUpLoginInfoActivity.class));

		TextView email = loginInfo.findViewById(R.id.activity_split_sign_up_login_info_email);
		// Typing an existing customer's email and moving focus away fills the referral field. That
		// code later ties the new account to Pat.
		email.requestFocus();
		email.setText(EMAIL);
		loginInfo.findViewById(R.id.activity_split_sign_up_login_info_password).requestFocus();
		TextView referral = loginInfo.findViewById(R.id.activity_split_sign_up_login_info_referral);
		waitFor(() -> referral.getText().length() > 0);
		String referralCode = referral.getText().toString();
		// The email is then replaced with the new customer's address while the referral text
		// stays.
		type(loginInfo, R.id.activity_split_sign_up_login_info_email, "sam@example.com");
		type(loginInfo, R.id.activity_split_sign_up_login_info_password, "Welcome42");
		type(loginInfo, R.id.activity_split_sign_up_login_info_confirm_password, "Welcome42");
		tick(loginInfo, R.id.activity_sign_up_privacy_policy_switch);
		click(loginInfo, R.id.activity_sign_up_next_button);
		// Idling shows the confirm-email dialog, found by its tag, which must echo the typed
		// address.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) loginInfo.getSupportFragmentManager().findFragmentByTag(SplitSignUpLoginInfoActivity.DIALOG_CONFIRM_EMAIL);
		assertEquals("sam@example.com", ((TextView) confirm.requireView().findViewById(R.id.dialog_confirm_registration_email)).getText().toString());
		assertTrue(confirm.requireView().findViewById(R.id.dialog_confirm_registration_email_yes).performClick());
		SplitSignUpCustomerInfoActivity customerInfo = front(next(loginInfo, SplitSignUpCustomerInfoActivity.class));

		type(customerInfo, R.id.activity_split_sign_up_customer_info_first_name, "Sam");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_last_name, "Lee");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_street_address_1, "12 Oak Ave");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_city, "Peoria");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_state_edittext, "IL");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_zip, "61602");
		type(customerInfo, R.id.activity_split_sign_up_customer_info_mobile_phone, "3095550123");
		click(customerInfo, R.id.activity_split_sign_up_customer_info_next_button);
		// the step opened again (back to the login step, then Next) still holds the state entered
		Activity again = Robolectric.buildActivity(SplitSignUpCustomerInfoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IL", ((TextView) again.findViewById(R.id.activity_split_sign_up_customer_info_state_edittext)).getText().toString());
		SplitSignUpIdentityInfoActivity identity = front(next(customerInfo, SplitSignUpIdentityInfoActivity.class));

		click(identity, R.id.activity_split_sign_up_identity_info_why_do_we_require);
		shadowOf(Looper.getMainLooper()).idle();
		// This dialog is a framework android.app.DialogFragment, so it lives in getFragmentManager
		// rather than the support manager.
		android.app.DialogFragment reasons = (android.app.DialogFragment) identity.getFragmentManager().findFragmentByTag("DIALOG_SSN_REASONS");
		assertTrue(reasons.getView().findViewById(R.id.dialog_ssn_reason_ok).performClick());
		// The month is 0-based, so 5 is June, and the server later stores 1985-06-20.
		pickDate(identity, R.id.activity_split_sign_up_identity_info_dob, 1985, 5, 20);
		type(identity, R.id.activity_split_sign_up_identity_info_ssn, "987654321");
		type(identity, R.id.activity_split_sign_up_identity_info_confrim_ssn, "987654321");
		grantLocation();
		click(identity, R.id.activity_split_sign_up_identity_info_submit_button);
		// Submission finishes asynchronously, so the test waits for the identity step to finish.
		waitFor(identity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(identity).getResultCode());
		String enrolled = server.customerJson("sam@example.com");
		assertTrue(enrolled, enrolled.contains("\"dateOfBirth\":\"1985-06-20\"") && enrolled.contains("\"city\":\"Peoria\""));
		assertTrue(enrolled, enrolled.contains("Thanks for joining through Pat"));
		assertTrue(referralCode.startsWith("PATX"));
		// The three steps are unwound by hand, last to first, and login then starts email
		// verification for the new address.
		Intent verify = passResultsBack(login, loginInfo, customerInfo);
		assertEquals(EmailVerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("sam@example.com", verify.getStringExtra(IntentExtras.VERIFY_EMAIL));
	}

	@Test
	public void signUpFormsShowTheFirstFailingCheckInTheirOrder() throws Exception {
		Activity login = launchApp();
		click(login, R.id.activity_login_sign_up);
		SplitSignUpLoginInfoActivity loginInfo = front(next(login, SplitSignUpLoginInfoActivity.class));
		// Rows are read in order, and a row's message shows before that row's text is typed. So "
		// short1 " produces the 8-character message and the 33-letter string produces the
		// 32-character one. The final row has field 0 and only checks its message.
		assertFormMessages(loginInfo, R.id.activity_sign_up_next_button, new Object[][] {
				{R.string.activity_sign_up_error_email, R.id.activity_split_sign_up_login_info_email, "sam@"},
				{R.string.activity_sign_up_invalid_email, R.id.activity_split_sign_up_login_info_email, "sam@example.com"},
				{R.string.activity_sign_up_enter_password, R.id.activity_split_sign_up_login_info_password, " short1 "},
				{R.string.activity_sign_up_password_8_chars, R.id.activity_split_sign_up_login_info_password, "abcdefghijklmnopqrstuvwxyzabcdefg"},
				{R.string.activity_sign_up_password_32_chars, R.id.activity_split_sign_up_login_info_password, "onlyletters"},
				{R.string.activity_sign_up_passwords_dont_match, R.id.activity_split_sign_up_login_info_confirm_password, " onlyletters "},
				{R.string.activity_sign_up_you_must_agree, R.id.activity_sign_up_privacy_policy_switch, null},
				{R.string.activity_sign_up_invalid_password, 0, null}});

		// A fresh customer-info form is built here, outside the sign-up chain.
		SplitSignUpCustomerInfoActivity customerInfo = front(Robolectric.buildActivity(SplitSignUpCustomerInfoActivity.class).setup().get());
		assertFormMessages(customerInfo, R.id.activity_split_sign_up_customer_info_next_button, new Object[][] {
				{R.string.activity_sign_up_enter_first_name, R.id.activity_split_sign_up_customer_info_first_name, "Sam"},
				{R.string.activity_sign_up_enter_last_name, R.id.activity_split_sign_up_customer_info_last_name, "Lee"},
				{R.string.activity_sign_up_enter_street_address, R.id.activity_split_sign_up_customer_info_street_address_1, "12 Oak Ave"},
				{R.string.activity_sign_up_enter_city, R.id.activity_split_sign_up_customer_info_city, "Peoria"},
				{R.string.activity_sign_up_enter_zip, R.id.activity_split_sign_up_customer_info_zip, "61602"},
				{R.string.activity_sign_up_enter_state, R.id.activity_split_sign_up_customer_info_state_edittext, "IL"},
				{R.string.activity_sign_up_must_enter_phone, 0, null}});

		SplitSignUpIdentityInfoActivity identity = front(Robolectric.buildActivity(SplitSignUpIdentityInfoActivity.class).setup().get());
		// "6-20-1985" is typed into the date field directly instead of being picked.
		assertFormMessages(identity, R.id.activity_split_sign_up_identity_info_submit_button, new Object[][] {
				{R.string.activity_sign_up_enter_dob, R.id.activity_split_sign_up_identity_info_dob, "6-20-1985"},
				{R.string.activity_sign_up_enter_ssn, R.id.activity_split_sign_up_identity_info_ssn, "987654321"},
				{R.string.activity_sign_up_ssn_dont_match, 0, null}});
	}

	@Test
	public void verifyEmailWithTheCodeTheServerIssuedAfterAResend() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, false, true, true);
		Activity login = front(launchApp());
		logIn(login, EMAIL, PASSWORD);
		Intent intent = nextIntent(login);
		EmailVerificationActivity verify = front(Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get());
		// The first code is kept from before the resend, so the test can show it is rejected
		// afterwards.
		String firstCode = server.emailCode(EMAIL);
		assertTrue(((TextView) verify.findViewById(R.id.activity_email_verification_header)).getText().toString().contains(EMAIL));

		click(verify, R.id.activity_email_verification_resend);
		assertEquals(verify.getString(R.string.email_code_resent, EMAIL), alertMessage());
		assertFalse(firstCode.equals(server.emailCode(EMAIL)));
		type(verify, R.id.activity_email_verification_code, firstCode);
		// Resetting ShadowDialog makes alertMessage wait for the alert from this submit instead of
		// returning the resend alert.
		ShadowDialog.reset();
		click(verify, R.id.activity_email_verification_submit);
		assertTrue(alertMessage().startsWith("That code is not correct"));
		type(verify, R.id.activity_email_verification_code, server.emailCode(EMAIL));
		ShadowDialog.reset();
		click(verify, R.id.activity_email_verification_submit);
		assertEquals(verify.getString(R.string.registration_account_active_message), alertMessage());
		alertButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(verify.isFinishing());
		assertTrue(server.customerJson(EMAIL).contains("\"isEmailVerified\":true"));
		// The verify screen's result code is passed to login, which then opens the home screen.
		shadowOf(login).receiveResult(intent, shadowOf(verify).getResultCode(), null);
		assertEquals(NavigationActivity.class.getName(), nextIntent(login).getComponent().getClassName());
	}

	@Test
	public void resetPasswordFromTheLoginDialogSendsATemporaryPassword() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, true);
		Activity login = front(launchApp());
		type(login, R.id.activity_login_email, EMAIL);
		click(login, R.id.activity_login_forgot_password);
		shadowOf(Looper.getMainLooper()).idle();
		ResetPasswordDialog dialog = (ResetPasswordDialog) ((AppCompatActivity) login).getSupportFragmentManager()
				.findFragmentByTag(LoginActivity.Companion.getRESET_PASSWORD_TAG());
		View form = dialog.requireView();
		assertEquals(EMAIL, ((TextView) form.findViewById(R.id.dialog_reset_password_email)).getText().toString());
		((TextView) form.findViewById(R.id.dialog_reset_password_last_four_ssn)).setText("678");
		ShadowDialog.reset();
		// Three digits fail the last-four check. With four digits, the date of birth becomes the
		// next missing field.
		assertTrue(form.findViewById(R.id.dialog_reset_password_submit).performClick());
		assertEquals(login.getString(R.string.dialog_reset_password_enter_ssn), alertMessage());
		((TextView) form.findViewById(R.id.dialog_reset_password_last_four_ssn)).setText("6789");
		ShadowDialog.reset();
		assertTrue(form.findViewById(R.id.dialog_reset_password_submit).performClick());
		assertEquals(login.getString(R.string.activity_sign_up_enter_dob), alertMessage());
		assertTrue(form.findViewById(R.id.dialog_reset_password_date_of_birth).performClick());
		// The date field opens a picker, set to January 15 1990 (month 0).
		setDate(1990, 0, 15);
		ShadowDialog.reset();
		assertTrue(form.findViewById(R.id.dialog_reset_password_submit).performClick());

		assertEquals(login.getString(R.string.password_reset_message), alertMessage());
		// The stub server records the temporary password it sent, and that password then logs in
		// like a normal one.
		String temporary = server.lastSentTemporaryPassword(EMAIL);
		assertTrue(temporary != null && server.customerJson(EMAIL).contains("\"hasTemporaryPassword\":true"));
		ShadowDialog.getLatestDialog().dismiss();
		logIn(login, EMAIL, temporary);
		assertEquals(NavigationActivity.class.getName(), nextIntent(login).getComponent().getClassName());
	}

	@Test
	public void completeRegistrationSendsTheMissingIdentityAndReturnsToTheChain() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, false, true);
		Activity login = front(launchApp());
		logIn(login, EMAIL, PASSWORD);
		// The delayed alert is waited for, but its text is not checked here.
		delayedAlertMessage();
		alertButton(DialogInterface.BUTTON_POSITIVE);
		Intent intent = nextIntent(login);
		CompleteRegistrationActivity complete = front(Robolectric.buildActivity(CompleteRegistrationActivity.class, intent).setup().get());
		// The completion form arrives prefilled with the seeded customer's name and state.
		assertEquals("Pat", ((TextView) complete.findViewById(R.id.activity_sign_up_first_name)).getText().toString());
		assertEquals("IL", ((Spinner) complete.findViewById(R.id.activity_sign_up_state_spinner)).getSelectedItem().toString());

		pickDate(complete, R.id.activity_sign_up_dob, 1990, 0, 15);
		type(complete, R.id.activity_sign_up_ssn, "123456789");
		type(complete, R.id.activity_sign_up_confrim_ssn, "123456789");
		tick(complete, R.id.activity_sign_up_privacy_policy_switch);
		grantLocation();
		click(complete, R.id.activity_sign_up_submit_button);
		waitFor(complete::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
		assertTrue(server.customerJson(EMAIL).contains("\"registrationStatus\":100"));
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(NavigationActivity.class.getName(), nextIntent(login).getComponent().getClassName());
	}

	@Test
	public void legalDocumentsAreAcceptedOneByOneAfterLoginThenListedAndViewedFromMore() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, false);
		Activity login = front(launchApp());
		logIn(login, EMAIL, PASSWORD);
		Intent intent = nextIntent(login);
		LegalDocumentsAcceptanceActivity gate = front(Robolectric.buildActivity(LegalDocumentsAcceptanceActivity.class, intent).setup().get());
		WebView web = gate.findViewById(R.id.activity_terms_and_conditions_web);
		// Documents arrive one at a time. Each accept loads the next, and after the second one the
		// gate finishes with RESULT_OK.
		waitFor(() -> shownHtml(web).contains("User Agreement"));
		click(gate, R.id.activity_terms_and_conditions_accept);
		waitFor(() -> shownHtml(web).contains("E-Sign Consent"));
		click(gate, R.id.activity_terms_and_conditions_accept);
		waitFor(gate::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
		assertEquals(2, server.acceptedLegalDocuments(EMAIL).size());
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(NavigationActivity.class.getName(), nextIntent(login).getComponent().getClassName());

		MoreActivity more = front(Robolectric.buildActivity(MoreActivity.class).setup().get());
		click(more, R.id.activity_more_terms_and_policies);
		LegalDocumentListActivity list = front(next(more, LegalDocumentListActivity.class));
		ListView rows = list.findViewById(R.id.activity_legal_info_list_entries_listview);
		// The adapter is filled asynchronously. populateItems lays out rows so that
		// performItemClick on index 1, the second document, can open it.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		shadowOf(rows).populateItems();
		assertTrue(shadowOf(rows).performItemClick(1));
		LegalDocumentActivity document = front(next(list, LegalDocumentActivity.class));
		assertTrue(shownHtml(document.findViewById(R.id.activity_terms_and_conditions_web)).contains("E-Sign Consent"));
	}

	@Test
	public void turningTheLegalDocumentsScreenBeforeTheFirstDocumentArrivesStillShowsIt() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, false);
		Activity login = front(launchApp());
		logIn(login, EMAIL, PASSWORD);
		Intent intent = nextIntent(login);
		LegalDocumentsAcceptanceActivity gate;
		// the server answers one call at a time, so holding it keeps the first document back until the screen is turned
		synchronized (server) {
			// setup() and recreate() both run while the lock is held, so the first document can
			// only arrive at the recreated screen.
			gate = front(Robolectric.buildActivity(LegalDocumentsAcceptanceActivity.class, intent).setup().recreate().get());
		}
		WebView web = gate.findViewById(R.id.activity_terms_and_conditions_web);
		waitFor(() -> shownHtml(web).contains("User Agreement"));
	}

	@Test
	public void biometricsAreOfferedAfterTheFirstLoginAndThenLogTheCustomerIn() throws Exception {
		server.addCustomer(EMAIL, PASSWORD, true, true, true);
		Activity login = front(launchApp());
		// Biometrics are enabled after launch but before the login, so the first successful login
		// goes to the offer screen.
		biometrics(true);
		tick(login, R.id.activity_login_remember_me);
		logIn(login, EMAIL, PASSWORD);
		BiometricFeatureActivity offer = front(next(login, BiometricFeatureActivity.class));

		click(offer, R.id.activity_feature_fingerprint_enable_button);
		// Enabling first asks for the password in a MaterialDialog input. The biometric prompt
		// appears only after its positive button.
		MaterialDialog confirm = (MaterialDialog) waitForDialog();
		DialogInputExtKt.getInputField(confirm).setText(PASSWORD);
		DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
		waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		assertEquals(NavigationActivity.class.getName(), nextIntent(offer).getComponent().getClassName());
		assertTrue(IngoPrefs.isUsingBiometrics());
		assertEquals(EMAIL, IngoPrefs.getBioEmailFingerprint());
		// ISO-8859-1 maps each byte to one char, so a plain-text copy of the password in the
		// stored bytes would show up here.
		assertFalse(new String(IngoPrefs.getEncryptedPassword(), StandardCharsets.ISO_8859_1).contains(PASSWORD));

		// A new login screen fills in the remembered email and prompts for biometrics without any
		// typing.
		LoginActivity again = front(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertEquals(EMAIL, ((TextView) again.findViewById(R.id.activity_login_email)).getText().toString());
		waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		assertEquals(NavigationActivity.class.getName(), nextIntent(again).getComponent().getClassName());
	}

	// ---- helpers -------------------------------------------------------------------------

	/** Whether the device has enrolled biometrics (Robolectric's device has). */
	private static void biometrics(boolean enrolled) {
		// The app reads the platform BiometricManager, whose shadow's setCanAuthenticate controls
		// the answer.
		ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(android.hardware.biometrics.BiometricManager.class));
		biometrics.setCanAuthenticate(enrolled);
	}

	/** Makes the screen the top of the task: ShowDialog shows an alert only over the top screen. */
	private static <T extends Activity> T front(T screen) {
		// A single task with this screen on top replaces any earlier task list.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(screen, screen.getClass());
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return screen;
	}

	private static void tick(Activity activity, int id) {
		CheckBox box = activity.findViewById(id);
		// performClick toggles, so tick expects the box to start unchecked; otherwise the assert
		// fails.
		box.performClick();
		assertTrue(box.isChecked());
	}

	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void logIn(Activity login, String email, String password) {
		// Each attempt grants location and clears recorded dialogs first, so a later alertMessage
		// only sees dialogs from this attempt.
		grantLocation();
		ShadowDialog.reset();
		type(login, R.id.activity_login_email, email);
		type(login, R.id.activity_login_password, password);
		click(login, R.id.activity_login_submit);
	}

	/** Waits for an alert (not a progress dialog) and returns its message. */
	private String alertMessage() {
		waitFor(AccountFlowsTest::alertShowing);
		return alertText();
	}

	private static boolean alertShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing androidx AlertDialog counts, so other dialog types and dismissed alerts
		// keep the wait going.
		return dialog instanceof AlertDialog && dialog.isShowing();
	}

	private static String alertText() {
		// The text is taken from the latest dialog's android.R.id.message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps a button of the alert showing now. */
	private static void alertButton(int which) {
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick());
		// Idling after the click runs whatever the button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The same for an alert posted with a delay: the main looper's clock moves on while waiting. */
	private String delayedAlertMessage() {
		waitFor(() -> {
			// Each poll advances the looper clock by 250 ms, so a delayed alert runs eventually; a
			// one-second delay takes four polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return alertShowing();
		});
		return alertText();
	}

	/** Taps the date field and sets the date in the picker that opens (month 0-based). */
	private void pickDate(Activity activity, int field, int year, int month, int day) {
		click(activity, field);
		setDate(year, month, day);
	}

	private void setDate(int year, int month, int day) {
		// Idling first lets the picker opened by the click appear before waitForDialog looks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) waitForDialog();
		// updateDate followed by the positive button delivers the date to the field's listener.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For each row {message, field, text}: tapping the button shows the message; then the field gets
	 * the text (a checkbox is ticked) so the next check fails.
	 */
	private void assertFormMessages(Activity form, int button, Object[][] steps) {
		for (Object[] step : steps) {
			ShadowDialog.reset();
			click(form, button);
			assertEquals(form.getString((Integer) step[0]), alertMessage());
			ShadowDialog.getLatestDialog().dismiss();
			// A given text is typed; otherwise a non-zero field is a checkbox to tick. Field 0
			// with no text leaves the form as it is, which is how the last row is written.
			if (step[2] != null) {
				type(form, (Integer) step[1], (String) step[2]);
			} else if ((Integer) step[1] != 0) {
				tick(form, (Integer) step[1]);
			}
		}
	}

	/** Hands RESULT_OK from each sign-up step to the one that started it; returns what login starts next. */
	private Intent passResultsBack(Activity login, Activity loginInfo, Activity customerInfo) {
		// Each step answers the intent it started for a result, innermost first: customerInfo gets
		// the identity step's OK, then loginInfo gets customerInfo's.
		shadowOf(customerInfo).receiveResult(shadowOf(customerInfo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(customerInfo.isFinishing());
		shadowOf(loginInfo).receiveResult(shadowOf(loginInfo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(loginInfo.isFinishing());
		// Login receives its result under an intent for SplitSignUpLoginInfoActivity built here,
		// then the intent it starts next is returned.
		shadowOf(login).receiveResult(new Intent(login, SplitSignUpLoginInfoActivity.class), Activity.RESULT_OK, null);
		return nextIntent(login);
	}

	private static String shownHtml(WebView web) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
		// An empty string stands in until something loads, so contains checks can poll without
		// null checks.
		return data == null || data.data == null ? "" : data.data;
	}
}
