package com.zentavo.ingo.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavo.ingo.android.IngoApplication;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.manager.IngoGoogleAnalyticsHelper;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.ClientInfo;
import com.tordaria.ingosdk.android.http.json.model.DeviceInfo;
import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.request.ApplicationInitializationRequest;
import com.tordaria.ingosdk.android.http.json.response.ApplicationInitializationResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.util.Date;

/**
 * First Activity for the user.
 *
 * Responsible for displaying the progress bar while the application is
 * initialized, then opening the login screen.
 */
public final class SplashActivity extends AbstractIngoActivity {

    private static final Logger logger = new Logger(SplashActivity.class);

    /**
     * Flag of whether we have entered the SDK to prevent leaving from
     * being prompted to log back in immediately.
     */
    private boolean hasEnteredSdk = false;

    /**
     * Request code for the Google Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private TextView footer;

    public int tasksCompleted = 0;

    RelativeLayout root;

    @Override
    protected void gatherViews() {
        root = (RelativeLayout) findViewById(R.id.activity_splash_root);
        footer = (TextView) findViewById(R.id.activity_splash_footer);
    }

    @Override
    protected void initListView() {

    }


    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the progress bar and slogan lookups below, or findViewById
        // returns null.
        setContentView(R.layout.activity_splash);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Set styling for progress bar
        this.findStatusProgressBar().getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        ((TextView) findViewById(R.id.activity_splash_slogan)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oxygen-Regular.ttf"));
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so this check is repeated on every
        // return to the screen.
        onReadPhoneStatePermissionGranted();
    }

    /**
     * Goes straight to navigation when a verified session exists, otherwise
     * registers for push and starts initialization.
     */
    private void onReadPhoneStatePermissionGranted() {
        // When this flag is set, returning to the splash closes it rather than running
        // initialization again.
        if (hasEnteredSdk) {
            finish();
        } else {
            UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            // All three conditions must hold to skip initialization. A session that is valid but
            // has no mobile card response still goes through registration and init.
            if (session.isSessionValid()
                    && session.isCustomerPresentAndVerified()
                    && session.getMobileCardResponse() != null) {
                hasEnteredSdk = true;
                Intent intent = new Intent(this, NavigationActivity.class);
                // NavigationActivity is started for a result with request code 32.
                startActivityForResult(intent, GENERIC_REQUEST_CODE);
            } else {
                // Missing Play Services only produces a toast. Registration is still attempted
                // afterwards.
                if(!checkPlayServices()){
                    Toast.makeText(getApplicationContext(), "Your device doesn't support Google Play Services!", Toast.LENGTH_LONG).show();
                }
                registerInBackground();
            }
        }
    }

    /**
     * Stores the registration token, its creation time and the app version in
     * {@link IngoPrefs}.
     *
     * @param regId FCM registration id.
     */
    public void storeRegistrationId(String regId) {
        // write registration id
        IngoPrefs.setDeviceToken(regId);
        // This timestamp drives tokenMoreThanAWeekOld(). A zero or missing value is treated as an
        // expired token.
        IngoPrefs.setDeviceTokenCreationTime(new Date().getTime());
        // write version
        try {
            // Check for current version
            int appVersion = getVersionCode();
            IngoPrefs.setAppVersionForGCMRegistration(appVersion);
        } catch (Exception e) {
            // A version lookup failure is only logged. The token and its creation time are still
            // saved, but the stored version is left as it was.
            logger.error("Error writing version number gcm", e);
        }
    }

    /**
     * @return true if last token creation was over a week ago
     */
    private boolean tokenMoreThanAWeekOld() {
        long last = IngoPrefs.getDeviceTokenCreationTime();
        // if no creation time was saved, treat the token as old so it gets refreshed and stored.
        if (last < 1L) {
            return true;
        }

        // The cutoff is now minus 604800000 ms, which is 7 * 24 * 60 * 60 * 1000. A token created
        // eight days ago gives true, one created six days ago gives false.
        long now = new Date().getTime();
        // one week in milliseconds
        return last < (now - 604800000L);
    }

