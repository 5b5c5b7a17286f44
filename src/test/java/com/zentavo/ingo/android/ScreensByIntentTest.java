/*
 * Runs app screens that the tests start directly from a hand-built intent, under Robolectric, and
 * checks what each screen reads from its extras and what it exchanges with the test server. Most
 * tests first call launchApp and then the signUp helper. That helper fills the sign-up form,
 * supplies a simulated location fix and confirms the email dialog, so the server holds a customer
 * whose email the later screen's intent names. The start helper points the intent at the activity
 * class and runs the full lifecycle. waitForAlert hands back the newest showing alert, whose
 * positive button the tests press to finish a flow. The inherited server field supplies email
 * codes, temporary passwords and stored customer JSON for the assertions.
 */
package com.zentavo.ingo.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.activity.EmailVerificationActivity;
import com.zentavo.ingo.android.ui.activity.FaqActivity;
import com.zentavo.ingo.android.ui.activity.MoneyGramFeatureActivity;
import com.zentavo.ingo.android.ui.activity.MoreContentActivity;
import com.zentavo.ingo.android.ui.activity.RecoverPasswordActivity;
import com.zentavo.ingo.android.ui.activity.RegistrationVerificationActivity;
import com.zentavo.ingo.android.ui.activity.SignUpActivity;
import com.zentavo.ingo.android.ui.activity.VerifyEmailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app screens that nothing in the code starts, each started by its intent with the extras it reads. */
public class ScreensByIntentTest extends AppTestCase {

    /**
     * The tests that sign up enroll this address, and the screens started afterwards receive the
     * same address through their intent extras, so server lookups by email find that customer.
     */
    private static final String EMAIL = "pat.doe@example.com";

    @Test
    public void signUpEnrollsTheCustomerAndOpensEmailVerification() throws Exception {
        launchApp();
        Activity signUp = signUp(EMAIL, "123456789");

        // This reads the screen the sign-up activity asked to start once the email was confirmed.
        // The server must also now know the customer by email.
        Intent next = nextIntent(signUp);
        assertEquals(EmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra(IntentExtras.VERIFY_EMAIL));
        assertNotNull(server.customerIdByEmail(EMAIL));
    }

    @Test
    public void verifyEmailChecksTheCodeAndReturnsOk() throws Exception {
        launchApp();
        // The intent started by sign-up is read and dropped. This test only needs the customer
        // that sign-up left on the server.
        nextIntent(signUp(EMAIL, "123456789"));
        VerifyEmailActivity verify = start(VerifyEmailActivity.class, new Intent().putExtra(IntentExtras.VERIFY_EMAIL, EMAIL));
        // The screen must put the address from its extra into the note at the top.
        assertTrue(((TextView) verify.findViewById(R.id.verify_email_top_note_textview)).getText().toString().contains(EMAIL));

        // The code is the one the server recorded for this address, so the verification succeeds.
        type(verify, R.id.verify_email_code_edittext, server.emailCode(EMAIL));
        // The submit handler is called directly, with the code field as its view argument, instead
        // of through a button tap.
        verify.submitOnClick(verify.findViewById(R.id.verify_email_code_edittext));
        // The success alert has to be acknowledged before the screen finishes.
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After finishing, the screen reports RESULT_OK, the session's customer is flagged as
        // verified and the address is remembered in the app preferences.
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(InstanceManager.getUserSession().getCustomerWebApi().isEmailVerified);
        assertEquals(EMAIL, IngoPrefs.getLastEmailUsed());
    }

    @Test
    public void recoverPasswordResetsThePasswordOfTheEmailInTheIntent() throws Exception {
        launchApp();
        nextIntent(signUp(EMAIL, "123456789"));
        RecoverPasswordActivity recover = start(RecoverPasswordActivity.class,
                new Intent().putExtra(IntentExtras.RECOVER_PASSWORD_EMAIL, EMAIL));

        // These values match what signUp sent: SSN 123456789 gives the last four digits 6789, and
        // the birth date 01-15-1990 is the one signUp types. The server's identity check therefore
        // passes.
        type(recover, R.id.recover_password_ssn_last_four_edittext, "6789");
        type(recover, R.id.recover_password_birth_date_edittext, "01-15-1990");
        recover.doneOnClick(recover.findViewById(R.id.recover_password_ssn_last_four_edittext));
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(recover::isFinishing);
        // A temporary password recorded for the address shows that the reset reached the server.
        assertNotNull(server.lastSentTemporaryPassword(EMAIL));
    }

