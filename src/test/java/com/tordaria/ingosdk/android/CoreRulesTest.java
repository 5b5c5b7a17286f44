/*
 * Checks core SDK rules under Robolectric, each test working on singletons taken from
 * InstanceManager. The rules covered are session validity against the last server activity time,
 * the three service URLs of the test build, ISO-8601 date parsing, the amount keypad's digit
 * shifting, how BaseApiCallAsyncTaskCallback routes error codes, dialog contents across activity
 * recreation, and the frame animation task. Where dialogs, fragment restoration or listener calls
 * are posted to the main thread, the test idles the main looper by hand before asserting, so that
 * this work has run.
 */
package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.FragmentManager;

import com.lanlazo.misnap.utils.FramesSequenceAnimationTask;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.json.model.Fee;
import com.tordaria.ingosdk.android.ui.fragment.UponCheckApprovalDialogFragment;
import com.zentavo.ingo.android.R;

import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.KycHardFailActivity;
import com.tordaria.ingosdk.android.util.AddAmountUtil;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.zentavo.ingo.android.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.host.StartHost;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the SDK core rests on, through the code as the app's start sets it up. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void sessionIsValidForFifteenMinutesAfterTheLastServerActivity() {
        UserSession session = InstanceManager.getUserSession();
        // The shared session starts this test with no session ID, so it is invalid before
        // setSessionID is called.
        assertFalse(session.isSessionValid());
        session.setSessionID("token");
        // Activity 14 minutes ago (840000 ms) is still inside the window. At 15 minutes (900000
        // ms) the session is already invalid.
        session.setLastServerActivityTime(System.currentTimeMillis() - 14 * 60 * 1000);
        assertTrue(session.isSessionValid());
        session.setLastServerActivityTime(System.currentTimeMillis() - 15 * 60 * 1000);
        assertFalse(session.isSessionValid());
        // A fresh activity time would make the session valid again, so the false after reset comes
        // from reset itself and not from the session's age.
        session.setLastServerActivityTime(System.currentTimeMillis());
        session.reset();
        assertFalse(session.isSessionValid());
        // reset ends validity but keeps the old ID readable through getLastSessionId.
        assertEquals("token", session.getLastSessionId());
    }

    @Test
    public void threeServerUrlsComeFromServerUrl() {
        IngoBuildConfigs configs = InstanceManager.getBuildConfigs();
        assertEquals("http://localhost:8089/SpykeMobileService2.svc/json/", configs.getServerURL());
        assertEquals("http://localhost:8089/", configs.getWebApiURL());
        assertEquals("http://localhost:8089/MobileServices.svc/", configs.getMobileServicesRestUrl());
    }

    @Test
    public void isoDatesParseAsGmtWithOrWithoutFractionAndZone() {
        Date expected = new Date(1388631845000L); // 2014-01-02T03:04:05Z
        // The .123 fraction is dropped, because the expected Date has no milliseconds. A missing
        // zone is read as GMT, so all three strings give the same instant.
        assertEquals(expected, DateUtils.dateFromISO8601DateString("2014-01-02T03:04:05.123Z"));
        assertEquals(expected, DateUtils.dateFromISO8601DateString("2014-01-02T03:04:05Z"));
        assertEquals(expected, DateUtils.dateFromISO8601DateString("2014-01-02T03:04:05"));
        // A non-ISO layout and null both give null rather than an exception.
        assertNull(DateUtils.dateFromISO8601DateString("02/01/2014"));
        assertNull(DateUtils.dateFromISO8601DateString(null));
    }

    @Test
    public void amountKeypadShiftsDigitsInFromTheCents() {
        // The result is the dollar digits followed by the cent digits, with the pressed digit
        // appended, kept to at least three digits. For example, "$1" and "23" plus 4 gives "1234",
        // and "$0" and "00" plus 5 gives "005".
        assertEquals("005", AddAmountUtil.convertAmountToDisplayString("5", AddAmountUtil.NUMBER_BUTTON, "00", "$0"));
        assertEquals("1234", AddAmountUtil.convertAmountToDisplayString("4", AddAmountUtil.NUMBER_BUTTON, "23", "$1"));
        // Delete drops the last digit and pads back to three: "$12" and "34" gives "123", and "$0"
        // and "12" gives "001".
        assertEquals("123", AddAmountUtil.convertAmountToDisplayString(null, AddAmountUtil.DELETE_BUTTON, "34", "$12"));
        assertEquals("001", AddAmountUtil.convertAmountToDisplayString(null, AddAmountUtil.DELETE_BUTTON, "12", "$0"));
    }

    @Test
    public void errorCodesRouteToSuccessSessionResetHardFailOrFailure() {
        StartHost.trackTopActivity();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The anonymous subclass only records which hook ran, so the list shows which codes reach
        // onSuccess or onFailure.
        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(activity, false) {
            @Override
            protected void onSuccess(MobileStatusResponse response) {
                calls.add("success");
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                calls.add("failure " + response.errorMessage);
            }
        };

        // Code 0 goes to onSuccess. Any other code that is not specially handled, such as 12345,
        // goes to onFailure with the server's message.
        callback.onComplete(response(0, null));
        callback.onComplete(response(12345, "Card declined"));
        assertEquals(List.of("success", "failure Card declined"), calls);

        UserSession session = InstanceManager.getUserSession();
        session.setSessionID("token");
        // INVALID_SESSION clears the session and shows the session-invalid dialog. The dialog is
        // posted, so the looper must idle before ShadowDialog.getLatestDialog can see it.
        callback.onComplete(response(ErrorCode.INVALID_SESSION, "expired"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.isSessionValid());
        assertEquals(activity.getString(com.zentavo.ingo.android.R.string.dialog_session_invalid_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // KYC_HARD_FAIL starts KycHardFailActivity and passes the server's message as the
        // hard-fail extra.
        callback.onComplete(response(ErrorCode.KYC_HARD_FAIL, "We could not verify you"));
        Intent hardFail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KycHardFailActivity.class.getName(), hardFail.getComponent().getClassName());
        assertEquals("We could not verify you", hardFail.getStringExtra("com.zentavo.ingo.android.extra.hard_Fail_text"));
        // Still two entries: neither the session-reset code nor the hard-fail code called either
        // hook.
        assertEquals(2, calls.size());
    }

    @Test
    public void dialogsRebuiltByTheSystemKeepWhatTheyWereShownWith() {
        StartHost.trackTopActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Fee fee = new Fee();
        fee.netLoadAmount = 9500;
        // netLoadAmount is in cents: 9500 is shown later as "$95.00" in the approval header.
        UponCheckApprovalDialogFragment.newInstance(0, List.of(fee), TransactionType.IN_MINUTES)
                .show(controller.get().getSupportFragmentManager(), "approval");
        // This second dialog is the one found later under the tag "dialog".
        controller.get().showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity, so both dialog fragments come back from
        // saved state. The idle lets that restoration finish before the views are read.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        View approval = fragments.findFragmentByTag("approval").requireView();
        assertEquals("Upon check approval, $95.00 will be loaded to your account.",
                ((TextView) approval.findViewById(R.id.dialog_upon_check_approval_header)).getText().toString());
        // performClick returns true only when a click listener is set, so this also proves the
        // restored dialog's button is still wired.
        assertTrue(fragments.findFragmentByTag("dialog").requireView().findViewById(R.id.dialog_manual_verification_no).performClick());
        assertTrue("declining manual verification closes the screen", controller.get().isFinishing());
    }

    @Test
    public void framesAnimationShowsTheFramesUpToTheLastAndReportsTheEnd() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        int[] frames = {R.drawable.ic_flash_off_white_36dp, R.drawable.ic_flash_on_white_36dp, R.drawable.ic_flash_auto_white_36dp};
        FramesSequenceAnimationTask task = new FramesSequenceAnimationTask(view, frames, 10);
        List<String> stops = new ArrayList<>();
        task.setOnAnimationStoppedListener(() -> stops.add("stopped"));
        // The task runs in the background and get waits at most five seconds for it. The main
        // looper is then idled so that work the task posted there, such as the stop listener call,
        // has run.
        task.execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("stopped"), stops);
        // The view ends on the last frame of the three.
        assertEquals(frames[2], shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds a bare response holding only the code and message that the routing checks above set.
     */
    private static MobileStatusResponse response(int code, String message) {
        MobileStatusResponse response = new MobileStatusResponse();
        response.errorCode = code;
        response.errorMessage = message;
        return response;
    }
}
