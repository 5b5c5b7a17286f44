/*
 * Robolectric tests of the informational screens reached from the login and home screens. They
 * cover the privacy policy in read-only and accept/decline modes, customer service chat and email,
 * the about page, the system status check during maintenance, and the dialog shown after location
 * permission is denied. Each test drives screens by clicking view ids through the SdkTestCase
 * helpers. It then checks the next started intent, the result code a finishing screen set, or the
 * HTML handed to a WebView. Screens pass through front or open so that each shown activity is
 * registered as the top task before an alert is expected.
 */
package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tordaria.ingosdk.android.ui.activity.AboutActivity;
import com.tordaria.ingosdk.android.ui.activity.CustomerServiceActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.MoreActivity;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkInfoScreensTest extends SdkTestCase {

    /**
     * Checks that a web screen has its page. It waits until the shadow WebView has recorded a
     * loadDataWithBaseURL call, then asserts that the recorded HTML contains the expected text. A
     * screen that never calls loadDataWithBaseURL leaves the result null, so the condition never
     * becomes true.
     */
    private void waitForPage(Activity screen, int webId, String expected) {
        WebView web = screen.findViewById(webId);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(expected));
    }

    @Test
    public void loginScreenOpensThePrivacyPolicyReadOnlyAndCustomerServiceWithChatAndEmail() throws Exception {
        Activity login = front(launchApp());

        click(login, R.id.activity_login_privacy_policy);
        PrivacyPolicyActivity privacy = open(login, PrivacyPolicyActivity.class);
        // "rivacy" is part of both "Privacy" and "privacy", so the check passes whichever
        // capitalisation the page uses.
        waitForPage(privacy, R.id.activity_privacy_policy_web, "rivacy");
        // When opened from the login screen, the policy is read-only, so its row of accept and
        // decline buttons must be hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.activity_privacy_policy_buttons_layout).getVisibility());

        click(login, R.id.activity_login_contact_us);
        CustomerServiceActivity service = open(login, CustomerServiceActivity.class);
        click(service, R.id.activity_customer_service_chat_now);
        // getNextStartedActivity takes the intent off the shadow's queue, so the email click below
        // reads only its own intent.
        Intent chat = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://app.payments.example/", chat.getDataString());
        click(service, R.id.customer_service_activity_email);
        Intent email = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The first EXTRA_EMAIL recipient is compared with the string resource read through
        // getString, so the test follows whatever address the resource holds.
        assertEquals(service.getString(R.string.ingo_customer_service_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void privacyPolicyWithOptionsIsAcceptedAfterTheConfirmationOrDeclined() throws Exception {
        Activity login = front(launchApp());
        // Built straight from a plain intent with no extras, unlike the opening from login. front
        // makes it the top task so that the confirmation alert can show.
        PrivacyPolicyActivity accept = front(org.robolectric.Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(login, PrivacyPolicyActivity.class)).setup().get());
        waitForPage(accept, R.id.activity_privacy_policy_web, "rivacy");
        click(accept, R.id.activity_privacy_policy_accept);
        // Accepting asks for confirmation first, and the screen finishes with RESULT_OK only after
        // the positive button of that alert.
        alertButton(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(accept::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());

        PrivacyPolicyActivity decline = front(org.robolectric.Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(login, PrivacyPolicyActivity.class)).setup().get());
        // Declining needs no confirmation: right after the click the screen is already finishing,
        // with RESULT_CANCELED.
        click(decline, R.id.activity_privacy_policy_decline);
        assertTrue(decline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(decline).getResultCode());
    }

    @Test
    public void theSdkIsUnavailableWhileTheServerIsDownForMaintenance() {
        // The fake server is put into maintenance, so the status callback must report false.
        server.setDownForMaintenance(true);
        // The one-element array lets the lambda store the callback value. null means the callback
        // has not run yet, which is what the waitFor condition checks.
        Boolean[] available = new Boolean[1];
        IngoSdkManager.checkIngoSystemStatus(isAvailable -> available[0] = isAvailable);
        waitFor(() -> available[0] != null);
        // assertEquals(false, …) compares Boolean objects, so a slot still null would also fail
        // here.
        assertEquals(false, available[0]);
    }

    @Test
    public void aboutOpensFromMoreWithTheServersAboutPage() throws Exception {
        // login enrolls the customer, grants location, signs in and returns the home screen, which
        // has the navigation drawer.
        NavigationActivity home = login();
        // drawer clicks the adapter row whose item equals the MORE_INFORMATION constant, or fails
        // if no row matches.
        drawer(home, NavigationAdapter.MORE_INFORMATION);
        MoreActivity more = open(home, MoreActivity.class);
        click(more, R.id.activity_more_about);
        AboutActivity about = open(more, AboutActivity.class);
        waitForPage(about, R.id.activity_about_web, "About");
    }

    @Test
    public void deniedLocationPermissionDialogOpensThePrivacyPolicyReadOnly() throws Exception {
        // No customer is enrolled and no location is granted here, unlike in login(); the test
        // only needs the login submit to lead to the permission request.
        Activity login = front(launchApp());
        type(login, R.id.activity_login_email, EMAIL);
        type(login, R.id.activity_login_password, PASSWORD);
        click(login, R.id.activity_login_submit);
        // The intent that the login screen started next is used to build the permission library's
        // activity, so the test can answer its request itself.
        Activity dexter = org.robolectric.Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, nextIntent(login)).setup().get();
        // The request is read only after the shadow activity has recorded one.
        waitFor(() -> shadowOf(dexter).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission is answered PERMISSION_DENIED, with one result per requested
        // name, because the result array must match the permissions array in length.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.dialog_title_permission_denied_location), shadowOf(dialog).getTitle().toString());
        // The neutral button of the location-denied alert is the path to the privacy policy.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent privacy = nextIntent(login);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // A default of true makes the assertion fail if the extra is missing, so the policy must
        // be opened with the accept/decline options explicitly switched off.
        assertEquals(false, privacy.getBooleanExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", true));
    }
}
