/*
 * Exercises the history screens against the test server. Deposits are made for a signed-in
 * customer, then My History is opened from the drawer. Its ListView adapter mixes String day
 * headers with TransactionSummary rows. Tapping a row opens HistoryTransactionDetailActivityPivot,
 * whose rows are built one at a time through getView to find the action button or the link text.
 * The tests also check where day headers fall, using HistoryAdapter directly, and check that a
 * session past its age limit sends the user back to the splash screen.
 */
package com.tordaria.ingosdk.android;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.google.gson.JsonObject;
import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.http.json.response.TransactionSummaryResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryTransactionDetailActivityPivot;
import com.tordaria.ingosdk.android.ui.activity.ReviewActivity;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.activity.SplashActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkHistoryTest extends SdkTestCase {

    private HistoryActivity history(NavigationActivity home) {
        drawer(home, NavigationAdapter.MY_HISTORY);
        return open(home, HistoryActivity.class);
    }

    @Test
    public void historyListsTheDepositsAndOpensTheDetailWithTheCheckImageAndTheCompleteCheckAction() throws Exception {
        NavigationActivity home = login();
        deposit(5000);
        // Only the second deposit's ID is kept. It is expected at position 1, right after the
        // single day header, so the newer deposit is listed first.
        String voided = deposit(5066);
        HistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.activity_history_list);
        // Three items: one day header and the two deposits from the same day.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(list.getAdapter().getItem(0) instanceof String);
        assertEquals(voided, ((TransactionSummary) list.getAdapter().getItem(1)).transactionId);

        list.performItemClick(null, 1, 1);
        HistoryTransactionDetailActivityPivot detail = open(history, HistoryTransactionDetailActivityPivot.class);
        // The detail screen loads the check image in the background, so the test waits for
        // TransactionManager to hold it.
        waitFor(() -> TransactionManager.getInstance().getImageBitmap() != null);
        ListView rows = detail.findViewById(R.id.activity_history_transaction_detail_list);
        Button complete = null;
        // Builds the detail rows one by one until one of them holds the action button, stopping at
        // the first match.
        for (int i = 0; i < rows.getAdapter().getCount() && complete == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            complete = row.findViewById(R.id.transaction_history_action_button);
        }
        assertNotNull(complete);
        complete.performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        // The complete-check action starts ReviewActivity and finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPaidOutMoneyGramPartLinksToTheMobilePassAndTheLocator() throws Exception {
        NavigationActivity home = login();
        // The deposit goes to two funding destinations, and the links checked below belong to the
        // second one, at index 1.
        String tid = deposit(5000, 1000);
        String transaction = InstanceManager.getBuildConfigs().getWebApiURL() + "Customers/"
                + InstanceManager.getUserSession().getCustomerWebApi().customerId + "/Transactions/" + tid;
        JsonObject paid = ok(http("GET", transaction, null));
        // Polls the transaction until its status reads 3, making at most four requests in all.
        for (int poll = 0; poll < 3 && paid.get("transactionStatus").getAsInt() != 3; poll++) {
            paid = ok(http("GET", transaction, null));
        }
        // The expected label and URLs come from the server's own record, so they are not
        // hard-coded in the test.
        JsonObject properties = paid.getAsJsonArray("fundingDestinations").get(1).getAsJsonObject().getAsJsonObject("destinationSpecificProperties");
        HistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.activity_history_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        HistoryTransactionDetailActivityPivot detail = open(history, HistoryTransactionDetailActivityPivot.class);
        ListView rows = detail.findViewById(R.id.activity_history_transaction_detail_list);
        TextView pass = null, locator = null;
        // The pass text and the locator text are expected in the same row, and the loop stops at
        // the first row that has the pass.
        for (int i = 0; i < rows.getAdapter().getCount() && pass == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            pass = row.findViewById(R.id.transaction_history_text_moneygram_mobile_pass);
            locator = row.findViewById(R.id.transaction_history_text_redeem);
        }
        assertEquals(properties.get("moneyGramMobilePassLabel").getAsString(), pass.getText().toString());
        // The link text is a Spanned, and its first URLSpan must carry the server's URL.
        assertEquals(properties.get("moneyGramMobilePassUrl").getAsString(), ((Spanned) pass.getText()).getSpans(0, pass.length(), URLSpan.class)[0].getURL());
        assertEquals(properties.get("moneyGramStoreFinderUrl").getAsString(), ((Spanned) locator.getText()).getSpans(0, locator.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void historyStartsANewDayHeaderWhereTheDayChanges() throws Exception {
        HistoryActivity history = history(login());
        TransactionSummaryResponse response = new TransactionSummaryResponse();
        response.transactionSummaries = new ArrayList<>();
        // The timestamps are newest first. Two fall on March 5, one on March 4 at 23:59, and one
        // on February 4.
        for (String day : Arrays.asList("2026-03-05T18:00:00", "2026-03-05T09:30:00", "2026-03-04T23:59:00", "2026-02-04T10:00:00")) {
            TransactionSummary t = new TransactionSummary();
            t.createdOn = day;
            response.transactionSummaries.add(t);
        }
        // HistoryAdapter is an inner class, so it is created through the activity instance.
        HistoryActivity.HistoryAdapter adapter = history.new HistoryAdapter(response);
        List<Boolean> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            headers.add(adapter.getItem(i) instanceof String);
        }
        // Seven items: one header before the two March 5 rows, one before March 4, and one before
        // February 4. The last header shows that the month is part of the day comparison, not only
        // the day of the month.
        assertEquals(Arrays.asList(true, false, false, true, false, true, false), headers);
    }

    @Test
    public void expiredSessionShowsTheAlertAndRestartsFromTheSplash() throws Exception {
        NavigationActivity home = login();
        // the home's profile and action item replies set the last activity time, so they answer first
        waitForCalls();
        // Sixteen minutes is past the session's fifteen-minute window, so opening history takes
        // the invalid-session path.
        InstanceManager.getUserSession().setLastServerActivityTime(System.currentTimeMillis() - 16 * 60 * 1000);
        HistoryActivity history = history(home);
        assertEquals(history.getString(R.string.dialog_session_invalid_message), alertMessage());
        // Accepting the alert starts SplashActivity, returns RESULT_CLOSE_ALL and finishes the
        // history screen.
        alertButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent splash = shadowOf(history).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(AbstractIngoActivity.RESULT_CLOSE_ALL, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
    }
}
