/*
 * Sets up the SDK's shared services once from the host application, then drives each entry flow
 * through a chain of asynchronous calls. initIngoSdk checks the required helpers, loads the build
 * configs, builds a user session from the Welrovex black box and registers them all with
 * InstanceManager, where later steps look them up; checkIngoSystemStatus refuses to run until it
 * has finished. The singleton's begin, showHistory and showRedeemCode store the host activity and
 * credentials. Partner initialization, application properties and customer SSO then run in turn,
 * each started from the previous call's success callback, ending on the terms screen under request
 * code 1234. The host must pass its results to onActivityResult, which on RESULT_OK loads the
 * registered cards into the session and opens the landing or history screen.
 */
package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.NavigationActivity;
import com.tordaria.ingosdk.android.callback.IsSystemAvailableCallback;
import com.tordaria.ingosdk.android.callback.OnTransactionApprovedHandler;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.asynctask.ApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetRegisteredCardsAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.GetApplicationPropertiesApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.ApplicationInitializationRequest;
import com.tordaria.ingosdk.android.http.json.request.AuthenticateCustomerSSORequest;
import com.tordaria.ingosdk.android.http.json.request.GetApplicationPropertiesRequest;
import com.tordaria.ingosdk.android.http.json.request.GetRegisteredCardsRequest;
import com.tordaria.ingosdk.android.http.json.response.ApplicationInitializationResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.tordaria.ingosdk.android.ingo_image_processor_video.IngoVideoImageCaptureExperience;
import com.tordaria.ingosdk.android.manager.A2iAHelper;
import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtilsImpl;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.WelrovexHelper;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.JsonSerializer;
import com.tordaria.ingosdk.android.manager.MockIngoAsyncTaskUtilsImpl;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.mock.MockWebServices;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.activity.TermsAndConditionsActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.DeclineView;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class IngoSdkManager {

	public static boolean IS_SDK = false;
	
	private static final Logger logger = new Logger(IngoSdkManager.class);

	/*
	 * Custom Host Activities should call this method first, AND ensure that it
	 * returns true, before launching this SDK.
	 */
	public static boolean initIngoSdk(final Context applicationContext, final JsonSerializer jsonSerializer, final JsonDeserializer jsonDeserializer,
									  final GoogleAnalyticsHelper googleAnalyticsHelper, final WelrovexHelper welrovexHelper, final A2iAHelper a2iaHelper) {
		// Delegates with a null decline view class, so a decline view class stored by an earlier
		// call is left in place.
		return initIngoSdk(applicationContext, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, welrovexHelper, a2iaHelper, null);
	}

	/**
	 * Serializer, deserializer, analytics and Welrovex helpers are required and throw if null; a
	 * null A2iA helper or decline view class is only logged.
	 */
	public static boolean initIngoSdk(final Context applicationContext, final JsonSerializer jsonSerializer, final JsonDeserializer jsonDeserializer,
			final GoogleAnalyticsHelper googleAnalyticsHelper, final WelrovexHelper welrovexHelper, final A2iAHelper a2iAHelper, final Class<?> declineViewClass) {

		// The checks run in this order, so only the first missing helper is reported, and nothing
		// has been stored yet when one of these throws.
		if (jsonSerializer == null) {
			throw new IllegalStateException("You must pass in a valid jsonSerializer!");
		} else if (jsonDeserializer == null) {
			throw new IllegalStateException("You must pass in a valid jsonDeserializer!");
		} else if (googleAnalyticsHelper == null) {
			throw new IllegalStateException("You must pass in a valid googleAnalyticsHelper!");
		} else if (welrovexHelper == null) {
			throw new IllegalStateException("You must pass in a valid welrovexHelper!");
		} else if (a2iAHelper == null) {
			logger.info("You passed in a NULL A2iAHelper, so your application will NOT be running A2iA!");
		}

		if (declineViewClass == null) {
			logger.info("You passed in a null decline view class, so you will not have a custom decline view");
		} else {
			// Stored statically, so it outlives this call, and later calls that pass null keep it.
			IngoSdkManager.declineViewClass = (Class<DeclineView>) declineViewClass;
		}

		boolean is32bit = false;

		for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
			abi = abi.toLowerCase();

			if ("armeabi".equals(abi) || "armeabi-v7a".equals(abi)) {
				break;
			}
		}

		// Kept statically because canDeviceRunIngoSdk, called at the end, gets the package manager
		// from it.
		IngoSdkManager.applicationContext = applicationContext;

		// Both singletons are set from the context before the build configs load from the same
		// context.
		MockWebServices.setInstance(applicationContext);
		AppPrefs.setInstance(applicationContext);

		final IngoBuildConfigs buildConfigs = new IngoBuildConfigs();
		buildConfigs.load(applicationContext);

		// The black box must be a non-empty string. A null or empty value throws after the
		// context, mock services and preferences are set but before any instance is registered, so
		// hasInitBeenCalled stays false.
		final String welrovexBlackBox = welrovexHelper.generateWelrovexBlackbox(applicationContext);

		if (welrovexBlackBox == null || welrovexBlackBox.length() == 0) {
			throw new IllegalStateException("You must pass in a valid welrovexBlackBox!");
		}

		final UserSession userSession = new UserSession(welrovexBlackBox);

		// The level comes from the loaded configs, so log calls made earlier in this method run
		// under whatever level was already set.
		Logger.initializeLoggingLevel(buildConfigs.getLoggingLevel());

		// Each object is registered under its class key, and the flows below retrieve it by that
		// same class, so the keys must match. The A2iA helper is stored even when it is null.
		InstanceManager.getInstance().storeInstance(IngoBuildConfigs.class, buildConfigs);
		InstanceManager.getInstance().storeInstance(UserSession.class, userSession);
		InstanceManager.getInstance().storeInstance(JsonSerializer.class, jsonSerializer);
		InstanceManager.getInstance().storeInstance(JsonDeserializer.class, jsonDeserializer);
		InstanceManager.getInstance().storeInstance(GoogleAnalyticsHelper.class, googleAnalyticsHelper);
		InstanceManager.getInstance().storeInstance(WelrovexHelper.class, welrovexHelper);
		InstanceManager.getInstance().storeInstance(A2iAHelper.class, a2iAHelper);

		ImageCaptureExperience imageCaptureExperience = new IngoVideoImageCaptureExperience();
		
		InstanceManager.getInstance().storeInstance(ImageCaptureExperience.class, imageCaptureExperience);
		
		IngoAsyncTaskUtils asyncTaskUtils;
		// Demo mode registers the mock utilities under the same interface key, so code that
		// retrieves IngoAsyncTaskUtils gets the mock without checking the mode itself.
		if (buildConfigs.isDemoMode()) {
			asyncTaskUtils = new MockIngoAsyncTaskUtilsImpl(); 
		}
		else {
			asyncTaskUtils = new IngoAsyncTaskUtilsImpl();
		}
		InstanceManager.getInstance().storeInstance(IngoAsyncTaskUtils.class, asyncTaskUtils);
		
		FilesUtil.createArtFolder(applicationContext);
		
		// Set only after every step above has succeeded, so a throw leaves checkIngoSystemStatus
		// refusing to run.
		hasInitBeenCalled = true;

		// The result is the device capability check; the comment on the first overload says hosts
		// must see true before launching the SDK.
		return canDeviceRunIngoSdk(a2iAHelper != null || is32bit);
	}

	/**
	 * Reports through the callback, in onPostExecute, whether a GET to the configured availability
	 * URL answered HTTP 200. Any other code, or an IOException, gives false. It throws at once if
	 * initIngoSdk has not completed.
	 */
	public static void checkIngoSystemStatus(final IsSystemAvailableCallback callback) {
		if (!hasInitBeenCalled) {
			throw new IllegalStateException("You must call IngoSdkManager.initIngoSdk() method in your Application onCreate before using the IngoSdkManager!");
		}

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... nothing) {
				HttpURLConnection urlConnection = null;

				IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);

				URL url;
				try {
					// The URL comes from the build configs. A malformed one raises
					// MalformedURLException, which is an IOException, so it also yields false.
					url = new URL(buildConfigs.getIsSystemAvailableURL());
					logger.debug("SystemAvailability URL: " + url.toString());

					urlConnection = (HttpURLConnection) url.openConnection();
					// Both timeouts are 70000 ms, so an unreachable host can hold the background
					// task for over a minute in each phase before false is reported.
					urlConnection.setReadTimeout(70000);
					urlConnection.setConnectTimeout(70000);
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					int responseCode = urlConnection.getResponseCode();

					// The connection is closed right after the status code is read, and the body
					// is never read.
					urlConnection.disconnect();
					logger.debug("SystemAvailability response code: " + responseCode);

					// Only 200 counts as available; for example, a 204 and a 503 both give false.
					return responseCode == 200;
				} catch (IOException e) {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					logger.error("Encountered " + e.getClass().getSimpleName() + " while trying to check the Ingo system status!", e);

					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onIngoSystemAvailableDetermined(result.booleanValue());
			}

		}.execute();
	}

	/**
	 * The checks run in order, and the first one that fails decides the log message: no camera,
	 * then no location, then a device whose only camera faces front. That last case is detected as
	 * the front-camera feature together with a camera count of exactly 1.
	 */
	private static boolean canDeviceRunIngoSdk(boolean a2iaSupported) {
		PackageManager packageManager = applicationContext.getPackageManager();

		boolean result = true;

		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			logger.info("Ingo SDK can only be ran on devices that support the Camera feature!");
			result = false;
		} else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
			logger.info("Ingo SDK can only be ran on devices that support the Location feature!");
			result = false;
		} else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && (Camera.getNumberOfCameras() == 1)) {
			logger.info("Ingo SDK can only be ran on devices that have a REAR facing camera");
			result = false;
		}

		return result;
	}


	/**
	 * An instance method that returns the static class set by initIngoSdk; it is null if no class
	 * was ever passed.
	 */
	public Class<DeclineView> getDeclineViewClass() {
		return declineViewClass;
	}

	private static Context applicationContext;
	private static boolean hasInitBeenCalled = false;

	private static Class<DeclineView> declineViewClass;

	/**
	 * Created lazily by getInstance. The fields below carry the current entry flow's state across
	 * the asynchronous callbacks.
	 */
	private static IngoSdkManager instance = null;
	
	private Activity hostActivity;
	private String customerId;
	private String ssoToken;
	
	private ActionToPerformAfterAuthentication actionToPerformAfterAuthentication;
	private OnTransactionApprovedHandler onTransactionApprovedHandler;
	private String optionalTransactionIdForHistory;
	
	/**
	 * LAND_SDK is the only value, so every entry point stores the same action.
	 */
	enum ActionToPerformAfterAuthentication 
	{ 
		LAND_SDK;
	}
	
	public static IngoSdkManager getInstance() {
		if(instance == null){
			instance = new IngoSdkManager();
		}
		
		return instance;
	}
	
	/**
	 * Starts the SDK flow, with an optional {@link OnTransactionApprovedHandler}.
	 * @param hostActivity
	 * @param customerId
	 * @param ssoToken
	 * @param onTransactionApprovedHandler
	 */
	public void begin(final Activity hostActivity, final String customerId, final String ssoToken, final OnTransactionApprovedHandler onTransactionApprovedHandler){
		this.onTransactionApprovedHandler = onTransactionApprovedHandler;
		// Clears any history id left by an earlier showHistory, so begin lands on the navigation
		// screen.
		this.optionalTransactionIdForHistory = null;
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken, ActionToPerformAfterAuthentication.LAND_SDK);
	}
	
	/**
	 * Starts the SDK flow without an {@link OnTransactionApprovedHandler}.
	 * @param hostActivity
	 * @param customerId
	 * @param ssoToken
	 */
	public void begin(final Activity hostActivity, final String customerId, final String ssoToken){
		begin(hostActivity, customerId, ssoToken, null);
	}
	
	public void showHistory(final Activity hostActivity, final String customerId, final String ssoToken, final String  optionalTransactionIdForHistory){
		// launchLanding reads this id and clears it. The approved handler set by an earlier begin
		// is kept as it is.
		this.optionalTransactionIdForHistory = optionalTransactionIdForHistory;
		
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken, ActionToPerformAfterAuthentication.LAND_SDK);
	}
	
	/**
	 * @param hostActivity
	 * @param customerId
	 * @param ssoToken
	 */
	public void showRedeemCode(final Activity hostActivity, final String customerId, final String ssoToken){
		// Runs the same flow as begin but keeps any previously set approved handler.
		this.optionalTransactionIdForHistory = null;
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken, ActionToPerformAfterAuthentication.LAND_SDK);
	}
	
	public void onActivityResult(final int requestCode, final int resultCode){
		// 1234 is the request code showTerms uses, so only a RESULT_OK from the terms screen moves
		// the flow on to the card fetch.
		if(resultCode == Activity.RESULT_OK && requestCode == 1234){
			getCardsAndThenLaunchLanding();
		}
	}
	
	/**
	 * Stores the entry parameters and authenticates the partner, then the customer, who is shown
	 * the terms screen.
	 */
	private void sdkEntryPointProceedWithHostViewController(final Activity hostActivity, final String customerId, final String ssoToken, final ActionToPerformAfterAuthentication actionToPerformAfterAuthentication){
		// These overwrite the previous flow's values. Callbacks still pending from an earlier
		// entry that read these fields later will see the new activity and credentials.
		this.hostActivity = hostActivity;
		this.customerId = customerId;
		this.ssoToken = ssoToken;
		this.actionToPerformAfterAuthentication = actionToPerformAfterAuthentication;
		
		authenticatePartnerAndAuthenticateCustomerSSO();
	}
	
	
	public OnTransactionApprovedHandler getOnTransactionApprovedHandler(){
		// When no handler was given, this lazily supplies a default that shows an alert on the
		// host activity, with title and header chosen by transaction type. Once created, it stays
		// set until the next begin replaces it.
		if(onTransactionApprovedHandler == null){
			onTransactionApprovedHandler = new OnTransactionApprovedHandler() {
				@Override
				public void onApproved(long transactionId, String transactionIdString, int transactionType, String message, boolean isInstant) {

					int title = -1;
					String message_header;
					
					// The in-minutes transaction type selects the in-minutes message; any other
					// value uses the stored delay in days.
					if (transactionType == TransactionType.IN_MINUTES) {
						message_header = hostActivity.getString(R.string.funds_available_now_void_in_minutes_header);
						title = R.string.in_minutes_title;
					}
					else {
						// The stored delay fills the format specifier in the header string; for
						// example, a stored 3 makes the header name 3 days.
						message_header = String.format(hostActivity.getString(R.string.transaction_approved_in_days_header), AppPrefs.getInstance().getDelayTimeInDays());
						title = R.string.in_days_title;
					}
					
					ShowAlertDialog.showAlertDialog(hostActivity, hostActivity.getClass(), title, message_header, R.string.dialog_attention_dismiss_action, null, -1, null);
				}
			};
		}
		
		return onTransactionApprovedHandler;
	}
	
	
	/**
	 * Starts the terms screen from the stored host activity with request code 1234, which
	 * onActivityResult matches to continue the flow.
	 */
	public void showTerms(final Activity hostActivity){
		final Intent intent = new Intent(this.hostActivity, TermsAndConditionsActivity.class);
		this.hostActivity.startActivityForResult(intent, 1234);
		
	}
	
	private void showPrivacyPolicy(Activity hostActivity) {
		final Intent intent = new Intent(hostActivity, PrivacyPolicyActivity.class);
		hostActivity.startActivityForResult(intent, PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST);
	}
	
	/**
	 * First, authenticate the partner. If we succeed, this loads the application
	 * properties and then kicks off the authentication of the specific customer. 
	 */
	private void authenticatePartnerAndAuthenticateCustomerSSO() {
		// The partner id and token come from the build configs, so initIngoSdk must have
		// registered them first.
		final ApplicationInitializationRequest applicationInitializationRequest = new ApplicationInitializationRequest();
		
		final IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
		applicationInitializationRequest.partnerConnectId = buildConfigs.getPartnerConnectID();
		applicationInitializationRequest.partnerConnectToken = buildConfigs.getPartnerConnectToken();
		
		// The next step is started only from onSuccess, so the chain goes no further when this
		// call fails.
		final BaseApiCallAsyncTaskCallback baseApiCallAsyncTaskCallback = new BaseApiCallAsyncTaskCallback(this.hostActivity) {

			@Override
			public void onSuccess(final MobileStatusResponse response) {
				final ApplicationInitializationResponse applicationInitializationResponse = (ApplicationInitializationResponse) response;

				final UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				// Stores the partner session token; customer authentication later replaces it with
				// the customer session id.
				userSession.setSessionID(applicationInitializationResponse.sessionToken);
				userSession.setPartnerName(applicationInitializationResponse.partner.name);
								
				// Customer SSO is started only through this NextAction, which is handed to the
				// application properties callback.
				final BaseApiCallAsyncTaskCallback nextATPartner = new GetApplicationPropertiesApiCallAsyncTaskCallback(hostActivity, new GetApplicationPropertiesApiCallAsyncTaskCallback.NextAction() {
					@Override
					public void proceed() {
						authenticateCustomerSSO();
					}
				});
				
				final GetApplicationPropertiesRequest getApplicationPropertiesRequest = new GetApplicationPropertiesRequest();
				ApiCallAsyncTask nextApiCallAsyncTaskPartner = new ApiCallAsyncTask(nextATPartner, getApplicationPropertiesRequest);
				nextApiCallAsyncTaskPartner.execute();
			}

		};
		
		final ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(baseApiCallAsyncTaskCallback, applicationInitializationRequest);
		apiCallAsyncTask.execute();
	}
	
	
	
	/**
	 * Sends the customer id and SSO token stored by the entry point. On success the session takes
	 * the customer session id and customer info, and then the terms screen opens.
	 */
	private void authenticateCustomerSSO() {
		final AuthenticateCustomerSSORequest authenticateCustomerSSORequest = new AuthenticateCustomerSSORequest();
		authenticateCustomerSSORequest.customerId = this.customerId;
		authenticateCustomerSSORequest.ssoToken = this.ssoToken;

		final BaseApiCallAsyncTaskCallback baseApiCallAsyncTaskCallback = new BaseApiCallAsyncTaskCallback(this.hostActivity) {

			@Override
			public void onSuccess(final MobileStatusResponse response) {
				final MobileAuthResponse mobileAuthResponse = (MobileAuthResponse) response;

				final UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				userSession.setSessionID(mobileAuthResponse.sessionId);
				userSession.setCustomer(mobileAuthResponse.customerInfo);

				showTerms(hostActivity);
			}

		};

		new ApiCallAsyncTask(baseApiCallAsyncTaskCallback, authenticateCustomerSSORequest).execute();
	}
	
	
	/**
	 * Opens the navigation screen, or the history screen when a history id is waiting, always with
	 * GENERIC_REQUEST_CODE as the request code.
	 */
	public void launchLanding() {
		final Intent intent = new Intent(this.hostActivity, NavigationActivity.class);
		if (optionalTransactionIdForHistory != null) {
			// The stored transaction id is handed on once: the history opens its detail.
			intent.setClass(this.hostActivity, HistoryActivity.class).putExtra("com.zentavo.ingo.android.extratransactionId", optionalTransactionIdForHistory);
			optionalTransactionIdForHistory = null;
		}
		this.hostActivity.startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE);
	}
	
	
	/**
	 * Fetches the registered cards. Landing is launched only on success, after the card response
	 * is stored in the shared UserSession.
	 */
	private void getCardsAndThenLaunchLanding(){
		
		BaseApiCallAsyncTaskCallback asyncTaskCallback = new BaseApiCallAsyncTaskCallback(hostActivity) {
			
			@Override
			public void onSuccess(MobileStatusResponse response) {
				// Store the MobileCardResponse in the UserSession.
				MobileCardResponse mobileCardResponse = (MobileCardResponse) response;
				UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				userSession.setMobileCardResponse(mobileCardResponse);
				
				launchLanding();
			} 
		};
		
		GetRegisteredCardsRequest getRegisteredCardsRequest = new GetRegisteredCardsRequest();
		GetRegisteredCardsAsyncTask getRegisteredCardsAsyncTask = new GetRegisteredCardsAsyncTask(asyncTaskCallback, getRegisteredCardsRequest);
		getRegisteredCardsAsyncTask.execute();
	}
}
