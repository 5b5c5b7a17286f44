package com.tordaria.ingosdk.android;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.http.json.response.TransactionSummaryResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryTransactionDetailActivityPivot;
import com.tordaria.ingosdk.android.ui.activity.ReviewActivity;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.activity.SplashActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkHistoryTest extends SdkTestCase {

    /** Deposits a check to a new card with the requests the deposit screens send; returns the transaction id. */
    private String deposit(long cents) throws Exception {
        String c = InstanceManager.getUserSession().getCustomerWebApi().customerId;
        String web = InstanceManager.getBuildConfigs().getWebApiURL() + "Customers/" + c;
        String rest = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
        if (server.accountsJson(EMAIL).equals("[]")) {
            ok(http("POST", rest + "Customers/" + c + "/Accounts", "{\"account\":{\"accountNumber\":\"4111111111111111\",\"accountType\":1,"
                    + "\"accountHolderName\":\"Dana Reyes\",\"accountNickname\":\"Everyday\",\"accountSpecificProperties\":{\"cardExpiryDate\":\"0931\"},"
                    + "\"address\":{\"addressLine1\":\"12 Elm St\",\"city\":\"Austin\",\"state\":\"TX\",\"zipCode\":\"73301\"}}}"));
            ok(http("POST", web + "/Verify", "{}"));
        }
        String account = com.google.gson.JsonParser.parseString(server.accountsJson(EMAIL)).getAsJsonArray().get(0)
                .getAsJsonObject().get("accountId").getAsString();
        String tid = ok(http("POST", web + "/Transactions", "{\"geoLocation\":{\"latitude\":30.27,\"longitude\":-97.74}}")).get("transactionId").getAsString();
        for (int side = 0; side < 2; side++) {
            upload(rest + "Transaction/" + tid + "/Image?imageSide=" + side);
        }
        JsonObject t = ok(http("PUT", web + "/Transactions/" + tid, "{\"transactionId\":\"" + tid + "\",\"depositType\":1,\"userEnteredAmount\":" + cents + "}"));
        long fee = t.getAsJsonObject("fundingSource").get("feeAmount").getAsLong();
        ok(http("PUT", web + "/Transactions/" + tid, "{\"transactionId\":\"" + tid + "\",\"fundingDestinations\":[{\"accountId\":\""
                + account + "\",\"destinationAmount\":" + (cents - fee - 500) + "}]}"));
        ok(http("POST", web + "/Transactions/" + tid + "/Process", "{}"));
        // the review screen polls the transaction until the review ends
        int status = 9;
        for (int poll = 0; poll < 4 && (status == 9 || status == 10); poll++) {
            status = ok(http("GET", web + "/Transactions/" + tid, null)).get("transactionStatus").getAsInt();
        }
        assertTrue("status " + status, status != 9 && status != 10);
        return tid;
    }

    private void upload(String url) throws Exception {
        BufferedImage image = new BufferedImage(160, 70, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.addRequestProperty("SessionId", InstanceManager.getUserSession().getSessionID());
        try (OutputStream out = c.getOutputStream()) {
            out.write(png.toByteArray());
        }
        ok(new String(c.getInputStream().readAllBytes()));
    }

    private HistoryActivity history(NavigationActivity home) {
        drawer(home, NavigationAdapter.MY_HISTORY);
        return open(home, HistoryActivity.class);
    }

    @Test
    public void historyListsTheDepositsAndOpensTheDetailWithTheCheckImageAndTheCompleteCheckAction() throws Exception {
        NavigationActivity home = login();
        deposit(5000);
        String voided = deposit(5066);
        HistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.activity_history_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(list.getAdapter().getItem(0) instanceof String);
        assertEquals(voided, ((TransactionSummary) list.getAdapter().getItem(1)).transactionId);

        list.performItemClick(null, 1, 1);
        HistoryTransactionDetailActivityPivot detail = open(history, HistoryTransactionDetailActivityPivot.class);
        waitFor(() -> TransactionManager.getInstance().getImageBitmap() != null);
        ListView rows = detail.findViewById(R.id.activity_history_transaction_detail_list);
        Button complete = null;
        for (int i = 0; i < rows.getAdapter().getCount() && complete == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            complete = row.findViewById(R.id.transaction_history_action_button);
        }
        assertNotNull(complete);
        complete.performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyStartsANewDayHeaderWhereTheDayChanges() throws Exception {
        HistoryActivity history = history(login());
        TransactionSummaryResponse response = new TransactionSummaryResponse();
        response.transactionSummaries = new ArrayList<>();
        for (String day : Arrays.asList("2026-03-05T18:00:00", "2026-03-05T09:30:00", "2026-03-04T23:59:00", "2026-02-04T10:00:00")) {
            TransactionSummary t = new TransactionSummary();
            t.createdOn = day;
            response.transactionSummaries.add(t);
        }
        HistoryActivity.HistoryAdapter adapter = history.new HistoryAdapter(response);
        List<Boolean> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            headers.add(adapter.getItem(i) instanceof String);
        }
        assertEquals(Arrays.asList(true, false, false, true, false, true, false), headers);
    }

    @Test
    public void expiredSessionShowsTheAlertAndRestartsFromTheSplash() throws Exception {
        NavigationActivity home = login();
        InstanceManager.getUserSession().setLastServerActivityTime(System.currentTimeMillis() - 16 * 60 * 1000);
        HistoryActivity history = history(home);
        assertEquals(history.getString(R.string.dialog_session_invalid_message), alertMessage());
        alertButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent splash = shadowOf(history).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1337, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
    }
}
