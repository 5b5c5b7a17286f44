package com.zentavo.ingo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.host.StartHost;
import stubs.server.MobileApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stub server on the port that ingo_config names, and helpers that
 * run the main looper while the app's background calls complete.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MobileApiServer server;

    @Before
    public void startServer() {
        server = MobileApiServer.start(MobileApiServer.DEFAULT_PORT);
        StartHost.trackTopActivity();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher and returns the screen after the splash (the login screen). */
    protected Activity launchApp() throws Exception {
        return StartHost.launch();
    }

    /** Runs the main looper until the condition holds (fails after 20 s). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until every background call the app has sent has answered and its reply has run. */
    protected void waitForCalls() {
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the next activity that {@code from} starts and returns its intent. */
    protected Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity that {@code from} starts, and starts it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = nextIntent(from);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for a dialog other than a progress indicator to show and returns it. */
    protected Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Gives the device an accurate GPS fix, which the host's fused location client hands over. */
    protected static void locateDevice(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) androidx.test.core.app.ApplicationProvider.getApplicationContext()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    protected static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        view.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
    }
}
