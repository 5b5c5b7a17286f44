/*
 * Tests the SDK the way a host app calls it. HostActivity checks system availability on create and
 * forwards activity results to IngoSdkManager. Each entry point (begin, showHistory,
 * showRedeemCode) signs the customer in with an SSO token issued by the test server. A successful
 * sign-in first starts TermsAndConditionsActivity, and the result handed back to the host with
 * receiveResult decides whether the SDK goes on to load cards and open the landing screen. The
 * tests cover the server call order, whether acceptance is kept, declining, accepting before the
 * terms load, a stale session at the card load, a rejected token, and the read-only terms mode.
 */
package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.tordaria.ingosdk.android.callback.IsSystemAvailableCallback;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryTransactionDetailActivityPivot;
import com.tordaria.ingosdk.android.ui.activity.TermsAndConditionsActivity;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import android.content.DialogInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkHostEntryTest extends SdkTestCase {

    /** A host app's screen that uses the SDK as IngoSdkManager's javadoc says. */
    public static class HostActivity extends Activity implements IsSystemAvailableCallback {
        /**
         * Boxed, so that null means the availability answer has not arrived yet.
         */
        Boolean available;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starts the availability check. The answer comes back later through
            // onIngoSystemAvailableDetermined.
            IngoSdkManager.checkIngoSystemStatus(this);
        }

        @Override
        public void onIngoSystemAvailableDetermined(boolean isAvailable) {
            available = isAvailable;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // This forwarding lets the SDK carry on after its terms screen returns a result to the
            // host.
            IngoSdkManager.getInstance().onActivityResult(requestCode, resultCode);
        }
    }

    /** Runs an SDK entry from the host: the terms show on the SDK's session and are accepted; returns the landing. */
    private Intent enter(HostActivity host, Runnable entry) {
        entry.run();
        // The entry's first screen is expected to be the terms screen.
        Intent termsIntent = nextIntent(host);
        TermsAndConditionsActivity terms = front(Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get());
        WebView web = terms.findViewById(R.id.activity_terms_and_conditions_web);
        // Waits for the terms content to load; a later test shows that accepting earlier leaves
        // the terms screen open.
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        click(terms, R.id.activity_terms_and_conditions_accept);
        // Accepting first asks for confirmation in an alert.
        assertEquals(terms.getString(R.string.terms_and_conditions_acceptance_text), alertMessage());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(terms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // Through onActivityResult the SDK goes on after acceptance and starts the landing screen,
        // whose intent is returned.
        shadowOf(host).receiveResult(termsIntent, Activity.RESULT_OK, null);
        return nextIntent(host);
    }

    private HostActivity host() {
        server.addCustomer(EMAIL, PASSWORD, true, true, true);
        return front(Robolectric.buildActivity(HostActivity.class).setup().get());
    }

    @Test
    public void beginSignsTheCustomerInOnTheSdksSessionShowsTheTermsAndOpensTheHome() throws Exception {
        HostActivity host = host();
        String customerId = server.customerIdByEmail(EMAIL);
        waitFor(() -> host.available != null);
        assertTrue(host.available);

        Intent home = enter(host, () -> IngoSdkManager.getInstance().begin(host, customerId, server.issueSsoToken(EMAIL)));
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(customerId, InstanceManager.getUserSession().getCustomerWebApi().customerId);
        // Cuts each log line down to the call name by dropping everything up to the last slash and
        // everything from the first space on. Only the five calls of interest are kept.
        List<String> calls = server.requestLog().stream().map(line -> line.replaceAll(".*/", "").replaceAll(" .*", ""))
                .filter(call -> call.matches("AuthenticatePartner|GetApplicationProperties|AuthenticateCustomerSSO|AcceptTermsAndConditions|Cards"))
                .collect(Collectors.toList());
        // Cards are loaded only after the terms have been accepted, and sign-in happens in the
        // order partner, application properties, then customer.
        assertEquals(Arrays.asList("AuthenticatePartner", "GetApplicationProperties", "AuthenticateCustomerSSO", "AcceptTermsAndConditions", "Cards"), calls);
        // the acceptance is the customer's: the next sign-in is not asked for it
        JsonObject again = ok(http("POST", InstanceManager.getBuildConfigs().getServerURL() + "AuthenticateCustomerSSO",
                "{\"customerId\":\"" + customerId + "\",\"ssoToken\":\"" + server.issueSsoToken(EMAIL) + "\"}"));
        assertFalse(again.get("showTermsAndConditions").getAsBoolean());
    }

    @Test
    public void showHistoryOpensTheDetailOfTheGivenTransaction() throws Exception {
        HostActivity host = host();
        String customerId = server.customerIdByEmail(EMAIL);
        // The first entry signs in so that the deposit has a session. The showHistory entry below
        // then goes through the terms screen again inside enter.
        enter(host, () -> IngoSdkManager.getInstance().begin(host, customerId, server.issueSsoToken(EMAIL)));
        String tid = deposit(5000);

        Intent history = enter(host, () -> IngoSdkManager.getInstance().showHistory(host, customerId, server.issueSsoToken(EMAIL), tid));
        HistoryActivity screen = front(Robolectric.buildActivity(HistoryActivity.class, history).setup().get());
        open(screen, HistoryTransactionDetailActivityPivot.class);
        // The detail screen is opened for the transaction ID given to showHistory.
        assertEquals(tid, TransactionManager.getInstance().getTransactionId());
    }

    @Test
    public void acceptingTheTermsBeforeTheyHaveLoadedLeavesTheTermsShowing() throws Exception {
        HostActivity host = host();
        IngoSdkManager.getInstance().begin(host, server.customerIdByEmail(EMAIL), server.issueSsoToken(EMAIL));
        Intent termsIntent = nextIntent(host);
        TermsAndConditionsActivity terms;
        // the server answers one call at a time, so holding it keeps the terms back while the customer taps
        synchronized (server) {
            // While the server is held, the terms cannot have loaded, and the accept tap and its
            // confirmation both happen in that time.
            terms = front(Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get());
            click(terms, R.id.activity_terms_and_conditions_accept);
            alertButton(DialogInterface.BUTTON_POSITIVE);
        }
        WebView web = terms.findViewById(R.id.activity_terms_and_conditions_web);
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        // Once the terms load, the screen is still open: the early acceptance did not finish it.
        assertFalse(terms.isFinishing());
    }

    @Test
    public void aSessionNoLongerValidWhenTheCardsLoadShowsTheInvalidSessionAlertNotTheNetworkIssue() throws Exception {
        HostActivity host = host();
        IngoSdkManager.getInstance().begin(host, server.customerIdByEmail(EMAIL), server.issueSsoToken(EMAIL));
        Intent termsIntent = nextIntent(host);
        TermsAndConditionsActivity terms = front(Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get());
        WebView web = terms.findViewById(R.id.activity_terms_and_conditions_web);
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        click(terms, R.id.activity_terms_and_conditions_accept);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(terms::isFinishing);

        // Swapped in after the terms screen finished, so the card load that follows the result is
        // made with an invalid session.
        InstanceManager.getUserSession().setSessionID("stale");
        shadowOf(front(host)).receiveResult(termsIntent, Activity.RESULT_OK, null);
        // The invalid-session alert is shown, and no landing screen is started.
        assertEquals(host.getString(R.string.dialog_session_invalid_message), alertMessage());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aWrongTokenStopsBeforeTheTermsDeclinedTermsBeforeTheCardsAndTheNextBeginLandsOnTheHomeAndTheReadOnlyTermsHaveNoButtons() throws Exception {
        HostActivity host = host();
        // A made-up customer and token fail the sign-in: an alert is shown and no terms screen is
        // started.
        IngoSdkManager.getInstance().showRedeemCode(host, "someone", "token");
        assertEquals("The sign-in link is not valid or has already been used.", alertMessage());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(host).getNextStartedActivity());

        IngoSdkManager.getInstance().showHistory(host, server.customerIdByEmail(EMAIL), server.issueSsoToken(EMAIL), "4242");
        Intent termsIntent = nextIntent(host);
        TermsAndConditionsActivity terms = front(Robolectric.buildActivity(TermsAndConditionsActivity.class, termsIntent).setup().get());
        click(terms, R.id.activity_terms_and_conditions_decline);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        // The declined result reaches the host, and no further screen is started.
        shadowOf(host).receiveResult(termsIntent, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // Declining stops the flow before any Cards request is made.
        assertTrue(server.requestLog().stream().noneMatch(line -> line.contains("Cards")));
        // the declined history entry leaves no transaction behind for the next entry
        Intent home = enter(host, () -> IngoSdkManager.getInstance().begin(host, server.customerIdByEmail(EMAIL), server.issueSsoToken(EMAIL)));
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());

        // With this extra set to false, the accept and decline buttons are hidden, but the terms
        // content still loads.
        Intent readOnly = new Intent(host, TermsAndConditionsActivity.class)
                .putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false);
        TermsAndConditionsActivity view = Robolectric.buildActivity(TermsAndConditionsActivity.class, readOnly).setup().get();
        assertEquals(android.view.View.GONE, view.findViewById(R.id.activity_terms_and_conditions_buttons_layout).getVisibility());
        WebView web = view.findViewById(R.id.activity_terms_and_conditions_web);
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Terms"));
    }
}
