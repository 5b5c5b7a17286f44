/*
 * Exercises the signed-in part of the app against the test server under Robolectric: home cards,
 * the drawer, the More screen, profile editing, rewards, password changes, deep links and push
 * handling. Most tests begin with signIn, which enrolls the customer directly over HTTP and then
 * logs in through the real login screen. enroll keeps the server's session token in the session
 * field, and later raw requests reuse it as a second client. The helpers at the end find drawer
 * rows by item id, lay the card list out on a tall canvas so every card has a view holder, press
 * card buttons by title, and wait for alerts and tagged dialog fragments.
 */
package com.zentavo.ingo.android.home;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordaria.ingosdk.android.http.json.model.ActionItem;
import com.tordaria.ingosdk.android.http.json.model.ActionItemButton;
import com.tordaria.ingosdk.android.http.json.response.ActionItemsResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.activity.AboutActivity;
import com.tordaria.ingosdk.android.ui.activity.AccountsActivity;
import com.tordaria.ingosdk.android.ui.activity.AddAccountActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.zentavo.ingo.android.AppTestCase;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.service.IngoFirebaseMessagingService;
import com.zentavo.ingo.android.ui.activity.ConfigurableLauncherActivity;
import com.zentavo.ingo.android.ui.activity.EditProfileActivity;
import com.zentavo.ingo.android.ui.activity.IngoGoldStatusActivity;
import com.zentavo.ingo.android.ui.activity.LegalDocumentListActivity;
import com.zentavo.ingo.android.ui.activity.LoginActivity;
import com.zentavo.ingo.android.ui.activity.MoreActivity;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.activity.RewardsActivity;
import com.zentavo.ingo.android.ui.activity.SplashActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.zentavo.ingo.android.ui.dialog.NewPasswordDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * enroll creates the customer with this address. The drawer header and the server JSON checks
     * compare against it.
     */
    static final String EMAIL = "pat.home@example.com";
    /**
     * This password is used at login, as the correct old password in the change dialog, and at the
     * biometric password prompt.
     */
    static final String PASSWORD = "Sunny#Day42";

    /** A session of our own on the server, as a second device would hold. */
    String session;

    @Test
    public void homeShowsTheServersCardsAndTheirButtonsOpenTheirScreens() throws Exception {
        NavigationActivity home = signIn();
        RecyclerView cards = cards(home);
        // The expected cards are fetched straight from the server with the test's own session, so
        // the test follows whatever card list the server holds.
        JsonArray items = request("GET", base() + "/Customers/" + server.customerIdByEmail(EMAIL) + "/actionitems/v2", session, null)
                .getAsJsonArray("actionItems");
        // The server's cards fill positions 0 to size-1 in the same order, and the adapter holds
        // one more entry after them.
        assertEquals(items.size() + 1, cards.getAdapter().getItemCount());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).getAsJsonObject().get("title").getAsString(), cardText(cards, i, R.id.action_item_title));
        }
        // the photo card's picture comes from its imageURL through Picasso
        int photo = 0;
        // This finds the first item of type 1, the photo card. It runs past the end of the array
        // if the server sends none.
        while (items.get(photo).getAsJsonObject().get("type").getAsInt() != 1) {
            photo++;
        }
        // The lambda below needs an effectively final copy of the index.
        int photoCard = photo;
        waitFor(() -> {
            // Each check advances the main looper by 10 ms so the posted image-loading callbacks
            // can run, and it lays the list out again so the holder exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ImageView picture = layOut(cards).findViewHolderForAdapterPosition(photoCard).itemView.findViewById(R.id.cardPhoto);
            return picture.getDrawable() != null;
        });

        // Each button must start its own screen. The started intent is read after every click so
        // that each check sees only its own click.
        clickCardButton(cards, "Add card");
        assertEquals(AddAccountActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        clickCardButton(cards, "See rewards");
        assertEquals(RewardsActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        clickCardButton(cards, "Learn more");
        assertEquals(IngoGoldStatusActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        clickCardButton(cards, "Cash a check");
        // no account yet: cash a check stops at the no-accounts dialog
        assertTrue(waitForAlert().isShowing());
    }

    @Test
    public void cardButtonsOfTheOtherDestinations() throws Exception {
        NavigationActivity home = signIn();
        // A hand-built response replaces the server's cards with one card for each remaining
        // destination, and the screen is refreshed from the session.
        ActionItemsResponse response = new ActionItemsResponse();
        response.actionItems = new ArrayList<>();
        response.actionItems.add(card(NavigationActivity.URL_DESTINATION, "Open", "https://example.com/promo"));
        response.actionItems.add(card(NavigationActivity.TRANSACTION_HISTORY_DESTINATION, "History", null));
        response.actionItems.add(card(NavigationActivity.REFER_A_FRIEND_DESTINATION, "Refer", null));
        response.actionItems.add(card(NavigationActivity.MARKETING_DESTINATION, "Marketing", null));
        InstanceManager.getUserSession().setActionItemsResponse(response);
        home.updateActionItemsList();
        RecyclerView cards = cards(home);
        // Five children means the four built cards plus the extra entry that follows them.
        assertEquals(5, cards.getChildCount());

        clickCardButton(cards, "Open");
        Intent view = nextIntent(home);
        // A URL destination opens a view intent carrying the card's URI.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/promo", view.getDataString());
        clickCardButton(cards, "Refer");
        clickCardButton(cards, "Marketing");
        // The queued main-thread work runs first, so an activity started late by the refer or
        // marketing buttons would still be caught. Neither may start one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        clickCardButton(cards, "History");
        assertEquals(HistoryActivity.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void photoCardWithoutItsPropertiesShowsItsTitle() throws Exception {
        NavigationActivity home = signIn();
        // A type 1 card with only a title set checks that the photo layout copes without its image
        // properties.
        ActionItem photo = new ActionItem();
        photo.type = 1;
        photo.title = "Summer photo";
        ActionItemsResponse response = new ActionItemsResponse();
        response.actionItems = new ArrayList<>(Collections.singletonList(photo));
        InstanceManager.getUserSession().setActionItemsResponse(response);
        home.updateActionItemsList();
        RecyclerView cards = cards(home);
        // This lets the posted binding work run before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("Summer photo", cardText(layOut(cards), 0, R.id.action_item_title));
    }

    @Test
    public void rewardsBadgeShowsWhileARewardIsUnviewed() throws Exception {
        NavigationActivity home = signIn();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The freshly enrolled customer has an unviewed reward, so the rewards row carries its
        // badge.
        waitFor(() -> badge(drawer).getVisibility() == View.VISIBLE);

        String cid = server.customerIdByEmail(EMAIL);
        JsonArray rewards = request("GET", base() + "/Customers/" + cid + "/CampaignRewards", session, null).getAsJsonArray("campaignRewards");
        // The first reward is marked viewed on the server through the test's own session, behind
        // the app's back.
        post(base() + "/Customers/" + cid + "/CampaignRewards/MarkAsViewed", session,
                "{\"campaignRewardIds\":[\"" + rewards.get(0).getAsJsonObject().get("campaignRewardId").getAsString() + "\"]}");
        // the home screen, opened again, reads the profile anew
        NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ListView drawerAgain = again.findViewById(R.id.left_drawer);
        waitFor(() -> badge(drawerAgain).getVisibility() != View.VISIBLE);
    }

    @Test
    public void forcedPasswordChangeAfterAReset() throws Exception {
        enroll(EMAIL, PASSWORD);
        // The reset is requested directly. The birth date and the last four SSN digits match what
        // enroll sent (1980-04-02 and 123456789, giving 6789), so the server issues a temporary
        // password and flags that a change is required.
        post(server.serverUrl() + "ResetPassword", session,
                "{\"email\":\"" + EMAIL + "\",\"dateOfBirth\":\"1980-04-02\",\"lastFourOfSsn\":\"6789\"}");
        String temporary = server.lastSentTemporaryPassword(EMAIL);
        NavigationActivity home = logIn(EMAIL, temporary);

        // Logging in with the temporary password must raise the change dialog under this tag. The
        // dialog must not be cancelable, so the change cannot be skipped.
        NewPasswordDialog dialog = waitForFragment(home, NavigationActivity.CHANGE_PASSWORD);
        assertFalse(dialog.isCancelable());
        // The temporary password serves as the old password.
        fillPasswordDialog(dialog, temporary, "Brand#New77");
        // Success is seen in three places: the session's flag clears, the server's customer record
        // clears it too, and a toast confirms the change.
        waitFor(() -> !InstanceManager.getUserSession().getCustomerWebApi().passwordChangeRequired);
        assertTrue(server.customerJson(EMAIL).contains("\"passwordChangeRequired\":false"));
        assertEquals(home.getString(R.string.dialog_change_password_successful_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheForcedPasswordChangeClosesHome() throws Exception {
        enroll(EMAIL, PASSWORD);
        post(server.serverUrl() + "ResetPassword", session,
                "{\"email\":\"" + EMAIL + "\",\"dateOfBirth\":\"1980-04-02\",\"lastFourOfSsn\":\"6789\"}");
        NavigationActivity home = logIn(EMAIL, server.lastSentTemporaryPassword(EMAIL));

        NewPasswordDialog dialog = waitForFragment(home, NavigationActivity.CHANGE_PASSWORD);
        ListView drawer = home.findViewById(R.id.left_drawer);
        waitFor(() -> badge(drawer).getVisibility() == View.VISIBLE); // the profile has come back
        // Cancelling the forced change must close home and remove the customer from the session.
        dialog.getDialog().findViewById(R.id.dialog_new_password_cancel).performClick();
        assertTrue(home.isFinishing());
        assertNull(InstanceManager.getUserSession().getCustomerWebApi());
    }

    @Test
    public void notificationSettingsOfferAfterMoreThanFourPushes() throws Exception {
        enroll(EMAIL, PASSWORD);
        Activity login = launchApp();
        IngoFirebaseMessagingService service = Robolectric.setupService(IngoFirebaseMessagingService.class);
        // Five pushes arrive before login, one more than the four the test name allows without an
        // offer.
        for (int i = 0; i < 5; i++) {
            service.onMessageReceived(new RemoteMessage(new Bundle()));
        }
        NavigationActivity home = logIn(login, EMAIL, PASSWORD);

        AlertDialog offer = waitForAlert();
        // The push counter is reset to zero once the offer has been shown.
        assertEquals(0, AppPrefs.getInstance().getReceivedPushCount());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = nextIntent(home);
        // Accepting the offer opens the system's app-details settings for this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void drawerShowsTheCustomerOpensEachScreenAndSignsOut() throws Exception {
        NavigationActivity home = signIn();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Row 0 is the header. It shows the first and last names that enroll sent, followed by the
        // email.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Pat Home", ((TextView) header.findViewById(R.id.navigation_header_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) header.findViewById(R.id.navigation_header_email)).getText().toString());

        // Each pair holds a drawer item id and the activity that clicking it must start.
        Object[][] screens = {{NavigationAdapter.MY_HISTORY, HistoryActivity.class}, {NavigationAdapter.MY_ACCOUNTS, AccountsActivity.class},
                {NavigationAdapter.MY_REWARDS, RewardsActivity.class}, {NavigationAdapter.INGO_GOLD_STATUS, IngoGoldStatusActivity.class},
                {NavigationAdapter.MORE_INFORMATION, MoreActivity.class}};
        for (Object[] screen : screens) {
            drawerClick(home, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), nextIntent(home).getComponent().getClassName());
        }
        // The token is captured before sign-out so it can be tested against the server afterwards.
        String token = InstanceManager.getUserSession().getSessionID();
        drawerClick(home, NavigationAdapter.SIGN_OUT);
        Intent splash = nextIntent(home);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The old token must now be refused with a non-zero errorCode, which shows that sign-out
        // ended the session on the server. A checked exception is wrapped because the lambda
        // cannot throw one.
        waitFor(() -> {
            try {
                return request("GET", base() + "/Customers/" + server.customerIdByEmail(EMAIL), token, null).get("errorCode").getAsInt() != 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void splashOfASignedInCustomerOpensHomeOnceAndClosesWhenReturnedTo() throws Exception {
        NavigationActivity home = signIn();
        // The session is given a mobile card response before the splash is built for this
        // signed-in customer.
        InstanceManager.getUserSession().setMobileCardResponse(new MobileCardResponse());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(NavigationActivity.class.getName(), nextIntent(splash.get()).getComponent().getClassName());
        // Leaving the splash and coming back must not open home a second time. Instead the splash
        // finishes.
        splash.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());

        // signing out brings a splash that had opened home back to the login screen
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(NavigationActivity.class.getName(), nextIntent(again.get()).getComponent().getClassName());
        again.pause().stop();
        drawerClick(home, NavigationAdapter.SIGN_OUT);
        // The sign-out intent is delivered to the stopped splash through newIntent, and on
        // resuming it sends the user to login.
        again.newIntent(nextIntent(home)).restart().resume();
        assertEquals(LoginActivity.class.getName(), nextIntent(again.get()).getComponent().getClassName());
    }

    @Test
    public void moreShowsVersionAndOpensItsRowsAndLinks() throws Exception {
        MoreActivity more = openMore(signIn());
        // The displayed version must equal the one DeviceUtils reads for the app.
        assertEquals(DeviceUtils.getAppVersion(more), ((TextView) more.findViewById(R.id.activity_more_app_version)).getText().toString());
        click(more, R.id.activity_more_terms_and_policies);
        assertEquals(LegalDocumentListActivity.class.getName(), nextIntent(more).getComponent().getClassName());
        click(more, R.id.activity_more_about);
        assertEquals(AboutActivity.class.getName(), nextIntent(more).getComponent().getClassName());
        click(more, R.id.activity_more_edit_profile);
        assertEquals(EditProfileActivity.class.getName(), nextIntent(more).getComponent().getClassName());
        click(more, R.id.activity_more_faq);
        // The FAQ and the social rows open external links. Only the intent's data URL is checked.
        assertEquals("http://help.example/app-questions", nextIntent(more).getDataString());
        click(more, R.id.activity_more_twitter);
        assertEquals("https://twitter.com/ExampleCompany", nextIntent(more).getDataString());
    }

    @Test
    public void moreChangesThePasswordAfterAWrongOldOne() throws Exception {
        MoreActivity more = openMore(signIn());
        click(more, R.id.activity_more_change_password);
        // The wrong old password is sent to the server, which refuses it.
        fillPasswordDialog(waitForFragment(more, "new_password"), "Wrong#Old11", "Brand#New77");
        AlertDialog refused = waitForAlert();
        // The server's refusal text is shown word for word.
        assertEquals("Your current password is not correct.", message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fillPasswordDialog(waitForFragment(more, "NewPassword"), PASSWORD, "Brand#New77");
        waitFor(() -> more.getString(R.string.dialog_change_password_successful_toast).equals(ShadowToast.getTextOfLatestToast()));
        // Authenticating directly with the new password must succeed with errorCode 0, which
        // proves the server stored it.
        assertEquals(0, post(base() + "/Customers/Authenticate", session,
                "{\"emailAddress\":\"" + EMAIL + "\",\"password\":\"Brand#New77\"}").get("errorCode").getAsInt());
    }

    @Test
    public void moreBiometricSwitchOffClearsTheStoredPassword() throws Exception {
        NavigationActivity home = signIn();
        // The preferences mark biometrics as in use with some stored password bytes, and the
        // hardware is reported available. The More screen therefore shows the switch row and ticks
        // it.
        IngoPrefs.setIsUsingBiometrics(true);
        IngoPrefs.storeEncryptedPassword(new byte[] {1, 2, 3});
        biometrics(true);
        MoreActivity more = openMore(home);
        SwitchCompat useBiometrics = more.findViewById(R.id.activity_more_use_fingerprint_switch);
        assertEquals(View.VISIBLE, more.findViewById(R.id.activity_more_use_biometric).getVisibility());
        assertTrue(useBiometrics.isChecked());
        useBiometrics.performClick();
        assertFalse(IngoPrefs.isUsingBiometrics());
        // Turning the switch off empties the stored password to zero length instead of leaving the
        // old bytes.
        assertEquals(0, IngoPrefs.getEncryptedPassword().length);
    }

    @Test
    public void moreBiometricSwitchOnConfirmsThePasswordBehindThePromptAndWithTheServer() throws Exception {
        NavigationActivity home = signIn();
        biometrics(true);
        MoreActivity more = openMore(home);
        SwitchCompat useBiometrics = more.findViewById(R.id.activity_more_use_fingerprint_switch);
        assertFalse(useBiometrics.isChecked());
        // Turning the switch on first asks for the password in an input dialog, then shows the
        // system biometric prompt. Only after the prompt succeeds are the flag and an encrypted
        // password stored.
        useBiometrics.performClick();
        MaterialDialog confirm = (MaterialDialog) waitForDialog();
        DialogInputExtKt.getInputField(confirm).setText(PASSWORD);
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(IngoPrefs::isUsingBiometrics);
        assertTrue(useBiometrics.isChecked());
        assertTrue(IngoPrefs.getEncryptedPassword().length > 0);
    }

    @Test
    public void editProfileChecksTheFormAndSavesToTheServer() throws Exception {
        MoreActivity more = openMore(signIn());
        click(more, R.id.activity_more_edit_profile);
        EditProfileActivity edit = next(more, EditProfileActivity.class);
        // The form starts filled from the customer that enroll created.
        assertEquals("12 Elm St", text(edit, R.id.activity_edit_profile_street_address_1));
        assertEquals("GA", text(edit, R.id.activity_edit_profile_state_edittext));

        // Each row holds a field id name, a bad value and the name of the expected message string.
        // The names are resolved to ids at run time. For example, the four-digit zip 3030 must
        // give the invalid-zip message.
        String[][] faults = {{"activity_edit_profile_mobile_phone", "", "form_validation_mobile_phone_missing"},
                {"activity_edit_profile_street_address_1", "", "form_validation_street_one_missing"},
                {"activity_edit_profile_city", "", "form_validation_city_missing"},
                {"activity_edit_profile_zip", "3030", "form_validation_zip_invalid"}};
        for (String[] fault : faults) {
            TextView field = edit.findViewById(edit.getResources().getIdentifier(fault[0], "id", edit.getPackageName()));
            // The original value is restored after each case, so only one field is wrong at a
            // time.
            CharSequence kept = field.getText().toString();
            field.setText(fault[1]);
            click(edit, R.id.activity_edit_profile_submit_button);
            AlertDialog alert = waitForAlert();
            assertEquals(edit.getString(edit.getResources().getIdentifier(fault[2], "string", edit.getPackageName())),
                    message(alert));
            alert.dismiss();
            field.setText(kept);
        }
        ((Spinner) edit.findViewById(R.id.activity_edit_profile_state_spinner)).setSelection(0);
        click(edit, R.id.activity_edit_profile_submit_button);
        AlertDialog alert = waitForAlert();
        assertEquals(edit.getString(R.string.form_validation_state_missing), message(alert));
        alert.dismiss();

        Spinner states = edit.findViewById(R.id.activity_edit_profile_state_spinner);
        // The spinner is searched for TX because its position is not fixed here.
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItemAtPosition(i).toString().equals("TX")) {
                states.setSelection(i);
            }
        }
        type(edit, R.id.activity_edit_profile_street_address_1, "400 Oak Ave");
        type(edit, R.id.activity_edit_profile_city, "Austin");
        type(edit, R.id.activity_edit_profile_zip, "73301");
        click(edit, R.id.activity_edit_profile_submit_button);
        // The save is checked on the server first. After that, the form must show the new state in
        // its text field.
        waitFor(() -> server.customerJson(EMAIL).contains("400 Oak Ave"));
        assertTrue(server.customerJson(EMAIL).contains("\"state\":\"TX\""));
        waitFor(() -> "TX".equals(text(edit, R.id.activity_edit_profile_state_edittext)));
        assertEquals("Austin", text(edit, R.id.activity_edit_profile_city));
    }

    @Test
    public void rewardsListsTheServersRewardsMarksThemViewedAndUsesOne() throws Exception {
        NavigationActivity home = signIn();
        drawerClick(home, NavigationAdapter.MY_REWARDS);
        RewardsActivity rewards = next(home, RewardsActivity.class);
        ListView list = rewards.findViewById(R.id.activity_rewards_content_area_reward_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = null;
        // The first row that has a use button is taken, which skips any rows without one.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            row = v.findViewById(R.id.listview_item_reward_use) != null ? v : null;
        }
        assertEquals("Welcome bonus", ((TextView) row.findViewById(R.id.listview_item_reward_header)).getText().toString());
        // Opening the list marks the rewards as viewed on the server.
        waitFor(() -> server.customerJson(EMAIL).contains("\"isViewed\":true"));
        row.findViewById(R.id.listview_item_reward_use).performClick();
        assertTrue(waitForAlert().isShowing());
    }

    @Test
    public void goldStatusShowsTierAndFeesFromThePricingConfig() throws Exception {
        NavigationActivity home = signIn();
        drawerClick(home, NavigationAdapter.INGO_GOLD_STATUS);
        IngoGoldStatusActivity gold = next(home, IngoGoldStatusActivity.class);
        // The expected fees and tier come straight from the server's pricing config for this
        // customer.
        JsonObject pricing = request("GET", base() + "/PricingConfig/" + server.customerIdByEmail(EMAIL), session, null);
        // The screen's root becomes visible only once its data has loaded, so the texts are read
        // after that.
        waitFor(() -> gold.findViewById(R.id.activity_ingo_gold_status_root).getVisibility() == View.VISIBLE);
        JsonObject ppg = pricing.getAsJsonObject("pricingConfig").getAsJsonObject("ppgConfig");
        JsonObject nonPpg = pricing.getAsJsonObject("pricingConfig").getAsJsonObject("nonPpgConfig");
        assertEquals(ppg.get("lowerFee").getAsString(), text(gold, R.id.activity_ingo_gold_status_ppg_config_lower_fee));
        assertEquals(ppg.get("upperFee").getAsString(), text(gold, R.id.activity_ingo_gold_status_ppg_config_upper_fee));
        assertEquals(nonPpg.get("lowerFee").getAsString(), text(gold, R.id.activity_ingo_gold_status_non_ppg_config_lower_fee));
        assertEquals(nonPpg.get("title").getAsString(), text(gold, R.id.activity_ingo_gold_status_non_ppg_config_title));
        JsonObject tier = pricing.getAsJsonObject("tierInfo");
        assertEquals(tier.get("completedTransactionCount").getAsString(), text(gold, R.id.activity_ingo_gold_status_count));
        assertEquals(tier.get("completedTransactionProgressDescription").getAsString(), text(gold, R.id.activity_ingo_gold_status_count_subheading));
    }

    @Test
    public void payPalReturnLinkReachesAddAccount() throws Exception {
        NavigationActivity home = signIn();
        clickCardButton(cards(home), "Add card");
        AddAccountActivity add = next(home, AddAccountActivity.class);

        ConfigurableLauncherActivity link = Robolectric.buildActivity(ConfigurableLauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ingo://paypal?isPayPalSuccess=true"))).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertTrue(shadowOf(link).getResultIntent().getBooleanExtra("com.zentavo.ingo.android.extra.success", false));
        assertTrue(link.isFinishing());
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        ConfigurableLauncherActivity plain = Robolectric.buildActivity(ConfigurableLauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ingo://paypal"))).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void launcherStartedWithoutALinkIsCancelled() throws Exception {
        // An intent without a link is cancelled as well.
        ConfigurableLauncherActivity link = Robolectric.buildActivity(ConfigurableLauncherActivity.class, new Intent()).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());
        assertTrue(link.isFinishing());
    }

    @Test
    public void pushStoresTheTokenAndPostsANotificationThatOpensTheApp() throws Exception {
        IngoFirebaseMessagingService service = Robolectric.setupService(IngoFirebaseMessagingService.class);
        // The new token is kept in the preferences.
        service.onNewToken("device-token-1");
        assertEquals("device-token-1", IngoPrefs.getGCMRegistration());

        Bundle data = new Bundle();
        // The text under the "default" key becomes the notification's content.
        data.putString("default", "Your check was approved");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Your check was approved", shadowOf(notification).getContentText().toString());
        // With no app task open, tapping the notification starts at the splash screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // with the app's task open, the notification opens the last screen
        Activity login = launchApp();
        ActivityManager activities = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        // Once one app task is reported, the notification instead targets the last screen shown,
        // here the login screen.
        shadowOf(activities).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        service.onMessageReceived(new RemoteMessage(data));
        open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(login.getClass().getName(), open.getComponent().getClassName());
    }

    /** Creates the customer as the sign-up screens do, then logs in through the login screen. */
    NavigationActivity signIn() throws Exception {
        enroll(EMAIL, PASSWORD);
        return logIn(EMAIL, PASSWORD);
    }

    NavigationActivity logIn(String email, String password) throws Exception {
        // This starts the app afresh and logs in on the screen it opens.
        return logIn(launchApp(), email, password);
    }

    NavigationActivity logIn(Activity login, String email, String password) {
        // Biometrics are reported unavailable, location is granted, and a fix stamped with the
        // current time is fed in before the credentials are typed.
        biometrics(false);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.749);
        here.setLongitude(-84.388);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        type(login, R.id.activity_login_email, email);
        type(login, R.id.activity_login_password, password);
        click(login, R.id.activity_login_submit);
        NavigationActivity home = next(login, NavigationActivity.class);
        // Home counts as ready once the list has more than its one extra entry, which means the
        // server's cards have arrived.
        waitFor(() -> cards(home).getAdapter().getItemCount() > 1);
        return home;
    }

    static void biometrics(boolean available) {
        Context context = ApplicationProvider.getApplicationContext();
        // The BiometricManager shadow decides what canAuthenticate reports to the app.
        ShadowBiometricManager shadow = Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
        shadow.setCanAuthenticate(available);
    }

    MoreActivity openMore(NavigationActivity home) {
        drawerClick(home, NavigationAdapter.MORE_INFORMATION);
        return next(home, MoreActivity.class);
    }

    /**
     * The drawer adapter's items are Integer item ids. The row is found by id and clicked by its
     * position, which also serves as the row id. An AssertionError is thrown if the id is missing.
     */
    static void drawerClick(Activity host, int item) {
        ListView drawer = host.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((Integer) drawer.getAdapter().getItem(i)) == item) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + item);
    }

    /**
     * Each call builds a fresh view for the rewards row, so the badge's visibility reflects the
     * adapter's current state.
     */
    static View badge(ListView drawer) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((Integer) drawer.getAdapter().getItem(i)) == NavigationAdapter.MY_REWARDS) {
                return drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.navigation_item_image);
            }
        }
        throw new AssertionError("no rewards item");
    }

    static RecyclerView cards(Activity home) {
        return layOut(home.findViewById(R.id.card_recycler_view));
    }

    /** Lays the cards out on a tall screen, so that all of them are on it. */
    static RecyclerView layOut(RecyclerView cards) {
        // Measuring and laying out by hand creates view holders without a window draw.
        // findViewHolderForAdapterPosition returns null for any position that has not been laid
        // out.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 8000);
        return cards;
    }

    static String cardText(RecyclerView cards, int position, int id) {
        // The position must have been laid out first, or the holder is null.
        return ((TextView) cards.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static void clickCardButton(RecyclerView cards, String title) {
        // Only laid-out children are searched. Both buttons of each card are checked, and the
        // first visible button whose text matches is clicked. performClick must return true, which
        // means a listener handled it.
        layOut(cards);
        for (int i = 0; i < cards.getChildCount(); i++) {
            for (int id : new int[] {R.id.action1_btn, R.id.action2_btn}) {
                Button button = cards.getChildAt(i).findViewById(id);
                if (button != null && button.getVisibility() == View.VISIBLE && title.contentEquals(button.getText())) {
                    assertTrue(button.performClick());
                    return;
                }
            }
        }
        throw new AssertionError("no card button " + title);
    }

    /**
     * The card is type 2 with only its first button set, and its title is the button title
     * followed by " card".
     */
    static ActionItem card(int destination, String button, String uri) {
        ActionItem item = new ActionItem();
        item.type = 2;
        item.title = button + " card";
        item.actionItemButton1 = new ActionItemButton();
        item.actionItemButton1.title = button;
        item.actionItemButton1.destination = destination;
        item.actionItemButton1.destinationURI = uri;
        return item;
    }

    NewPasswordDialog waitForFragment(FragmentActivity host, String tag) {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The fragment is cast to NewPasswordDialog, so any other fragment under the tag fails
        // here.
        return (NewPasswordDialog) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The new password goes into both the password and the confirmation fields, so only the old
     * password can be wrong.
     */
    static void fillPasswordDialog(NewPasswordDialog dialog, String old, String fresh) {
        ((TextView) dialog.getDialog().findViewById(R.id.dialog_new_password_old_password)).setText(old);
        ((TextView) dialog.getDialog().findViewById(R.id.dialog_new_password_password)).setText(fresh);
        ((TextView) dialog.getDialog().findViewById(R.id.dialog_new_password_confirm_password)).setText(fresh);
        dialog.getDialog().findViewById(R.id.dialog_new_password_submit).performClick();
    }

    /** Waits for an alert (not the progress dialog of a running call) to show. */
    AlertDialog waitForAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog alert) {
        // The alert's message text is read from the platform's standard message view.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String base() {
        return server.serverUrl().substring(0, server.serverUrl().indexOf("/SpykeMobileService2.svc"));
    }

    /** EnrollCustomer as SplitSignUpIdentityInfoActivity sends it, then the email code and the legal documents. */
    void enroll(String email, String password) throws Exception {
        String rpcUrl = server.serverUrl();
        String base = rpcUrl.substring(0, rpcUrl.indexOf("/SpykeMobileService2.svc"));
        // Initialize opens a server session. Its token is kept in the session field for every
        // later raw request in the test.
        session = post(base + "/Application/Initialize", null,
                "{\"partnerConnectId\":\"ingo-local-partner\",\"partnerConnectToken\":\"local-token\",\"clientInfo\":{\"appVersion\":\"9.9\"}}")
                .get("sessionToken").getAsString();
        // The response's customerInfo holds the new customer id, which builds the REST paths
        // below.
        JsonObject auth = post(rpcUrl + "EnrollCustomer", session, "{\"customer\":{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"firstName\":\"Pat\",\"lastName\":\"Home\",\"addressLine1\":\"12 Elm St\",\"city\":\"Atlanta\",\"state\":\"GA\","
                + "\"zip\":\"30301\",\"mobileNumber\":\"4045550100\",\"dateOfBirth\":\"1980-04-02\",\"ssn\":\"123456789\"}}");
        String customerId = auth.getAsJsonObject("customerInfo").get("customerId").getAsString();
        // Every legal document in the customer's summary is accepted.
        for (JsonElement d : request("GET", base + "/Customers/" + customerId + "/LegalDocumentSummary", session, null)
                .getAsJsonArray("customerLegalDocumentSummaries")) {
            post(base + "/Customers/" + customerId + "/LegalDocuments/" + d.getAsJsonObject().get("legalDocumentId").getAsString() + "/Accept", session, "{}");
        }
        // Sending the code the server recorded for the email completes verification, just as the
        // user would.
        post(rpcUrl + "ValidateCustomerEmailCode", session, "{\"code\":\"" + server.emailCode(email) + "\"}");
    }

    static JsonObject post(String url, String session, String body) throws Exception {
        return request("POST", url, session, body);
    }

    /**
     * The SessionId header is sent only when a session is given, and the body goes out as UTF-8
     * JSON only when present. The response must be a JSON object. With an HTTP error status,
     * getInputStream throws an IOException instead of returning the body.
     */
    static JsonObject request(String method, String url, String session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("SessionId", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
