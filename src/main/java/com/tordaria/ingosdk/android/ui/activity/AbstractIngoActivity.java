/*
 * Supplies the shared behaviour of the SDK's activities. It runs REST calls as AsyncTasks on the
 * thread-pool executor and remembers the most recent task and callback, so onPause can cancel that
 * task and dismiss its progress dialog. It also wires the drawer toggle, action bar branding and
 * analytics into the lifecycle. The check-cashing path runs cashACheck, then an optional
 * notification permission request, a campaign rewards fetch, a location permission request, a
 * transaction POST and finally the source capture screen. Session data comes from
 * InstanceManager's UserSession and transaction state from the TransactionManager singleton.
 * Subclasses supply gatherViews and initListView, which setContentView and onResume call, and a
 * RESULT_CLOSE_ALL result unwinds every activity of this type that receives it.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.activity.LegalDocumentsAcceptanceActivity;
import com.zentavo.ingo.android.ui.activity.ManualVerificationDocumentUploadActivity;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.zentavo.ingo.android.ui.activity.SplashActivity;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback;
import com.tordaria.ingosdk.android.constants.KycStatus;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.asynctask.ApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.CustomLocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetRegisteredAccountsAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.model.ApplicationFeature;
import com.tordaria.ingosdk.android.http.json.model.ClientInfo;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.model.DeviceInfo;
import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.http.json.request.AuthenticateCustomerRequest;
import com.tordaria.ingosdk.android.http.json.request.CampaignRewardsIdsRequest;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.request.GetCustomerProfileRequest;
import com.tordaria.ingosdk.android.http.json.request.SignOutRequest;
import com.tordaria.ingosdk.android.http.json.request.TransactionRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ActionItemsResponse;
import com.tordaria.ingosdk.android.http.json.response.AppInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionSummaryResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.CheckFrankingPendingDialog;
import com.tordaria.ingosdk.android.ui.fragment.KycDocumentsInReviewDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.ManualVerificationDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.SuccessDialogFragment;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;


public abstract class AbstractIngoActivity extends AppCompatActivity implements BooleanDialogFragment.BooleanDialogFragmentInterface {

    /**
     * Result code that onActivityResult passes upward: every activity of this type that receives
     * it sets the same result and finishes, so signing out closes the whole chain of activities
     * started for a result.
     */
    public static final int RESULT_CLOSE_ALL = 1337;

    protected static final Logger logger = new Logger(AbstractIngoActivity.class);
    /**
     * Callback of the task most recently started through executeAsyncTask; onPause uses it to
     * dismiss that task's progress dialog. Each new call overwrites the earlier callback.
     */
    private AsyncTaskCallback<?> asyncTaskCallback;
    /**
     * Only the latest task started through executeAsyncTask is held, so onPause can cancel just
     * that one. Tasks started with execute or executeOnExecutor directly, as in getAppInfo and
     * getLegalDocuments, are never stored here.
     */
    private AsyncTask<Object, ?, ?> currentlyExecutingAsyncTask;
    /**
     * Default result set by ConfirmCancelOnClickListener and by
     * ConfirmCancelSessionOnClickListener before they finish the activity.
     */
    public static final int EXIT_RESULT_CODE = 13;
    protected static final int SDK_MODE_STANDARD = 0;
    protected static final int SDK_MODE_INTEGRATED = 1;
    protected static final int SDK_MODE_COBRANDED = 2;
    protected static boolean branchHasInstance;
    /**
     * Request code for the add-account screen; an OK result for it makes onActivityResult reload
     * the registered accounts.
     */
    public static final int ADD_ACCCOUNT_REQUEST_CODE = 999;
    /**
     * Request codes handed to startActivityForResult and to dialog fragments; they must stay
     * distinct from one another and from GENERIC_REQUEST_CODE so that a result can be matched to
     * its request.
     */
    protected static final int REQUEST_CAMERA_ACTIVITY = 11213;
    protected static final int REQUEST_VERIFY_EMAIL_ACTIVITY = 11214;
    protected static final int REQUEST_FINGERPRINT_VERIFICATION_DIALOG = 11215;
    protected static final int KYC_QUESTIONS_REQUEST = 11216;
    protected static final int MANUAL_VERIFICATION_RESULT = 11217;
    protected static final int REQUEST_UPON_CHECK_APPROVAL_DIALOG = 1117;
    /**
     * Not set anywhere in this class; hideLeaveTransactionDialog treats it as one of two signs
     * that the dialog is showing.
     */
    protected boolean isLeaveTransactionDialogShowing;
    protected static final int REQUEST_SUCCESS_DIALOG = 1114;
    public static final int REQUEST_NOT_NOW_DIALOG = 1121;
    protected static final int REQUEST_ACCOUNT_ALREADY_SELECTED_DIALOG = 1122;

    public Runnable apiCallRunnable;
    public static final String DIALOG_SSN_REASONS = "DIALOG_SSN_REASONS";
    protected static final int REQUEST_REGISTRATION = 1123;
    public String advertisingId;
    protected static final int LEGAL_DOCUMENT_REQUEST = 310;
    /**
     * API level numbers, equal to the platform's Build.VERSION_CODES values for those releases.
     */
    public static final int GINGERBREAD = 9;
    public static final int FROYO = 8;
    public static final int HONEYCOMB = 11;
    public static final int ICE_CREAM_SANDWICH = 14;
    /**
     * Set in onCreate to the concrete class of the most recently created activity; being static,
     * it is shared by all instances.
     */
    public static Class<? extends AbstractIngoActivity> lastActivityClass;
    protected static final int REQUEST_MANUAL_VERIFICATION_DIALOG = 1118;
    protected static final int REQUEST_DECLINED_DIALOG = 1115;
    protected static final int REQUEST_FRANKING_DIALOG = 1112;
    protected static final int REQUEST_KYC_IN_REVIEW_DIALOG = 1113;
    protected static final int REQUEST_LEAVE_TRANSACTION = 1120;
    protected static final int REQUEST_CANCEL_DIALOG = 1119;
    protected static final int REQUEST_PROMISE_DIALOG = 1116;
    /**
     * Request code for activities started without a specific result handler, such as through
     * startIngoActivity, source capture, history and the share chooser.
     */
    public static final int GENERIC_REQUEST_CODE = 32;
    /**
     * Static, mutable ids given to the placeholder accounts built by createFakeMoneygramAccount
     * and createFakeAmazonAccount; both start empty and are shared by all activities.
     */
    public static String MONEYGRAM_ACCOUNT_ID = "";
    public static String AMAZON_ACCOUNT_ID = "";
    /**
     * Fragment tag used by every dialog this class shows; the show methods that first remove an
     * earlier fragment under this tag keep only one such dialog attached.
     */
    public static final String DIALOG = "dialog";


    /**
     * Drawer fields are assigned by subclasses. drawerToggle stays null until initDrawer runs, and
     * each lifecycle hook that touches it checks for null first.
     */
    protected DrawerLayout drawerLayout;
    protected ListView navigationListView;
    protected NavigationAdapter navigationDrawerAdapter;
    protected ActionBarDrawerToggle drawerToggle;
    protected boolean hasBrandingBeenApplied = false;


    /**
     * Package-private and not assigned in this class; hideLeaveTransactionDialog tolerates null.
     */
    BooleanDialogFragment leaveTransactionDialog;

    /**
     * Called from setContentView right after the layout is inflated, so subclasses find their
     * views before branding is applied.
     */
    protected abstract void gatherViews();

    /**
     * Called from every onResume.
     */
    protected abstract void initListView();


    /**
     * Handles the yes/no result of a BooleanDialogFragment. Only
     * REQUEST_MANUAL_VERIFICATION_DIALOG is acted on here; other request codes have no effect
     * unless a subclass overrides this method.
     */
    @Override
    public void onDismiss(int requestCode, boolean accepted) {
        if (requestCode == REQUEST_MANUAL_VERIFICATION_DIALOG) {
            if (accepted) {
                // Accepting asks for the camera permission through Dexter. When the grant callback
                // runs, the document upload screen opens and this activity finishes; the second
                // callback returns null and does nothing.
                Dexter.withContext(this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new ConfigurablePermissionListener(
                                response -> {
                                    launchManualVerification(true);
                                    return null;
                                },
                                this,
                                getString(R.string.dialog_title_permission_denied_camera),
                                getString(R.string.dialog_message_camera_denied),
                                getString(R.string.dialog_attention_dismiss_action),
                                () -> null,
                                true,
                                true
                        ))
                        .check();
            } else {
                // Declining the manual verification prompt cancels this screen, so the caller
                // receives RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

    }

    /**
     * Dismisses the leave-transaction dialog if it exists and either the flag or the fragment's
     * own isVisible reports it as showing; a null dialog is a no-op.
     */
    protected void hideLeaveTransactionDialog() {
        if (leaveTransactionDialog != null && (isLeaveTransactionDialogShowing || leaveTransactionDialog.isVisible())) {
            leaveTransactionDialog.dismiss();
        }

    }

    protected void showSuccessDialog(TransactionResponse fxData) {
        // The leave-transaction dialog is closed first so the success dialog does not open on top
        // of it.
        hideLeaveTransactionDialog();

        // Any fragment already under the DIALOG tag is removed in the same transaction, and the
        // transaction is put on the back stack. One dialog therefore replaces another, and back
        // pops the new one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        long amtDis = TransactionManager.getInstance().getLoadAmount(AbstractIngoActivity.this);
        Double amtDouble = Double.valueOf(String.valueOf(amtDis / 100));

        // The fragment receives the success request code, the whole response and its depositType.
        SuccessDialogFragment df = SuccessDialogFragment.newInstance(REQUEST_SUCCESS_DIALOG, fxData, fxData.depositType);
        // show commits the fragment transaction, which the fragment framework rejects with an
        // exception once the activity has saved its state; the catch prints the trace instead of
        // crashing.
        try {
            df.show(ft, DIALOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the customer's legal document summary as a GET to the web API base plus
     * /Customers/{customerId}/LegalDocumentSummary, parsed as CustomerLegalDocumentsResponse.
     */
    protected void getLegalDocuments(BaseApiCallAsyncTaskCallback callback) {
        final StringBuilder url = new StringBuilder();
        url.append(InstanceManager.getBuildConfigs().getWebApiURL()).append("/Customers/");

        UserSession us = InstanceManager.getUserSession();
        CustomerWebApi customer = us.getCustomerWebApi();
        // With no CustomerWebApi in the session no request is made and the callback is never
        // called. The task goes straight to the thread pool, bypassing executeAsyncTask, so
        // onPause does not cancel it.
        if (customer != null) {
            url.append(customer.customerId).append("/LegalDocumentSummary");
            new CustomApiCallAsyncTask(callback, new GenericRestRequest(CustomerLegalDocumentsResponse.class), url.toString(), true, false, "GET").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The acceptance screen is started for a result under LEGAL_DOCUMENT_REQUEST; this class does
     * not act on that code itself.
     */
    public void showUnacceptedLegalDocuments() {
        Intent launchLeagalDocumentsAcceptanceActivity = new Intent(this, LegalDocumentsAcceptanceActivity.class);
        startActivityForResult(launchLeagalDocumentsAcceptanceActivity, LEGAL_DOCUMENT_REQUEST);
    }

    /**
     * Shows the cash pick-up terms text configured on the MoneyGramGiftCode application feature,
     * with ${state} replaced by the given state.
     */
    public void showMoneyGramInfoDialog(String state) {
        String message = "";
        // The loop does not stop at a match, so if the feature list held the name twice, the later
        // entry's text would be used. A feature list without that name leaves message empty.
        for (ApplicationFeature af : InstanceManager.getUserSession().getApplicationFeatures()) {

            if ("MoneyGramGiftCode".equals(af.name)) {
                message = af.featureConfigurations.moneyGramMobileInfoDialog;
            }
        }

        // An empty configured message shows nothing. For example, the text "Pick-up in ${state}"
        // with state "TX" becomes "Pick-up in TX"; String.replace substitutes every occurrence.
        if (message.length() > 0) {
            message = message.replace("${state}", state);
            ShowAlertDialog.showAlertDialog(AbstractIngoActivity.this, getClass(), "Cash Pick-Up Terms",
                    message, R.string.dialog_ok_action, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }, -1, null);

        }
    }


    /**
     * Fetches app info as AppInfoResponse with a GET to the mobile services base URL followed
     * directly by customers/{id}/appinfo. The id comes from getCustomer rather than
     * getCustomerWebApi.
     */
    public void getAppInfo(BaseApiCallAsyncTaskCallback callback) {
        String baseUri = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
        String endPoint = "customers/" + InstanceManager.getUserSession().getCustomer().customerId + "/appinfo";
        GenericRestRequest request = new GenericRestRequest(AppInfoResponse.class);
        CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, request, baseUri + endPoint, "GET");

        // execute is called directly instead of through executeAsyncTask, so this task is not
        // recorded for cancellation in onPause and runs on AsyncTask's default serial executor.
        task.execute();
    }


    /**
     * Builds an Account object locally, not from the server, to list the gift-code option beside
     * registered accounts; returns null when there is no session or no feature list.
     */
    public Account createFakeMoneygramAccount(boolean isSelected) {

        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getApplicationFeatures() != null) {

            Account account = new Account();
            account.accountType = 0;
            account.accountId = MONEYGRAM_ACCOUNT_ID;
            account.accountNumber = "";
            // Disclaimer, minimum and maximum come from the feature's configuration; an empty
            // configured disclaimer falls back to the moneygram_disclaimer string resource.
            ApplicationFeature application = getApplicationFeature("MoneyGramGiftCode");
            if (!TextUtils.isEmpty(application.featureConfigurations.moneyGramGiftCodeDisclaimer)) {
                account.disclaimerText = application.featureConfigurations.moneyGramGiftCodeDisclaimer;
            } else {
                account.disclaimerText = getString(R.string.moneygram_disclaimer);
            }
            // Fee, issuer and type are fixed values set here, not read from the feature.
            account.fundingFee = 500;
            // isSelected only marks the nickname: true yields "MoneyGram*" and false yields
            // "MoneyGram".
            account.accountNickname = "MoneyGram" + (isSelected ? "*" : "");
            account.accountIssuer = 7;
            account.supportsBillPay = false;
            account.minLoadableAmount = application.featureConfigurations.moneyGramGiftCodeMin;
            account.maxLoadableAmount = application.featureConfigurations.moneyGramGiftCodeMax;
            return account;
        }
        return null;
    }

    /**
     * Returns the first feature in the session's list whose name equals the argument exactly. It
     * returns null when there is no session, no feature list or no match; name must not be null.
     */
    public ApplicationFeature getApplicationFeature(String name) {
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getApplicationFeatures() != null) {
            for (ApplicationFeature af : InstanceManager.getUserSession().getApplicationFeatures()) {

                if (name.equals(af.name)) {
                    return af;
                }
            }
        }
        return null;
    }


    /**
     * Works like createFakeMoneygramAccount for the AmazonGiftCode feature, but it also returns
     * null when that feature is absent, and it sets no funding fee.
     */
    public Account createFakeAmazonAccount(boolean isSelected) {

        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getApplicationFeatures() != null) {
            ApplicationFeature application = getApplicationFeature("AmazonGiftCode");
            if(application != null) {
                Account account = new Account();
                account.accountType = 0;
                account.accountId = AMAZON_ACCOUNT_ID;
                account.accountNumber = "";

                if (!TextUtils.isEmpty(application.featureConfigurations.amazonGiftCardDisclaimer)) {
                    account.disclaimerText = application.featureConfigurations.amazonGiftCardDisclaimer;
                } else {
                    account.disclaimerText = getString(R.string.amazon_disclaimer);
                }

                // With isSelected true the nickname ends in an asterisk.
                account.accountNickname = "Amazon.com Gift Card" + (isSelected ? "*" : "");
                account.accountIssuer = 6;
                account.supportsBillPay = false;
                account.minLoadableAmount = application.featureConfigurations.amazonGiftCodeMin;
                account.maxLoadableAmount = application.featureConfigurations.amazonGiftCodeMax;
                return account;
            }
        }
        return null;
    }

    public boolean isMoneyGramEnabled() {
        return isApplicationFeatureEnabled("MoneyGramGiftCode");
    }

    /**
     * True only when a session with a feature list exists and the named feature is present with
     * isEnabled set; a missing feature counts as disabled.
     */
    public boolean isApplicationFeatureEnabled(String name) {
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getApplicationFeatures() != null) {
            ApplicationFeature application = getApplicationFeature(name);
            return application != null && application.isEnabled;
        }
        return false;
    }

    public boolean isAmazonGifCodeEnabled() {
       return isApplicationFeatureEnabled("AmazonGiftCode");
    }


    /**
     * Includes the placeholder accounts for enabled gift-code features.
     */
    public List<Account> safeCreateAccountsList() {
        return safeCreateAccountsList(true);
    }


    /**
     * Without a session or a registered accounts response it returns a new empty list.
     */
    public List<Account> safeCreateAccountsList(boolean includeFakeAccounts) {
        List<Account> accounts;
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getRegisteredAccountsResponse() != null) {
            accounts = InstanceManager.getUserSession().getRegisteredAccountsResponse().accounts;
            // Each registered account is replaced by its getClone result in a new LinkedList, so
            // appending the placeholders below never adds to the session's own accounts list.
            List<Account> clones = new LinkedList<>();
            for (Account a : accounts) {
                clones.add(a.getClone());
            }
            accounts = clones;
            // Placeholders go after the registered accounts, gift card first. Example: two
            // registered accounts with both features enabled give four entries; with
            // includeFakeAccounts false they give two.
            if (includeFakeAccounts) {
                if (isAmazonGifCodeEnabled()) {
                    accounts.add(createFakeAmazonAccount(false));
                }
                if (isMoneyGramEnabled()) {
                    accounts.add(createFakeMoneygramAccount(false));
                }
            }

        } else {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * Opens the URL with ACTION_VIEW through a chooser titled "Share Via", so the user picks the
     * handling app.
     */
    public void launchViewUrl(String url) {
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(Intent.createChooser(i, "Share Via"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // syncState runs after the activity's state is restored so the toggle icon matches whether
        // the drawer is open; it is skipped when initDrawer was never called.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwarding the new configuration lets the toggle update for the changed layout.
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    /**
     * Subclasses rebuild their list every time the activity resumes.
     */
    protected void onResume() {
        super.onResume();
        initListView();
    }

    /**
     * Needs drawerLayout to be set before it is called. The toggle becomes the drawer's listener
     * and is then used by onPostCreate, onConfigurationChanged and onOptionsItemSelected.
     */
    protected void initDrawer() {

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {

            // Both overrides only call through to the base toggle.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);


            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        // Attaching the toggle as listener lets drawer open and close events update its icon.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Fetches one transaction as TransactionResponse. The endpoint
     * customers/{customerId}/transactions/{transactionId} is appended directly to the web API
     * base, and showProgress is stored on the request.
     */
    public void getTransaction(String transactionId, BaseApiCallAsyncTaskCallback callback, boolean showProgress) {
        String url = InstanceManager.getBuildConfigs().getWebApiURL();
        String customerId = InstanceManager.getUserSession().getCustomer().customerId;
        String endPoint = String.format("customers/%s/transactions/%s", customerId, transactionId);
        GenericRestRequest request = new GenericRestRequest(TransactionResponse.class);
        request.showProgressMessage = showProgress;
        CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, request, url + endPoint, true, "GET");
        executeAsyncTask(callback, task);
    }

    /**
     * Starts the registered accounts call without any session check; getAccounts is the checked
     * variant.
     */
    public void getRegisteredAccounts(BaseApiCallAsyncTaskCallback callback) {
        GetRegisteredAccountsAsyncTask getRegisteredAccountsCall = new GetRegisteredAccountsAsyncTask(callback);
        executeAsyncTask(callback, getRegisteredAccountsCall);
    }

    /**
     * GETs /Customers/{customerId} from the web API as a customer profile. Without a session or
     * CustomerWebApi the call is skipped and the callback is never invoked.
     */
    public void getCustomerProfile(BaseApiCallAsyncTaskCallback callback, boolean showProgressMessage) {

        if (InstanceManager.getUserSession() != null &&  InstanceManager.getUserSession().getCustomerWebApi()  != null) {

            GetCustomerProfileRequest request = new GetCustomerProfileRequest();
            StringBuilder baseUri = new StringBuilder(InstanceManager.getBuildConfigs().getWebApiURL());
            baseUri.append("/Customers/").append(InstanceManager.getUserSession().getCustomerWebApi().customerId);
            CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, request, baseUri.toString(), showProgressMessage, "GET");
            executeAsyncTask(callback, task);
        }
    }

    /**
     * Loads the customer's action items from customers/{id}/actionitems/v2 and stores them in the
     * session before running callback.
     */
    public void getActionItems(Runnable callback, boolean showProgress) {
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomerWebApi()  != null) {
            String url = InstanceManager.getBuildConfigs().getWebApiURL();
            String customerId = InstanceManager.getUserSession().getCustomerWebApi().customerId;
            String endPoint = "customers/" + customerId + "/actionitems/v2";

            GenericRestRequest request = new GenericRestRequest(ActionItemsResponse.class);
            // The Runnable runs only from onSuccess, so on failure it is not called and the base
            // callback's failure handling applies. callback must not be null when the call
            // succeeds.
            BaseApiCallAsyncTaskCallback actionItemsCallback = new BaseApiCallAsyncTaskCallback(this) {

                @Override
                protected void onSuccess(MobileStatusResponse response) {
                    ActionItemsResponse data = (ActionItemsResponse) response;
                    // The session is re-read at response time; if it is gone, the response is
                    // dropped, but callback still runs.
                    if (InstanceManager.getUserSession() != null) {
                        InstanceManager.getUserSession().setActionItemsResponse(data);
                    }
                    callback.run();
                }
            };
            CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(actionItemsCallback, request, url + endPoint, showProgress, "GET");
            request.showProgressMessage = showProgress;
            executeAsyncTask(actionItemsCallback, task);
        }
    }

    /**
     * Loads registered accounts only when the session exists, is valid and has a CustomerWebApi;
     * otherwise it logs an error and the callback is never called.
     */
    public void getAccounts(BaseApiCallAsyncTaskCallback callback) {

        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().isSessionValid() && InstanceManager.getUserSession().getCustomerWebApi() != null) {
            GetRegisteredAccountsAsyncTask getAccountsTask = new GetRegisteredAccountsAsyncTask(callback);
            executeAsyncTask(callback, getAccountsTask);
        } else {
            logger.error("No Session or Customer to Fetch Accounts for.");
        }
    }


    /**
     * Last step before the transaction exists. Leftover check and ID images are deleted, then fine
     * location permission is requested, and on grant a POST to /customers/{id}/transactions
     * creates the transaction.
     */
    private void checkLocationPermissionAndCreateTransaction(boolean zipExtracted, String imagePath, String[] rewardIds, Class targetView) {
            deleteImageFiles();
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new ConfigurablePermissionListener(
                            response -> {
                                // On success the new transaction response moves on to source
                                // capture; onLocationErrorRetry restarts the whole check flow
                                // through cashACheck.
                                LocationRequiredApiCallAsyncTaskCallback callCreateTransactionCallback = new LocationRequiredApiCallAsyncTaskCallback(AbstractIngoActivity.this) {
                                    @Override
                                    public void onSuccess(MobileStatusResponse data) {
                                        launchSourceCaptureAfterAllPermissionsRequested((TransactionResponse) data, rewardIds, zipExtracted, imagePath);
                                    }

                                    @Override
                                    protected void onLocationErrorRetry() {
                                        cashACheck(targetView);
                                    }
                                };
                                // The customer id is read when permission is granted, not when
                                // this method is called.
                                String endPoint = "/customers/" + InstanceManager.getUserSession().getCustomerWebApi().customerId + "/transactions";
                                String url = InstanceManager.getBuildConfigs().getWebApiURL() + endPoint;
                                CustomLocationRequiredApiCallAsyncTask task = new CustomLocationRequiredApiCallAsyncTask(
                                        callCreateTransactionCallback, new TransactionRequest(TransactionResponse.class),
                                        url, true,
                                        true, "POST");
                                executeAsyncTask(callCreateTransactionCallback, task);
                            return null;
                        },
                        this,
                        getString(R.string.dialog_title_permission_denied_location),
                        getString(R.string.dialog_message_location_permission_denied),
                        getString(R.string.dialog_attention_dismiss_action),
                        () -> null,
                        true,
                        true
                ))
                .check();
    }

    /**
     * On API 33 and above the notification permission is requested before the transaction flow;
     * below that there is no runtime request and the flow continues at once.
     */
    private void checkNotificationPermissionGrantedBeforeCreatingTransaction(String[] rewardIds, Class targetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.POST_NOTIFICATIONS).withListener(new ConfigurablePermissionListener(
                            response -> {
                                callCreateTransaction(rewardIds, targetView);
                            return null;
                        },
                        this,
                        getString(R.string.dialog_title_permission_denied_notification),
                        getString(R.string.dialog_message_notification_permission_denied),
                        getString(R.string.continue_button),
                        () -> {
                            callCreateTransaction(rewardIds, targetView);
                            return null;
                        },
                        true,
                        false
                ))
                    .check();
        } else {
            callCreateTransaction(rewardIds, targetView);
        }
    }

    /**
     * Starts a new transaction context. TransactionManager is reset before the id, first attempt
     * id and reward ids are stored, so nothing from an earlier transaction remains.
     */
    private void launchSourceCaptureAfterAllPermissionsRequested(TransactionResponse transactionResponse, String[] rewardIds, boolean zipExtracted, String imagePath) {
        TransactionManager.reset();
        TransactionManager.getInstance().setTransactionId(transactionResponse.transactionId);// holds the transaction id
        TransactionManager.getInstance().getAttemptIds().add(transactionResponse.transactionAttemptId);// holds thre transaction attempt id
        TransactionManager.getInstance().setRewardIds(rewardIds);


        // The extras carry whether a zip was extracted and the params folder path; the check flow
        // passes false and null.
        Intent sourceCaptureIntent = new Intent(this, SourceCaptureActivity.class);
        sourceCaptureIntent.putExtra("com.zentavo.ingo.android.extra.zipExtracted", zipExtracted);
        sourceCaptureIntent.putExtra("com.zentavo.ingo.android.extra.paramsFolder", imagePath);
        startActivityForResult(sourceCaptureIntent, GENERIC_REQUEST_CODE);

        // Every activity except NavigationActivity finishes here, so the capture screen replaces
        // it; a NavigationActivity stays in the back stack.
        if (!(this instanceof NavigationActivity)) {
            finish();
        }
    }

    /**
     * Sends the sign-out request through executeApiCallAsyncTask with both flags true.
     */
    public void signOut() {
        SignOutRequest request = new SignOutRequest();
        BaseApiCallAsyncTaskCallback callSignOutCallback = new BaseApiCallAsyncTaskCallback(this) {

            @Override
            protected void onSuccess(MobileStatusResponse data) {
                // On success the session is reset and the splash screen starts with
                // FLAG_ACTIVITY_CLEAR_TOP. RESULT_CLOSE_ALL then makes every calling activity of
                // this type finish in turn via onActivityResult. Nothing here runs on failure.
                UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
                userSession.reset();
                Intent intent = new Intent(AbstractIngoActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AbstractIngoActivity.this.startActivity(intent);
                AbstractIngoActivity.this.setResult(RESULT_CLOSE_ALL);
                AbstractIngoActivity.this.finish();
            }
        };
        executeApiCallAsyncTask(callSignOutCallback, request);
    }


    /**
     * Starts the check flow with no reward ids.
     */
    public void cashACheck(Class targetView) {
        cashACheck(null, targetView);
    }

    /**
     * Decides whether a check transaction may be created. It stops at the first blocking
     * condition: an invalid session (isSessionValid shows its own dialog), KYC needing or awaiting
     * manual verification, KYC that cannot be verified, or transactions needing franking. It then
     * checks the account list before moving on.
     */
    public void cashACheck(String[] rewardIds, Class targetView) {
        if (isSessionValid()) {
            UserSession userSession = InstanceManager.getUserSession();
            CustomerWebApi customerWebApi = userSession.getCustomerWebApi();
            // -1 marks a session with no CustomerWebApi. No KycStatus branch matches it, and later
            // it also blocks the final step.
            int kycStatus = -1;
            if (customerWebApi != null) {
                kycStatus = customerWebApi.kycStatus;
            }
            // Required manual verification stops here with the prompt; accepting it in onDismiss
            // leads to the camera permission and document upload.
            if (kycStatus == KycStatus.MANUAL_VERIFICATION_REQUIRED) {
                showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header);
                return;
            } else if (kycStatus == KycStatus.MANUAL_VERIFICATION_SUBMITTED) {
                // Submitted documents may have been reviewed since the session was loaded, so the
                // profile is refreshed and the updated status decides. Still submitted, cannot be
                // verified, or required again each show a dialog; any other status continues with
                // the transaction.
                getCustomerProfile(new BaseApiCallAsyncTaskCallback(AbstractIngoActivity.this) {

                    @Override
                    protected void onSuccess(MobileStatusResponse data) {
                        CustomerResponse response = (CustomerResponse) data;
                        userSession.setCustomer(response.customer);
                        // This reads the CustomerWebApi from the session after the refresh, so the
                        // status set just above is the one checked.
                        int kycStatus = userSession.getCustomerWebApi().kycStatus;
                        if (kycStatus == KycStatus.MANUAL_VERIFICATION_SUBMITTED) {
                            showKycDocumentsInReviewDialog();
                        } else if (kycStatus == KycStatus.CANNOT_BE_VERIFIED) {
                            showKycCannotBeVerifiedDialog();
                        } else if (kycStatus == KycStatus.MANUAL_VERIFICATION_REQUIRED) {
                            showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header);
                        } else {
                            checkNotificationPermissionGrantedBeforeCreatingTransaction(rewardIds, targetView);
                        }
                    }
                }, true);
                return;
            } else if (kycStatus == KycStatus.CANNOT_BE_VERIFIED) {
                showKycCannotBeVerifiedDialog();
                return;
            } else if (customerWebApi != null && customerWebApi.hasTransactionsThatRequireFranking) {
                showFrankingPendingDialog();
                return;
            }

            // The full list counts placeholder accounts, so an empty list means no registered
            // accounts and no enabled gift-code feature, which shows the no-accounts dialog.
            List<Account> accounts = safeCreateAccountsList();
            if (accounts != null && accounts.size() < 1) {
                showNoAccountsDialog();
                return;
            } else {// gotta check accounts list and either create transaction or show add account dialog
                // Example: no registered accounts but one gift-code feature enabled gives a full
                // list of size one and an empty real list. The user is then offered to link an
                // account or to continue with the gift-code option.
                List<Account> nonFakeAccounts = safeCreateAccountsList(false);
                if (nonFakeAccounts == null || nonFakeAccounts.size() == 0) {
                    // The positive button opens add-account for a result; the second button
                    // continues with the transaction anyway.
                    ShowAlertDialog.showAlertDialog(this, targetView, null, getString(R.string.would_you_like_to_link_account),
                            R.string.link_account, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchAddAccountForResult();
                                }

                            }, R.string.registration_incomplete_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkNotificationPermissionGrantedBeforeCreatingTransaction(rewardIds, targetView);

                                }
                            });
                    return;
                } else if (kycStatus != -1) {
                    checkNotificationPermissionGrantedBeforeCreatingTransaction(rewardIds, targetView);
                    return;
                }
            }
        }
    }


    /**
     * Returns the ingo_kyc_selfie folder under the app's private files directory; the File is only
     * a path and the folder may not exist.
     */
    protected File getSelfieDirectory() {
        return new File(this.getFilesDir().getPath() + File.separator + "ingo_kyc_selfie");
    }

    /**
     * mkdir creates only the last level, which is enough here because the files directory exists;
     * a failure is logged, not thrown.
     */
    protected void createDirectory(File selfieDir) {
        if (!selfieDir.exists()) {
            boolean success = selfieDir.mkdir();
            if (!success) {
                logger.error("Could not create selfie directory");
            }
        } else {
            logger.debug("Selfie directory already exits");
        }
    }

    /**
     * Deletes the files directly inside the folder and then the folder itself. File.delete fails
     * on a non-empty directory, so a nested folder is logged as a failed delete, and the folder
     * itself then also fails to delete.
     */
    protected void deleteDirectory(File selfieDir) {
        if (selfieDir.exists()) {
            logger.debug("Selfie directory exits, attempting to delete images");
            File[] list = selfieDir.listFiles();
            for (int x = 0; x < list.length; x++) {
                boolean deleteSuccess = list[x].delete();
                if (deleteSuccess) {
                    logger.debug("Deleted " + list[x].getPath());
                } else {
                    logger.error("Failed delete  " + list[x].getPath());
                }
            }
            boolean delteDirectorySuccess = selfieDir.delete();
            if (!delteDirectorySuccess) {
                logger.error("Failed to delete selfie directory " + selfieDir.getPath());
            }
        }
    }

    /**
     * Non-cancelable, so back presses and outside taps do not close it. Unlike the other dialog
     * helpers, it does not remove an earlier fragment under the DIALOG tag.
     */
    public void showFrankingPendingDialog() {
        CheckFrankingPendingDialog checkFrankingPendingDialog = new CheckFrankingPendingDialog();
        checkFrankingPendingDialog.setCancelable(false);
        checkFrankingPendingDialog.show(getSupportFragmentManager(), DIALOG);
    }

    /**
     * Single-button alert with no click listener.
     */
    protected void showNoAccountsDialog() {
        ShowAlertDialog.showAlertDialog(this, getClass(), null, getApplicationContext().getString(R.string.must_add_account),
                R.string.dialog_attention_dismiss_action, null, 0, null);
    }

    /**
     * An OK result for this request makes onActivityResult reload the registered accounts into the
     * session.
     */
    protected void launchAddAccountForResult() {
        Intent launchAddAccount = new Intent(this, AddAccountActivity.class);
        startActivityForResult(launchAddAccount, ADD_ACCCOUNT_REQUEST_CODE);
    }

    protected void showKycCannotBeVerifiedDialog() {
        ShowAlertDialog.showAlertDialog(this, getClass(), null, getApplicationContext().getString(R.string.load_a_check_CANNOT_BE_VERIFIED),
                R.string.dialog_attention_dismiss_action, null, 0, null);
    }

    /**
     * Starts the navigation screen and finishes right away, so this activity leaves the back stack
     * and will not receive that screen's result.
     */
    public void startNavigationActivityAndFinish() {
        Intent i = new Intent(this, NavigationActivity.class);
        startActivityForResult(i, GENERIC_REQUEST_CODE);
        finish();
    }

    /**
     * Same replace-and-back-stack pattern as showSuccessDialog, using
     * REQUEST_KYC_IN_REVIEW_DIALOG.
     */
    public void showKycDocumentsInReviewDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        KycDocumentsInReviewDialogFragment df = KycDocumentsInReviewDialogFragment.newInstance(REQUEST_KYC_IN_REVIEW_DIALOG);
        df.show(ft, DIALOG);
    }

    /**
     * Loads the customer's campaign rewards with campaignRewardState=0 and stores the response in
     * the session. It then continues to the location step with no zip and no image path. The
     * customer id is URL-encoded because it goes into the path.
     */
    private void callCreateTransaction(String[] rewardIds, Class target) {
        String url = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
        String encodedCustomerId = URLEncoder.encode(InstanceManager.getUserSession().getCustomer().customerId);
        GenericRestRequest request = new GenericRestRequest(CampaignRewardsResponse.class);
        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(AbstractIngoActivity.this) {
            @Override
            protected void onSuccess(MobileStatusResponse data) {
                CampaignRewardsResponse rewardsResponse = (CampaignRewardsResponse) data;
                InstanceManager.getUserSession().setRewardsResponse(rewardsResponse);
                checkLocationPermissionAndCreateTransaction(false,
                        null, rewardIds, target);
            }
        };
        // As in getAppInfo, the path is appended to the mobile services base directly; the
        // progress message is shown.
        CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, request, url + "Customers/" + encodedCustomerId + "/CampaignRewards?campaignRewardState=0", "GET");
        request.showProgressMessage = true;
        executeAsyncTask(callback, task);
    }

    @Override
    public void onStart() {
        // Analytics failures are logged and swallowed so they never break the activity lifecycle.
        super.onStart();
        try {
            InstanceManager.getInstance().retrieveInstance(GoogleAnalyticsHelper.class).trackActivityStart(this);
        } catch (Exception e) {
            logger.error("Unable to track activity start: ", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the drawer icon opens the drawer; otherwise
        // the home button behaves like back.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs the customer in only when the session is valid. It POSTs email, password and client
     * info (app version, registration id, platform, SDK level and model) to
     * /Customers/Authenticate through the location-required task. With an invalid session,
     * isSessionValid shows its dialog and nothing is sent.
     */
    public void authenticateCustomer(String baseUserName, String basePassword,
                                     LocationRequiredApiCallAsyncTaskCallback authenticateCustomerCallback) {
        if (isSessionValid()) {
            AuthenticateCustomerRequest request = new AuthenticateCustomerRequest();
            request.emailAddress = baseUserName;
            request.password = basePassword;
            request.clientInfo = new ClientInfo();
            request.clientInfo.appVersion = DeviceUtils.getAppVersion(this);
            request.clientInfo.deviceInfo = new DeviceInfo(IngoPrefs.getGCMRegistration(),
                    "Android", String.valueOf(Build.VERSION.SDK_INT), DeviceUtils.getModel());
            StringBuilder endPoint = new StringBuilder(InstanceManager.getBuildConfigs().getWebApiURL());
            endPoint.append("/Customers/").append("Authenticate");
            CustomLocationRequiredApiCallAsyncTask task = new CustomLocationRequiredApiCallAsyncTask(authenticateCustomerCallback, request,
                    endPoint.toString(), true, true, "POST");
            executeAsyncTask(authenticateCustomerCallback, task);
        }
    }


    /**
     * Opens the document upload screen without waiting for a result and optionally finishes this
     * one; onDismiss passes true.
     */
    protected void launchManualVerification(boolean finishActivity) {
        Intent launchManualVerification = new Intent(this, ManualVerificationDocumentUploadActivity.class);
        startActivity(launchManualVerification);
        if (finishActivity) {
            finish();
        }
    }

    /**
     * Shows the manual verification prompt with the given sub-header. Its request code,
     * REQUEST_MANUAL_VERIFICATION_DIALOG, is the one onDismiss acts on, leading either to the
     * camera permission or to cancelling this screen.
     */
    public void showManualVerificationRequiredDialog(int subHeaderText) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ManualVerificationDialogFragment df = ManualVerificationDialogFragment.newInstance(REQUEST_MANUAL_VERIFICATION_DIALOG, subHeaderText);
        df.show(ft, DIALOG);
    }


    /**
     * Called from onCreate. It shows the action bar with the home-as-up button enabled, which
     * onOptionsItemSelected maps to back, and does nothing for themes without an action bar.
     */
    private void initializeActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Loads up to 40 transaction summaries. It opens the detail screen for the first one whose
     * check franking is pending or reset, or the history screen when none is.
     */
    public void goToIncompleteTransactionOrHistory(Runnable onCompleteAction) {
        if (InstanceManager.getBuildConfigs() != null && InstanceManager.getUserSession().getCustomerWebApi() != null) {
            String url = InstanceManager.getBuildConfigs().getWebApiURL();
            String customerId = InstanceManager.getUserSession().getCustomerWebApi().customerId;
            BaseApiCallAsyncTaskCallback summaryCallback = new BaseApiCallAsyncTaskCallback(this) {

                @Override
                protected void onSuccess(MobileStatusResponse data) {
                    TransactionSummaryResponse summaryResponse = (TransactionSummaryResponse) data;
                    // first transaction with status 12 or 14, if any
                    TransactionSummary incomplete = null;
                    for (TransactionSummary summary : summaryResponse.transactionSummaries) {
                        if (summary.transactionStatus == TransactionStatus.CHECK_FRANKING_PENDING || summary.transactionStatus == TransactionStatus.CHECK_FRANKING_RESET) {
                            incomplete = summary;
                            break;
                        }
                    }
                    // The matching summary is fetched in full so TransactionManager holds its id
                    // and response before the detail screen opens with that response and the
                    // source fee.
                    if (incomplete != null) {
                        getTransaction(incomplete.transactionId, new BaseApiCallAsyncTaskCallback(AbstractIngoActivity.this) {

                            @Override
                            protected void onSuccess(MobileStatusResponse data) {
                                TransactionResponse transactionResponse = (TransactionResponse) data;
                                TransactionManager.getInstance().setTransactionId(transactionResponse.transactionId);
                                TransactionManager.getInstance().setLastTransactionResponse(transactionResponse);
                                Intent detailIntent = new Intent(AbstractIngoActivity.this, HistoryTransactionDetailActivityPivot.class);
                                detailIntent.putExtra("com.zentavo.ingo.android.extra.transaction.summary", transactionResponse);
                                detailIntent.putExtra("com.zentavo.ingo.android.extra.processing.fee",
                                        TransactionManager.getInstance().getSourceFeeAmount());
                                startActivityForResult(detailIntent, GENERIC_REQUEST_CODE);
                            }
                        }, true);
                    } else {
                        startActivityForResult(new Intent(AbstractIngoActivity.this, HistoryActivity.class), GENERIC_REQUEST_CODE);
                    }
                    // onCompleteAction runs as soon as the summary result is handled; when a
                    // nested transaction fetch was started, it runs before that fetch finishes.
                    if (onCompleteAction != null) {
                        onCompleteAction.run();
                    }
                }
            };
            CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(summaryCallback, new GenericRestRequest(TransactionSummaryResponse.class),
                    url + "/Customers/" + customerId + "/TransactionSummary/?PageSize=40", "GET");
            executeAsyncTask(summaryCallback, task);
        }
    }

    /**
     * Tells the server the given campaign rewards were viewed, without showing a progress message.
     */
    protected void markRewardViewed(String[] rewardId) {
        String url = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
        String customerId = InstanceManager.getUserSession().getCustomer().customerId;
        CampaignRewardsIdsRequest idsRequest = new CampaignRewardsIdsRequest();
        idsRequest.campaignRewardIds = rewardId;
        // Both callbacks are overridden with empty bodies, so the result is ignored either way.
        BaseApiCallAsyncTaskCallback callMarkRewardViewedCallback = new BaseApiCallAsyncTaskCallback(AbstractIngoActivity.this) {

            @Override
            protected void onSuccess(MobileStatusResponse data) {

            }

            @Override
            protected void onFailure(MobileStatusResponse data) {

            }
        };
        CustomApiCallAsyncTask markViewedTask = new CustomApiCallAsyncTask(callMarkRewardViewedCallback, idsRequest, url + "Customers/" + customerId + "/CampaignRewards/MarkAsViewed", "POST");
        idsRequest.showProgressMessage = false;
        executeAsyncTask(callMarkRewardViewedCallback, markViewedTask);

    }


    /**
     * Opens a plain-text share chooser for the given text under GENERIC_REQUEST_CODE.
     */
    protected void dispatchActionShare(String textToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        startActivityForResult(Intent.createChooser(sendIntent, "Share Via"), GENERIC_REQUEST_CODE);
    }

    /**
     * Wraps the title in an HTML font tag using the branding's navigation title color, upper-cased
     * and given a leading # when it lacks one: "ff8800" becomes "#FF8800". Without branding or an
     * action bar, the title is left as it is.
     */
    public void setActionBarTitle(String title) {
        IngoBranding branding = IngoBranding.getInstance();
        if (branding != null) {
            String colorCode = branding.getNavigationTitleColor();
            colorCode = colorCode.toUpperCase();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(Html.fromHtml("<font color=\"" + (colorCode.contains("#") ? colorCode : "#" + colorCode) + "\">" + title + "</font>"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the base onCreate first, then records this class as lastActivityClass and shows the
        // action bar.
        super.onCreate(savedInstanceState);
        AbstractIngoActivity.lastActivityClass = this.getClass();
        logger.debug("AbstractIngoActivity onCreate");
        initializeActionBar();
        // accountsCallback is created here so onActivityResult can reload accounts after an
        // account is added; success copies the accounts into the session's CustomerWebApi.
        accountsCallback = new BaseApiCallAsyncTaskCallback(this) {

            @Override
            protected void onSuccess(MobileStatusResponse response) {
                GetRegisteredAccountsResponse data = (GetRegisteredAccountsResponse) response;
                if (data != null) {
                    InstanceManager.getUserSession().getCustomerWebApi().accounts = data.accounts;
                }
            }

            @Override
            protected void onFailure(MobileStatusResponse data) {
                // On failure the server's error message is shown with a retry button that starts
                // getAccounts again with this same callback, so the user can retry as often as
                // needed.
                ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, data.errorMessage, R.string.dialog_attention_retry_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAccounts(accountsCallback);
                    }
                }, 0, null);
            }
        };
    }


    protected void applyBranding(boolean hasFragment, TextView... linebreakFonts) {
        throw new RuntimeException("This method should not be used");
    }

    /**
     * Every subclass layout goes through here: views are gathered after inflation, and branding is
     * applied once they exist, so subclasses need not call either.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        gatherViews();
        applyBranding();
    }

    /**
     * Paints the action bar with the branding's navigation background color, then replaces it with
     * a named drawable when one is configured.
     */
    protected void applyBranding() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            IngoBranding branding = IngoBranding.getInstance();
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorUtils.convertStringColorToInt(branding.getNavigationBackgroundColor())));
            if (!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName())) {
                // getIdentifier returns 0 for an unknown name, and getDrawable then throws; the
                // catch logs it and keeps the color background.
                try {
                    Drawable background = getResources().getDrawable(getResources().getIdentifier(
                            branding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName()));
                    if (background != null) {
                        actionBar.setBackgroundDrawable(background);
                    }
                } catch (Exception e) {
                    logger.error("Couldn't set action bar background image", e);
                }

            }
        }
    }

    private BaseApiCallAsyncTaskCallback accountsCallback;

    /**
     * An ApiCallAsyncTask is cancelled only if it was created with shouldCancelInBackground. Any
     * other kind of task is cancelled when running, and a null task is ignored by
     * safeCancelAsyncTask.
     */
    protected void onPause() {
        super.onPause();
        if (currentlyExecutingAsyncTask != null && currentlyExecutingAsyncTask instanceof ApiCallAsyncTask) {
            if (((ApiCallAsyncTask) currentlyExecutingAsyncTask).shouldCancelInBackground) {
                safeCancelAsyncTask(currentlyExecutingAsyncTask);
            }
        } else {
            safeCancelAsyncTask(currentlyExecutingAsyncTask);
        }
        // The last callback's progress dialog is dismissed even when its task keeps running, so no
        // dialog stays attached to a paused activity.
        if (asyncTaskCallback != null) {
            asyncTaskCallback.safeDismissProgressDialog();
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart: analytics errors are logged and not rethrown.
        super.onStop();
        try {
            InstanceManager.getInstance().retrieveInstance(GoogleAnalyticsHelper.class).trackActivityStop(this);
        } catch (Exception e) {
            logger.error("Unable to track activity stop: ", e);
        }
    }

    /**
     * RESULT_CLOSE_ALL takes priority: this activity passes it on and finishes, so the result
     * climbs the chain of callers.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("OnActivityResult " + requestCode + " " + resultCode);
        if (resultCode == AbstractIngoActivity.RESULT_CLOSE_ALL) {
            AbstractIngoActivity.this.setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
            finish();
        } else {
            // After an account is added, the registered accounts are reloaded.
            if (requestCode == ADD_ACCCOUNT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                getAccounts(accountsCallback);
            }
        }
        // The base call always runs last, so fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Starts an activity under GENERIC_REQUEST_CODE so a RESULT_CLOSE_ALL from it reaches
     * onActivityResult.
     */
    protected final void startIngoActivity(Intent intent) {
        startActivityForResult(intent, GENERIC_REQUEST_CODE);
    }

    /**
     * Removes the front and back check images, the ID images and the void check image. All five
     * deletions share one try, so an exception from one skips the ones after it and is only
     * logged.
     */
    protected void deleteImageFiles() {
        try {
            FilesUtil.deleteFrontCheckFile(this);
            FilesUtil.deleteBackCheckFile(this);
            FilesUtil.deleteFrontIdFile(this);
            FilesUtil.deleteBackIdFile(this);
            FilesUtil.deleteVoidCheckFile(this);
        } catch (Exception e) {
            logger.error("ERROR DELETING IMAGE FILES", e);
        }
    }

    /**
     * Started for a result under KYC_QUESTIONS_REQUEST, which this class does not handle itself.
     */
    public void launchKycQuestions() {
        Intent launchKycQuestions = new Intent(this, KycQuestionActivity.class);
        startActivityForResult(launchKycQuestions, KYC_QUESTIONS_REQUEST);
    }

    /**
     * Not a pure check. When the session is missing or invalid, it resets any existing session,
     * shows the session-invalid alert whose button uses SessionInvalidDismissOnClickListener, and
     * returns false, so callers just stop.
     */
    public final boolean isSessionValid() {
        UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
        if (userSession != null && userSession.isSessionValid()) {
            return true;
        }
        if (userSession != null) {
            userSession.reset();
        }
        ShowAlertDialog.showAlertDialog(this, this.getClass(), null,
                this.getString(R.string.dialog_session_invalid_message),
                R.string.dialog_attention_dismiss_action,
                new SessionInvalidDismissOnClickListener(this), 0, null);
        return false;
    }

    /**
     * Shorthand with revokeAuthTokenOnSessionInvalid and shouldCancelInBackground both true.
     */
    public final void executeApiCallAsyncTask(BaseApiCallAsyncTaskCallback callBack, BaseRequest request) {
        executeApiCallAsyncTask(callBack, request, true, true);
    }

    public final void executeApiCallAsyncTask(BaseApiCallAsyncTaskCallback callBack, BaseRequest request, boolean shouldCancelInBackground) {
        executeApiCallAsyncTask(callBack, request, true, shouldCancelInBackground);
    }

    protected final void executeApiCallAsyncTask(BaseApiCallAsyncTaskCallback callBack,
                                                 BaseRequest request, boolean revokeAuthTokenOnSessionInvalid, boolean shouldCancelInBackground) {
        // The revoke flag goes into the task and also, as the single execution parameter, to
        // executeAsyncTask.
        ApiCallAsyncTask callTask = new ApiCallAsyncTask(callBack, request, revokeAuthTokenOnSessionInvalid, shouldCancelInBackground);
        executeAsyncTask(callBack, callTask, revokeAuthTokenOnSessionInvalid);
    }

    /**
     * Records the task and callback for onPause before starting, replacing any earlier pair. It
     * then runs the task on the thread-pool executor so calls do not wait behind one another;
     * params reach the task's background work.
     */
    public final void executeAsyncTask(AsyncTaskCallback<?> asyncTaskCallback, AsyncTask<Object, ?, ?> currentlyExecutingAsyncTask, Object... params) {
        this.asyncTaskCallback = asyncTaskCallback;
        this.currentlyExecutingAsyncTask = currentlyExecutingAsyncTask;
        currentlyExecutingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Only a RUNNING task is cancelled, with interruption; a pending or finished task, or null, is
     * left alone.
     */
    protected final void safeCancelAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Untitled single-button alert using the dismiss label; the listener may be null.
     */
    protected final void showErrorMessageFullScreen(String message, DialogInterface.OnClickListener onClickListener) {
        ShowAlertDialog.showAlertDialog(this, getClass(), null, message, R.string.dialog_attention_dismiss_action, onClickListener, 0, null);
    }

    protected final void showErrorMessageFullScreen(String message) {
        showErrorMessageFullScreen(message, null);
    }

    /**
     * Inner class, so it finishes the activity instance that created it.
     */
    public final class ConfirmCancelOnClickListener implements DialogInterface.OnClickListener {

        private int resultCode;

        /**
         * Finishes the activity that created this listener with the given
         * result code when clicked.
         */
        public ConfirmCancelOnClickListener(int resultCode) {
            this.resultCode = resultCode;
        }

        public ConfirmCancelOnClickListener() {
            //use EXIT_RESULT_CODE
            this.resultCode = EXIT_RESULT_CODE;
        }

        /**
         * Sets the chosen result before finishing so the caller's onActivityResult sees it;
         * passing RESULT_CLOSE_ALL would make those callers finish too.
         */
        public void onClick(DialogInterface dialog, int which) {
            AbstractIngoActivity.this.setResult(this.resultCode);
            AbstractIngoActivity.this.finish();
        }

    }
    /**
     * Inner class bound to the activity that created it.
     */
    public final class ConfirmCancelSessionOnClickListener implements DialogInterface.OnClickListener {

        /**
         * Resets the session and finishes the activity that created this
         * listener with EXIT_RESULT_CODE when clicked.
         */
        public ConfirmCancelSessionOnClickListener() {
        }

        /**
         * The session is reset before finishing, so the caller that receives EXIT_RESULT_CODE
         * already has a reset session.
         */
        public void onClick(DialogInterface dialog, int which) {
            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            userSession.reset();
            AbstractIngoActivity.this.setResult(AbstractIngoActivity.EXIT_RESULT_CODE);
            AbstractIngoActivity.this.finish();
        }

    }
}