    /**
     * Fetches the Firebase messaging token asynchronously and stores it along
     * with the app version code, then starts the application initialization.
     */
    public void registerInBackground() {
        // If the version lookup fails, 0 is compared against the stored version. A stored version
        // other than 0 then forces a new token fetch.
        int appVersion = 0;
        try {
            // Check for current version
            appVersion = getVersionCode();
        } catch (Exception e) {
            logger.error("Could not get version code", e);
        }

        // if we've already got a token for the same version as saved in prefs and it's less
        // than a week old don't try to register.
        if (IngoPrefs.getGCMRegistration() != null && !IngoPrefs.getGCMRegistration().isEmpty() && !tokenMoreThanAWeekOld() && appVersion == IngoPrefs.getAppVersionForGCMRegistration()) {
            start();
        } else {
            // Success and failure both continue to start(), so initialization never waits on push
            // registration. On failure the device info sent is whatever registration is already in
            // prefs.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(regId -> {
                        logger.debug("regId is: " + regId);
                        storeRegistrationId(regId);
                        // Analytics errors are caught so a reporting failure cannot stop
                        // initialization.
                        try {
                            IngoGoogleAnalyticsHelper googleAnalyticsHelper = (IngoGoogleAnalyticsHelper) InstanceManager.getGoogleAnalyticsHelper();
                            googleAnalyticsHelper.registeredForPush(SplashActivity.this);
                        } catch (Exception e) {
                            logger.error("Error reporting event");
                        }

                        // start() shows the progress bar, so it is posted to the UI thread
                        // whatever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                start();
                            }
                        });
                    }).addOnFailureListener(result -> {
                        logger.error("Error getting Firebase instance id ", result);
                        // A failed token fetch still initializes, using the same UI-thread rule as
                        // the success path.
                        runOnUiThread(SplashActivity.this::start);
                    });
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // The resolution dialog is shown, but false is returned either way, so the
                // caller's flow does not wait for the user.
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                logger.error("Error, you don't support GCM or Play Services");
            }
            return false;
        }

        return true;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(IngoApplication.getApplicationId(), 0);
        return packageInfo.versionCode;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = IngoPrefs.getGCMRegistration();
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }

        // Check if app was updated; the existing regID is not guaranteed to work
        // with the new app version.
        int registeredVersion = IngoPrefs.getAppVersionForGCMRegistration();
        // This sentinel stays in place when the version lookup fails. The stored id then counts as
        // stale unless the stored version happens to equal -1337.
        int currentVersion = -1337;
        try {
            currentVersion = getVersionCode();
        } catch (Exception e) {
            logger.error("Error getting package info", e);
        }

        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Resets the session and starts the application initialization call.
     */
    private void start() {
        // The counter is cleared on every start, including dialog retries, so counts from an
        // earlier attempt cannot reach the threshold.
        tasksCompleted = 0;
        UserSession userSession = InstanceManager.getUserSession();
        if (userSession != null) {
            userSession.reset();
        }

        // Show the loading bar
        this.setProgressVisibility(View.VISIBLE);

        callApplicationInit();
    }

    /**
     * Calls Application/Initialize and stores the returned session and partner data.
     */
    private void callApplicationInit() {
        ApplicationInitializationRequest request = new ApplicationInitializationRequest();
        IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
        request.partnerConnectId = buildConfigs.getPartnerConnectID();
        request.partnerConnectToken = buildConfigs.getPartnerConnectToken();
        request.clientInfo = new ClientInfo();
        request.clientInfo.appVersion = DeviceUtils.getAppVersion(this);
        // In the token-success path, storeRegistrationId runs before start(), so the freshly saved
        // registration is read here.
        request.clientInfo.deviceInfo = new DeviceInfo(IngoPrefs.getGCMRegistration(), "Android", DeviceUtils.getPlatformVersion(this),
                DeviceUtils.getModel());
        request.showProgressMessage = false;

        StringBuilder url = new StringBuilder(InstanceManager.getBuildConfigs().getWebApiURL()).append("Application/Initialize");

        final long time = System.currentTimeMillis();

        logger.debug("Application Init Start " + time);
        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(
                this) {
            @Override
            public void onSuccess(MobileStatusResponse response) {
                // Elapsed time is measured from the timestamp taken just before the request was
                // built.
                logger.debug("Application Init End " + (System.currentTimeMillis() - time) + "ms");
                UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
                ApplicationInitializationResponse successResponse = (ApplicationInitializationResponse) response;
                // The session token and partner data must be stored before moving to login, since
                // the next screen runs on this session.
                session.setSessionID(successResponse.sessionToken);
                session.setPartnerName(successResponse.partner.name);
                session.setPartnerId(successResponse.partner.partnerId);
                session.setApplicationFeatures(successResponse.partner.features);
                InstanceManager.getUserSession().setSponsorBank(successResponse.partner.sponsorBank);
                try {
                    // The sponsor bank or its description may be absent. The catch keeps a missing
                    // footer from aborting the rest of the success handling.
                    footer.setText(successResponse.partner.sponsorBank.description);
                } catch (Exception e) {
                    logger.error("No Footer", e);
                }

                // write application properties to preferences
                if (successResponse.applicationProperties != null) {
                    for (KeyValuePair keyValuePair : successResponse.applicationProperties) {
                        AppPrefs.getInstance().set(keyValuePair.key, keyValuePair.value);
                    }
                }
                showLoginOrFeatureSlideshow();
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                // Hide the loading bar
                SplashActivity.this.setProgressVisibility(View.INVISIBLE);
                // Retry calls start(), which resets the session and the task counter before
                // calling Application/Initialize again.
                ShowAlertDialog.showAlertDialog(SplashActivity.this, SplashActivity.class, null, response.errorMessage, R.string.dialog_attention_retry_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                start();
                            }

                        }, 0, null);
            }

        };
        // The request is sent as a POST to the Web API base URL with Application/Initialize
        // appended.
        executeAsyncTask(callback, new CustomApiCallAsyncTask(callback, request, url.toString(), false, "POST"));
    }

    public void startTaskCompleted() {
        // The local copy holds the value produced by this increment. The check outside the lock
        // then sees exactly one count per caller, and only the call that makes it 2 opens the
        // login screen. Later calls reaching 3 or more do nothing.
        int tasksCompleted;
        synchronized (this) {
            tasksCompleted = ++this.tasksCompleted;
        }
        if (tasksCompleted == 2) {
            showLoginOrFeatureSlideshow();
        }
    }

    @Override
    protected void applyBranding() {
        if (!IngoApplication.getInstance().isIngoApp()) {
            IngoBranding branding = IngoBranding.getInstance();
            // The color is applied first so it remains when no partner image is found.
            int color = ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor());
            root.setBackgroundColor(color);

            try {
                String bkName = branding.getContentBackgroundImage();
                // try to find this image in the drawable dir
                int backgroundResourceId = getResources().getIdentifier(bkName, "drawable", getApplicationContext().getPackageName());
                // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws. The
                // catch then leaves the solid background color set above in place.
                Drawable d = getResources().getDrawable(backgroundResourceId);
                root.setBackgroundDrawable(d);
            } catch (Exception e) {
                logger.warn("Could not find partner background", e);
            }

        }
    }

    /**
     * Opens the login screen and finishes the splash screen.
     */
    private void showLoginOrFeatureSlideshow() {
        putExtrasStartActivityAndFinishSplash(new Intent(this, LoginActivity.class));
    }

    /**
     * Takes an intent as input and adds intent extras to it, then it starts the activity specified by the input intent
     * and finishes the splash activity.
     *
     * @param intent intent that will be started
     */
    private void putExtrasStartActivityAndFinishSplash(Intent intent) {
        // add intent extras to intent
        intent.putExtras(getIntent());
        // Extras from the launching intent are copied onto the target intent first, so deep-link
        // or notification data reaches the next screen.
        startIngoActivity(intent);
        // The splash is finished so back navigation from the next screen does not return here.
        finish();
    }

    /**
     * Used when entering and exiting an AsyncTask that has shown the progress
     * bar to hide the progress bar. Should only be called within the UI thread.
     *
     * @see Activity#runOnUiThread(Runnable)
     */
    private void setProgressVisibility(int visibility) {
        // Visibility changes touch views, so callers must be on the UI thread.
        findStatusProgressBar().setVisibility(visibility);
    }

    /**
     * Used to find the progress bar on the screen. Should only be called within
     * the UI thread.
     *
     * @see Activity#runOnUiThread(Runnable)
     */
    private ProgressBar findStatusProgressBar() {
        return (ProgressBar) this.findViewById(R.id.splash_progressbar);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the extras forwarded to the next screen come from the
        // most recent launch.
        setIntent(intent);
        // A new launch, such as sign-out's return to this screen, runs the checks again.
        hasEnteredSdk = false;
    }

}