    @Test
    public void registrationVerificationSendsSsnAndBirthDateOfTheCustomerInTheIntent() throws Exception {
        launchApp();
        nextIntent(signUp(EMAIL, "123456789"));
        // The Customer carries only the email and travels under the literal extra key the screen
        // reads. The SSN and birth date come from the form.
        Customer customer = new Customer();
        customer.email = EMAIL;
        RegistrationVerificationActivity verification = start(RegistrationVerificationActivity.class,
                new Intent().putExtra("com.zentavo.ingo.android.extra.customer", customer));

        type(verification, R.id.registration_ssn_edittext, "987654321");
        type(verification, R.id.registration_ssn_edittext_confirmation, "987654321");
        // The date is typed as month-day-year, 02-20-1985. The final assertion expects the stored
        // JSON to hold 1985-02-20, so the screen has to reorder the date before sending it.
        type(verification, R.id.registration_birth_date_edittext, "02-20-1985");
        // A null view is passed, so the handler must not depend on its argument.
        verification.submitOnClick(null);
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(verification::isFinishing);
        String json = server.customerJson(EMAIL);
        assertTrue(json, json.contains("1985-02-20"));
    }

    @Test
    public void faqAndMoreContentShowTheServersStaticContent() throws Exception {
        launchApp();
        // The FAQ page loads through loadDataWithBaseURL while the terms page loads through
        // loadData. Each check therefore reads a different shadow field.
        FaqActivity faq = start(FaqActivity.class, new Intent());
        WebView faqView = faq.findViewById(R.id.activity_faq_webview);
        waitFor(() -> shadowOf(faqView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(faqView).getLastLoadDataWithBaseURL().data.contains("Frequently Asked Questions"));

        MoreContentActivity terms = start(MoreContentActivity.class,
                new Intent().putExtra(IntentExtras.STATIC_CONTENT_TYPE, 4));
        assertEquals(terms.getString(R.string.more_content_terms_and_conditions_title), terms.getSupportActionBar().getTitle().toString());
        WebView termsView = terms.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(termsView).getLastLoadData() != null);
        assertTrue(shadowOf(termsView).getLastLoadData().data.contains("Terms"));
    }

    @Test
    public void moneyGramFeatureShowsThreeSlidesWithTheirIndicator() throws Exception {
        launchApp();
        MoneyGramFeatureActivity tour = start(MoneyGramFeatureActivity.class, new Intent());

        ViewPager pager = tour.findViewById(R.id.activity_feature_slideshow_pager);
        // The tour has exactly three slides.
        assertEquals(3, pager.getAdapter().getCount());
        // The ViewPager's default off-screen page limit of one has already built the second slide
        // next to the first, so its footer can be found.
        assertNotNull(tour.findViewById(R.id.fragment_feature_slide_two_footer));
        // Index 2 is the last of the three slides.
        pager.setCurrentItem(2);
        waitFor(() -> true);
        CirclePageIndicator indicator = tour.findViewById(R.id.activity_feature_slideshow_pager_indicator);
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(indicator);

        // The tour's button closes the screen.
        click(tour, R.id.activity_feature_button);
        assertTrue(tour.isFinishing());
    }

    /** Fills the single-screen sign-up form, confirms the email and returns the screen. */
    private Activity signUp(String email, String ssn) {
        // The location permission is granted and a GPS fix is fed to the shadow location manager,
        // so the sign-up screen has a location when the form is submitted.
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(-97.74);
        fix.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        // The password is fixed. Only the email and SSN vary per call, and the SSN is typed into
        // both SSN fields so the confirmation matches.
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        type(signUp, R.id.activity_sign_up_email, email);
        type(signUp, R.id.activity_sign_up_password, "Secret123");
        type(signUp, R.id.activity_sign_up_confirm_password, "Secret123");
        type(signUp, R.id.activity_sign_up_first_name, "Pat");
        type(signUp, R.id.activity_sign_up_last_name, "Doe");
        type(signUp, R.id.activity_sign_up_street_address_1, "1 Main St");
        type(signUp, R.id.activity_sign_up_city, "Austin");
        type(signUp, R.id.activity_sign_up_zip, "78701");
        type(signUp, R.id.activity_sign_up_state_edittext, "TX");
        type(signUp, R.id.activity_sign_up_mobile_phone, "5125550100");
        type(signUp, R.id.activity_sign_up_dob, "01-15-1990");
        type(signUp, R.id.activity_sign_up_ssn, ssn);
        type(signUp, R.id.activity_sign_up_confrim_ssn, ssn);
        ((CheckBox) signUp.findViewById(R.id.activity_sign_up_privacy_policy_switch)).setChecked(true);
        click(signUp, R.id.activity_sign_up_submit_button);
        // Submitting shows a confirmation dialog fragment. Its yes button returns true from
        // performClick only when a click listener is attached, so the assertion also checks that
        // the button is wired.
        waitFor(() -> dialog(signUp) != null);
        assertTrue(dialog(signUp).getDialog().findViewById(R.id.dialog_confirm_registration_email_yes).performClick());
        return signUp;
    }

    /**
     * This returns null until the sign-up screen has added the confirmation fragment, which is
     * what the wait in signUp relies on.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SignUpActivity.DIALOG_CONFIRM_EMAIL);
    }

    private AlertDialog waitForAlert() {
        // Only an androidx AlertDialog that is showing passes. Other kinds of dialog, such as a
        // progress dialog shown during a call, are skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Callers pass a bare intent holding only extras. Setting the class here makes it target
        // the screen being built.
        intent.setClass(ApplicationProvider.getApplicationContext(), type);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views are ready to use.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }
}
