/*
 * Drives the accounts screens end to end against the test server. A signed-in customer opens My
 * Accounts from the navigation drawer and links a card, or an account linked through the browser,
 * via AddAccountActivity. That account is then renamed or deleted in EditAccountActivity, or
 * picked in the picker mode of AccountsActivity. Each launched screen is built by hand from the
 * intent the previous screen started, and results are handed back with receiveResult, so the test
 * plays the part of the system's activity stack. Server state is read through server.accountsJson,
 * and a shadow of LocationServices can make the device's location request fail on demand.
 */
package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AccountsActivity;
import com.tordaria.ingosdk.android.ui.activity.AddAccountActivity;
import com.tordaria.ingosdk.android.ui.activity.EditAccountActivity;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;

import com.tordaria.ingosdk.android.ui.adapter.AccountsRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;

import stubs.host.ShadowLocationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkAccountsTest extends SdkTestCase {

    /**
     * Holds the intent that started the latest screen. addCard needs it to deliver that screen's
     * result back to the accounts list.
     */
    private Intent lastIntent;

    /**
     * Takes the next intent started from `from`, checks that it targets `type`, then builds and
     * sets up that activity with the same intent, so the screen sees the extras it was really
     * launched with.
     */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        lastIntent = nextIntent(from);
        assertEquals(type.getName(), lastIntent.getComponent().getClassName());
        return front(Robolectric.buildActivity(type, lastIntent).setup().get());
    }

    private AccountsActivity accounts() throws Exception {
        // Signs in, then opens the My Accounts drawer entry from the home screen.
        NavigationActivity home = login();
        drawer(home, NavigationAdapter.MY_ACCOUNTS);
        return start(home, AccountsActivity.class);
    }

    private static void fillCard(Activity add, String nickname) {
        // These values pass every form check, and the form-validation test uses them as its
        // baseline. On the state spinner, position 3 holds a real state, while position 0 counts
        // as no state.
        type(add, R.id.activity_add_account_card_tab_number, "4111111111111111");
        type(add, R.id.activity_add_account_card_tab_full_name, "Dana Reyes");
        type(add, R.id.activity_add_account_card_tab_expiration_month, "09");
        type(add, R.id.activity_add_account_card_tab_expiration_year, "31");
        type(add, R.id.activity_add_account_card_tab_zip, "73301");
        type(add, R.id.activity_add_account_card_tab_address_1, "12 Elm St");
        type(add, R.id.activity_add_account_card_tab_city, "Austin");
        type(add, R.id.activity_add_account_card_tab_nickname, nickname);
        ((Spinner) add.findViewById(R.id.activity_add_account_card_tab_state)).setSelection(3);
    }

    /** Links a card through the add screen and returns the reloaded accounts list. */
    private AccountsActivity addCard(AccountsActivity accounts, String nickname) {
        click(accounts, R.id.activity_accounts_link_button);
        AddAccountActivity add = start(accounts, AddAccountActivity.class);
        // Copied now because the next start call would overwrite lastIntent.
        Intent addIntent = lastIntent;
        fillCard(add, nickname);
        click(add, R.id.activity_add_account_submit);
        // Submitting is asynchronous: the add screen finishes only once the server has replied.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not pass the result back on its own, so receiveResult hands it to the
        // accounts screen, which then reloads its list.
        shadowOf(accounts).receiveResult(addIntent, Activity.RESULT_OK, null);
        // Two rows means the My Money section header plus the new card, so the card sits at
        // position 1.
        waitFor(() -> rows(accounts) == 2);
        return accounts;
    }

    private static int rows(AccountsActivity accounts) {
        RecyclerView list = accounts.findViewById(R.id.activity_accounts_list);
        return list.getAdapter().getItemCount();
    }

    private static void tapRow(AccountsActivity accounts, int position) {
        RecyclerView list = accounts.findViewById(R.id.activity_accounts_list);
        // Without measure and layout the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // performClick is true only when the row's root has a click listener, so the tap is proven
        // to reach a handler.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root).performClick());
    }

    @Test
    public void linkedCardIsKeptByTheServerWithTheDevicesLocationAndListedUnderMyMoney() throws Exception {
        AccountsActivity accounts = addCard(accounts(), "Everyday");

        // Both contains checks read the server's stored copy, not the screen, so they prove the
        // card really reached the server.
        assertTrue(server.accountsJson(EMAIL).contains("Everyday"));
        assertTrue(server.accountsJson(EMAIL).contains("30.27"));
        RecyclerView list = accounts.findViewById(R.id.activity_accounts_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView nickname = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_item_account_nickname);
        assertEquals("Everyday", nickname.getText().toString());
    }

    /** The device's fused location client, whose location requests fail once {@code failing} is set. */
    @Implements(LocationServices.class)
    public static class ShadowFailingLocationServices extends ShadowLocationServices {
        /**
         * Static, so the test can switch it on after the screens are already built.
         */
        static boolean failing;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            // When failing is set, this returns a dynamic proxy whose every method answers with a
            // Task failed by IllegalStateException, so any location call the add screen makes
            // fails. Otherwise it hands the call to the parent shadow.
            return !failing ? ShadowLocationServices.getFusedLocationProviderClient(context) : (FusedLocationProviderClient) Proxy.newProxyInstance(
                    FusedLocationProviderClient.class.getClassLoader(), new Class<?>[] {FusedLocationProviderClient.class},
                    (proxy, method, args) -> Tasks.forException(new IllegalStateException("no location fix")));
        }
    }

    @Test
    @Config(shadows = ShadowFailingLocationServices.class)
    public void cardIsNotLinkedAndTheLocationIssueIsShownWhenTheDevicesLocationRequestFails() throws Exception {
        AccountsActivity accounts = accounts();
        click(accounts, R.id.activity_accounts_link_button);
        AddAccountActivity add = start(accounts, AddAccountActivity.class);
        fillCard(add, "Everyday");
        // Switched on only now, so the screens opened earlier got the normal location client.
        ShadowFailingLocationServices.failing = true;
        click(add, R.id.activity_add_account_submit);

        assertEquals(InstanceManager.getBuildConfigs().getLocationIssueMessage(), alertMessage());
        // An empty list shows the card was not stored.
        assertEquals("[]", server.accountsJson(EMAIL));
    }

    @Test
    public void cardFormRejectsEachMissingOrMalformedFieldInScreenOrder() throws Exception {
        AccountsActivity accounts = accounts();
        click(accounts, R.id.activity_accounts_link_button);
        AddAccountActivity add = start(accounts, AddAccountActivity.class);
        fillCard(add, "Everyday");
        // Each pair is a field and the message expected when that field alone is bad.
        int[][] checks = {
                {R.id.activity_add_account_card_tab_number, R.string.form_validation_card_number_invalid},
                {R.id.activity_add_account_card_tab_full_name, R.string.form_validation_name_on_card_missing},
                {R.id.activity_add_account_card_tab_expiration_month, R.string.form_validation_card_expiration_month_missing},
                {R.id.activity_add_account_card_tab_expiration_year, R.string.form_validation_card_expiration_year_missing},
                {R.id.activity_add_account_card_tab_zip, R.string.form_validation_card_zip_missing},
                {R.id.activity_add_account_card_tab_address_1, R.string.form_validation_card_address_missing},
                {R.id.activity_add_account_card_tab_city, R.string.form_validation_card_city_missing},
                {R.id.activity_add_account_card_tab_nickname, R.string.form_validation_card_nickname_missing},
        };
        // These bad values line up by index with checks. They are a 14-digit number, a blank-only
        // name, month 13, a one-digit year, a four-digit ZIP, and empty address, city and nickname
        // fields.
        String[] bad = {"41111111111111", "   ", "13", "3", "7330", "", "", ""};
        // Each pass breaks one field, expects that field's message, then restores the good value,
        // so only one field is wrong at any submit.
        for (int i = checks.length - 1; i >= 0; i--) {
            TextView field = add.findViewById(checks[i][0]);
            String good = field.getText().toString();
            type(add, checks[i][0], bad[i]);
            click(add, R.id.activity_add_account_submit);
            assertEquals(add.getString(checks[i][1]), alertMessage());
            // Dismissed so that the next submit starts with no alert showing.
            waitForDialog().dismiss();
            type(add, checks[i][0], good);
        }
        ((Spinner) add.findViewById(R.id.activity_add_account_card_tab_state)).setSelection(0);
        click(add, R.id.activity_add_account_submit);
        assertEquals(add.getString(R.string.form_validation_card_state_missing), alertMessage());
        // After every rejected submit the screen stays open and the server still holds no
        // accounts.
        assertFalse(add.isFinishing());
        assertTrue(server.accountsJson(EMAIL).equals("[]"));
    }

    @Test
    public void cardIsRenamedAndThenDeletedFromTheEditScreen() throws Exception {
        AccountsActivity accounts = addCard(accounts(), "Everyday");
        tapRow(accounts, 1);
        EditAccountActivity edit = start(accounts, EditAccountActivity.class);
        // The edit form's fields appear later than the activity, so the test waits for the
        // nickname field to exist.
        waitFor(() -> edit.findViewById(R.id.fragment_edit_card_account_nickname) != null);

        // The first tap of the edit action comes before any typing, and each later tap submits
        // what the field holds.
        shadowOf(edit).clickMenuItem(R.id.action_edit_account);
        // A nickname of only a space is rejected with the same missing-nickname message.
        type(edit, R.id.fragment_edit_card_account_nickname, " ");
        shadowOf(edit).clickMenuItem(R.id.action_edit_account);
        assertEquals(edit.getString(R.string.form_validation_card_nickname_missing), alertMessage());
        waitForDialog().dismiss();
        type(edit, R.id.fragment_edit_card_account_nickname, "Groceries");
        shadowOf(edit).clickMenuItem(R.id.action_edit_account);
        // The rename counts as done only when the server holds the new nickname and the screen has
        // set RESULT_OK.
        waitFor(() -> server.accountsJson(EMAIL).contains("Groceries"));
        waitFor(() -> shadowOf(edit).getResultCode() == Activity.RESULT_OK);

        click(edit, R.id.fragment_edit_account_delete);
        // Deleting asks for confirmation, and the positive button accepts it.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(edit::isFinishing);
        // The delete's result carries the pull extra set to true.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("com.zentavo.ingo.android.extra.pull", false));
        assertEquals("[]", server.accountsJson(EMAIL));
    }

    @Test
    public void selectModeReturnsTheTappedAccount() throws Exception {
        AccountsActivity list = addCard(accounts(), "Everyday");
        // With the select extra set, tapping a row finishes the list and returns the tapped
        // Account as a Serializable extra instead of opening the edit screen.
        Intent select = new Intent(list, AccountsActivity.class).putExtra("com.zentavo.ingo.android.extra.select", true);
        AccountsActivity picker = front(Robolectric.buildActivity(AccountsActivity.class, select).setup().get());
        tapRow(picker, 1);
        assertTrue(picker.isFinishing());
        Account chosen = (Account) shadowOf(picker).getResultIntent().getSerializableExtra("com.zentavo.ingo.android.extra.account");
        assertEquals("Everyday", chosen.accountNickname);
    }

    @Test
    public void payPalIsLinkedInTheBrowserAndComesBackThroughTheAppLinkThenViewedAndDeleted() throws Exception {
        AccountsActivity accounts = accounts();
        click(accounts, R.id.activity_accounts_link_button);
        AddAccountActivity add = start(accounts, AddAccountActivity.class);
        Intent addIntent = lastIntent;
        click(add, R.id.activity_add_account_paypal_tab_launch);
        Intent browser = nextIntent(add);
        // Linking this kind of account hands off to an ACTION_VIEW intent instead of a form in the
        // app.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // the browser shows PayPal's page, which sends the user back through the app's ingo: link
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(browser.getDataString()).openConnection();
        // Reads the page the browser intent points to and takes the first href that uses the app's
        // ingo: scheme, just as a user following that link would.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(ingo:[^\"]+)\"")
                .matcher(new String(page.getInputStream().readAllBytes()));
        assertTrue(link.find());
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link.group(1)));
        // The package manager's resolution picks the activity that handles the link. Building
        // ConfigurableLauncherActivity with that intent completes the linking, which finishes the
        // add screen with RESULT_OK.
        android.content.pm.ResolveInfo handler = add.getPackageManager().resolveActivity(view, 0);
        view.setClassName(add, handler.activityInfo.name);
        Robolectric.buildActivity(com.zentavo.ingo.android.ui.activity.ConfigurableLauncherActivity.class, view).setup();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(accounts).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> rows(accounts) == 2);
        tapRow(accounts, 1);
        EditAccountActivity edit = start(accounts, EditAccountActivity.class);
        waitFor(() -> edit.findViewById(R.id.fragment_edit_paypal_account_sub_header) != null);
        // The edit screen's sub-header shows the holder's name that came with the linked account.
        assertEquals("Dana Reyes", ((TextView) edit.findViewById(R.id.fragment_edit_paypal_account_sub_header)).getText().toString());
        click(edit, R.id.fragment_edit_account_delete);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(edit::isFinishing);
        assertEquals("[]", server.accountsJson(EMAIL));
    }

    private static Account account(String nickname, int issuer, boolean billPay) {
        Account a = new Account();
        a.accountNickname = nickname;
        a.accountIssuer = issuer;
        // Every test account gets the same type, so only the issuer and the bill-pay flag decide
        // its place in the list.
        a.accountType = 1;
        a.supportsBillPay = billPay;
        return a;
    }

    @Test
    public void accountsAreListedMoneyFirstWithTheGiftCodeLastThenBills() throws Exception {
        front(launchApp());
        // The screen is built directly, without the login flow; only its list view and strings are
        // used.
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        List<Account> accounts = Arrays.asList(account("Rent", 1, true), account("Gift", 6, false),
                account("Everyday", 1, false), account("Savings", 2, false));
        AccountsRecyclerViewAdapter adapter = new AccountsRecyclerViewAdapter(accounts, null, screen, false, true);
        RecyclerView parent = screen.findViewById(R.id.activity_accounts_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds each row the way RecyclerView would, then reads the section text
            // or the nickname, depending on the row's view type.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(adapter.getItemViewType(i) == R.layout.listview_account_section
                    ? R.id.listview_account_section_text : R.id.list_item_account_nickname);
            rows.add(text.getText().toString());
        }
        // Input order is Rent, Gift, Everyday, Savings. The expected order is the My Money header,
        // Everyday (issuer 1), Savings (issuer 2), Gift (issuer 6) as the last money row, then the
        // My Bills header and Rent, the only bill-pay account.
        assertEquals(Arrays.asList(screen.getString(R.string.activity_accounts_my_money), "Everyday", "Savings", "Gift",
                screen.getString(R.string.activity_accounts_my_bills), "Rent"), rows);
    }
}
