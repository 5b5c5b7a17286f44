package com.tordaria.ingosdk.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.EnrollCustomerRequest;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.zentavo.ingo.android.AppTestCase;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;


import android.app.ActivityManager;
import android.content.ComponentName;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the SDK screen tests: a customer created as the sign-up creates it, logged in through the login screen. */
public abstract class SdkTestCase extends AppTestCase {

    @org.junit.Rule
    public org.junit.rules.TestWatcher requestLog = new org.junit.rules.TestWatcher() {
        @Override
        protected void failed(Throwable e, org.junit.runner.Description description) {
            System.out.println("server requests of " + description.getMethodName() + ":");
            server.requestLog().forEach(line -> System.out.println("  " + line));
        }
    };

    protected static final String EMAIL = "dana.reyes@example.com";
    protected static final String PASSWORD = "Secret123";

    /** Enrolls a customer with the EnrollCustomer request the sign-up sends, and confirms the emailed code. */
    protected void enroll(String email) throws Exception {
        Customer customer = new Customer();
        customer.email = email;
        customer.password = PASSWORD;
        customer.firstName = "Dana";
        customer.lastName = "Reyes";
        customer.dateOfBirth = "1980-04-02";
        customer.ssn = "123452222";
        customer.addressLine1 = "12 Elm St";
        customer.city = "Austin";
        customer.state = "TX";
        customer.zip = "73301";
        customer.mobileNumber = "5125550100";
        EnrollCustomerRequest request = new EnrollCustomerRequest();
        request.customer = customer;
        ok(rpc("EnrollCustomer", new Gson().toJson(request)));
        ok(rpc("ValidateCustomerEmailCode", "{\"code\":\"" + server.emailCode(email) + "\"}"));
        // and accepts the legal documents, as the acceptance screen does
        String customerId = JsonParser.parseString(server.customerJson(email)).getAsJsonObject().get("customerId").getAsString();
        String web = InstanceManager.getBuildConfigs().getWebApiURL() + "Customers/" + customerId + "/";
        JsonObject summary = JsonParser.parseString(http("GET", web + "LegalDocumentSummary", null)).getAsJsonObject();
        for (JsonElement doc : summary.getAsJsonArray("customerLegalDocumentSummaries")) {
            ok(http("POST", web + "LegalDocuments/" + doc.getAsJsonObject().get("legalDocumentId").getAsString() + "/Accept", "{}"));
        }
    }

    /** Deposits a check to a new card with the requests the deposit screens send; returns the transaction id. */
    protected String deposit(long cents) throws Exception {
        return deposit(cents, 0);
    }

    /** As {@link #deposit(long)}, with {@code moneyGram} cents, when not 0, sent to a MoneyGram cash pick-up in Texas. */
    protected String deposit(long cents, long moneyGram) throws Exception {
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
        String cashPickUp = moneyGram == 0 ? "" : ",{\"accountId\":\"\",\"issuer\":7,\"destinationAmount\":" + moneyGram
                + ",\"destinationSpecificProperties\":{\"moneyGramOriginationState\":\"TX\"}}";
        ok(http("PUT", web + "/Transactions/" + tid, "{\"transactionId\":\"" + tid + "\",\"fundingDestinations\":[{\"accountId\":\""
                + account + "\",\"destinationAmount\":" + (cents - fee - 500 - (moneyGram == 0 ? 0 : moneyGram + 500)) + "}" + cashPickUp + "]}"));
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

    /** Checks a server answer has no error and returns it. */
    protected static JsonObject ok(String answer) {
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        assertTrue(answer, !json.has("errorCode") || json.get("errorCode").getAsInt() == 0);
        return json;
    }

    private String rpc(String method, String body) throws Exception {
        return http("POST", InstanceManager.getBuildConfigs().getServerURL() + method, body);
    }

    /** Calls the server with the app's session, as the app's requests do. */
    protected String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.addRequestProperty("Content-Type", "application/json");
        c.addRequestProperty("SessionId", InstanceManager.getUserSession().getSessionID());
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Grants location and gives the device a fix, as the login and card screens need one. */
    protected static void giveLocation() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(-97.74);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Starts the app, enrolls the customer and logs in through the login screen; returns the home screen. */
    protected NavigationActivity login() throws Exception {
        Activity login = front(launchApp());
        enroll(EMAIL);
        giveLocation();
        // a device without enrolled biometrics, so the login goes straight to the home screen
        android.hardware.biometrics.BiometricManager biometrics =
                ApplicationProvider.getApplicationContext().getSystemService(android.hardware.biometrics.BiometricManager.class);
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(biometrics)).setCanAuthenticate(false);
        type(login, R.id.activity_login_email, EMAIL);
        type(login, R.id.activity_login_password, PASSWORD);
        click(login, R.id.activity_login_submit);
        return open(login, NavigationActivity.class);
    }

    /** Makes the screen the top of the running task, which ShowDialog checks before it shows an alert. */
    protected static <T extends Activity> T front(T screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) screen.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        return screen;
    }

    /** Starts the screen that {@code from} starts next and brings it to the front. */
    protected <T extends Activity> T open(Activity from, Class<T> expected) {
        return front(next(from, expected));
    }

    /** The message of the alert showing now. */
    protected String alertMessage() {
        android.app.Dialog dialog = waitForDialog();
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the alert showing now. */
    protected void alertButton(int which) {
        android.app.Dialog dialog = waitForDialog();
        android.widget.Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
        assertTrue(button.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item (a NavigationAdapter constant) on a screen with the navigation drawer. */
    protected static void drawer(Activity screen, int item) {
        ListView list = screen.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(item).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no drawer item " + item);
    }
}
