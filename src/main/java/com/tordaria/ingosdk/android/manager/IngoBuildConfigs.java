/*
 * Reads the SDK settings from the ingo_config raw resource into instance fields and copies
 * branding values into the object returned by IngoBranding.getInstance(). Until load runs, every
 * getter returns a Java default, except isCardViewEnabled, which returns true. Branding keys come
 * from a raw resource named ingo_branding in the host app's package when one can be loaded.
 * Failing that, they come from ingo_config if it holds a content_background_color key, and
 * otherwise from the SDK's own ingo_branding_defaults. After loading, the values can be read and
 * changed through getters and setters, and two helpers derive service base URLs from serverURL.
 */
package com.tordaria.ingosdk.android.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.util.PropertiesLoader;

import java.util.Enumeration;

/**
 * Mutable holder of configuration values. load fills them from resources, and the setters can
 * change them afterwards.
 */
public final class IngoBuildConfigs
{
	/**
	 * Key names looked up by load in the ingo_config properties. Some are public so other code can
	 * use the same key strings.
	 */
	public static final String ENVIRONMENT = "environment";
	public static final String SERVER_URL = "server_url";
	private static final String IS_CONFIGURABLE = "is_configurable";
	private static final String LOGGING_LEVEL = "logging_level";
	private static final String INGO_GOLD_ENABLED = "ingo_gold_enabled";
	public static final String IS_SYSTEM_AVAILABLE_URL = "is_system_available_url";
	public static final String PARTNER_CONNECT_ID = "partner_connect_id";
	public static final String PARTNER_CONNECT_TOKEN = "partner_connect_token";
	public static final String MOCK_LATITUDE = "mock_latitude";
	public static final String MOCK_LONGITUDE = "mock_longitude";
	public static final String IS_DEMO_MODE = "is_demo_mode";
	public static final String IS_USING_MOCK_LOCATION = "is_using_mock_location";
	
	/**
	 * Path suffix that getMobileServicesRestUrl and getWebApiURL remove from serverURL to get the
	 * server base address.
	 */
	private static final String SPYKE_MOBILE_SERVICES_URL = "/spykemobileservice2.svc/json";
	private static final String CARD_CRUD_ENABLED = "card_crud_enabled";
	private static final String FUNDS_TIMING_SELECTION = "funds_timing_selection";
	private static final String NETWORK_ISSUE_MESSAGE = "network_issue_message";
	private static final String NETWORK_DISABLED_MESSAGE = "network_disabled_message";
	private static final String LOCATION_ISSUE_MESSAGE = "location_issue_message";
	private static final String IS_INGO_CAMERA_REQUIRED = "is_ingo_camera_required";
	private static final String REWARDS_ENABLED = "rewards_enabled";
	private static final String GENERIC_REFERRAL_MESSAGE = "generic_referral_message";
	private static final String CARD_VIEW_ENABLED = "card_view_enabled";
	private static final String CARD_SELECTION_ENABLED = "card_selection_enabled";
	private static final String CANCEL_QUESTIONS_ENABLED = "cancel_questions_enabled";
	private static final String INGO_SERVICE_INFO_URL = "ingo_service_info_url";
	private static final String REFERRALS_ENABED = "referrals_enabled";
	
	private String loggingLevel;
	private String environment;
	private String serverURL;
	private String isSystemAvailableURL;
	private String partnerConnectID;
	private String partnerConnectToken;
	private boolean ingoGoldEnabled;
	private boolean isConfigurable;
	private double mockLatitude;
	private double mockLongitude;
	private boolean isDemoMode;
	private boolean isUsingMockLocation;
	private boolean cardCrudEnabled;
	private double fundsTimingSelection;
	private boolean isIngoCameraRequired;
	private String networkIssueMessage;
	private String networkDisabledMessage;
	private String locationIssueMessage;
	private boolean rewardsEnabled;
	/**
	 * Starts as true, but load overwrites it with whatever readBooleanValue returns for
	 * card_view_enabled.
	 */
	private boolean cardViewEnabled = true;
	private boolean cardSelectionEnabled;
	private boolean cancelQuestionsEnabled;
	private String ingoServiceInfoUrl;
	
	public void load(Context c)
	{
		// The same loader object serves all the settings reads below. It is also the fallback
		// branding source if the ingo_branding lookup fails.
		PropertiesLoader loader = PropertiesLoader.loadConfigurationProperties(c, R.raw.ingo_config);
		
		loggingLevel = loader.readStringValue(LOGGING_LEVEL);
		environment = loader.readStringValue(ENVIRONMENT);
		serverURL = loader.readStringValue(SERVER_URL);
		isSystemAvailableURL = loader.readStringValue(IS_SYSTEM_AVAILABLE_URL);
		partnerConnectID = loader.readStringValue(PARTNER_CONNECT_ID);
		partnerConnectToken = loader.readStringValue(PARTNER_CONNECT_TOKEN);
		isConfigurable = loader.readBooleanValue(IS_CONFIGURABLE);
		mockLatitude = loader.readDoubleValue(MOCK_LATITUDE);
		mockLongitude = loader.readDoubleValue(MOCK_LONGITUDE);
		isDemoMode = loader.readBooleanValue(IS_DEMO_MODE);
		isUsingMockLocation = loader.readBooleanValue(IS_USING_MOCK_LOCATION);
		cardCrudEnabled = loader.readBooleanValue(CARD_CRUD_ENABLED);
		fundsTimingSelection = loader.readDoubleValue(FUNDS_TIMING_SELECTION);
		networkIssueMessage = loader.readStringValue(NETWORK_ISSUE_MESSAGE);
		networkDisabledMessage = loader.readStringValue(NETWORK_DISABLED_MESSAGE);
		locationIssueMessage = loader.readStringValue(LOCATION_ISSUE_MESSAGE);
		isIngoCameraRequired = loader.readBooleanValue(IS_INGO_CAMERA_REQUIRED);
		cardViewEnabled = loader.readBooleanValue(CARD_VIEW_ENABLED);
		cardSelectionEnabled = loader.readBooleanValue(CARD_SELECTION_ENABLED);
		cancelQuestionsEnabled = loader.readBooleanValue(CANCEL_QUESTIONS_ENABLED);
		ingoServiceInfoUrl = loader.readStringValue(INGO_SERVICE_INFO_URL);
		ingoGoldEnabled = loader.readBooleanValue(INGO_GOLD_ENABLED);

		// An absent or empty message in ingo_config is replaced by the SDK's default string
		// resource. The dialogs therefore always have text after load.
		if(networkIssueMessage == null || TextUtils.isEmpty(networkIssueMessage)) {
			networkIssueMessage = c.getString(R.string.default_dialog_network_issue_message);
		}
		if(networkDisabledMessage == null || TextUtils.isEmpty(networkDisabledMessage)) {
			networkDisabledMessage = c.getString(R.string.default_dialog_network_disabled_message);
		}
		if(locationIssueMessage == null || TextUtils.isEmpty(locationIssueMessage)) {
			locationIssueMessage = c.getString(R.string.default_dialog_location_issue_message);
		}

		rewardsEnabled = loader.readBooleanValue(REWARDS_ENABLED);
		
		//load branding values
		IngoBranding ib = IngoBranding.getInstance();
		// The branding resource is found by name at run time in the host app's package. This lets
		// the SDK build without that resource being declared in its own R class. The catch is
		// reached only when this lookup or the load throws Resources.NotFoundException.
		try{
			int resourceId = c.getResources().getIdentifier("ingo_branding", "raw",  
                    c.getPackageName());
			loader = PropertiesLoader.loadConfigurationProperties(c, resourceId);
		}
		catch(Resources.NotFoundException nfe){
			Log.w(this.getClass().getSimpleName(), "Could not find ingo_branding_defaults xml, trying to default to ingo_config for styling");
			boolean foundStyleInstructions = false;
			// The assignment inside the try did not complete, so loader still refers to the
			// ingo_config properties scanned here.
			Enumeration<?> loaderEnum = loader.getPropertyNames();
			while(loaderEnum.hasMoreElements())
			{
				Object element = loaderEnum.nextElement();
				// The presence of the content_background_color key alone decides whether
				// ingo_config is used for all branding reads. Keys it lacks are then simply read
				// through the same loader.
				if(element instanceof String && "content_background_color".equals((String)element))
				{
					Log.d(this.getClass().getSimpleName(), "Found style attrs in ingo_config.xml, using what is available");
					foundStyleInstructions = true;
					break;
				}
			}
			
			if(!foundStyleInstructions)
			{
				Log.w(this.getClass().getSimpleName(), "Could not find style attrs in ingo_config.xml, using SDK defaults");
				// Neither an ingo_branding resource nor branding keys in ingo_config were found,
				// so every branding value comes from the SDK defaults.
				loader = PropertiesLoader.loadConfigurationProperties(c, R.raw.ingo_branding_defaults);
			}
		}
		// sdk_mode must be an integer string; a missing value is taken from the SDK defaults, and a
		// non-numeric value makes parseInt throw and aborts the rest of load.
		String sdkMode = loader.readStringValue("sdk_mode");
		if(TextUtils.isEmpty(sdkMode)) {
			// Only sdk_mode has this per-key fallback to the defaults. The other branding keys are
			// read only from the loader chosen above.
			sdkMode = PropertiesLoader.loadConfigurationProperties(c, R.raw.ingo_branding_defaults).readStringValue("sdk_mode");
		}
		ib.setSdkMode(Integer.parseInt(sdkMode));
		// Each branding value is passed through as the raw string or double from the chosen
		// loader. Nothing is parsed or checked here.
		ib.setPartnerLogo(loader.readStringValue("partner_logo"));
		ib.setNavigationBackgroundColor(loader.readStringValue("navigation_background_color"));
		ib.setNavigationTitleColor(loader.readStringValue("navigation_title_color"));
		ib.setNavigationBackgroundDrawableName(loader.readStringValue("navigation_background_drawable"));
		ib.setContentBackgroundColor(loader.readStringValue("content_background_color"));
		ib.setContentBackgroundImage(loader.readStringValue("content_background_image"));
		ib.setContentTextColor(loader.readStringValue("content_text_color"));
		ib.setHeaderColor(loader.readStringValue("header"));
		ib.setSuhHeaderColor(loader.readStringValue("sub_header"));
		ib.setAlertHeaderColor(loader.readStringValue("alert_header"));
		ib.setAlertTextColor(loader.readStringValue("alert_text"));
		ib.setAlertButtonColor(loader.readStringValue("alert_button"));
		ib.setPositiveButtonColor(loader.readStringValue("positive_button"));
		ib.setPositiveButtonPressedColor(loader.readStringValue("positive_button_pressed"));
		ib.setPositiveButtonTextColor(loader.readStringValue("positive_button_text"));
		ib.setNegativeButtonColor(loader.readStringValue("negative_button"));
		ib.setNegativeButtonPressedColor(loader.readStringValue("negative_button_pressed"));
		ib.setNegativeButtonTextColor(loader.readStringValue("negative_button_text"));
		ib.setListSectionTextColor(loader.readStringValue("list_section_text"));
		ib.setListItemHeaderColor(loader.readStringValue("list_item_header"));
		ib.setFooterTextColor(loader.readStringValue("footer_text"));
		ib.setLandingImage(loader.readStringValue("landing_image"));
		ib.setPrimaryLandingButtonDivider(loader.readStringValue("primary_landing_button_divider"));
		ib.setPrimaryLandingButtonAlpha(loader.readDoubleValue("primary_landing_button_alpha"));
		ib.setPrimaryLandingButtonColor(loader.readStringValue("primary_landing_button_color"));
		ib.setSubLandingButtonDivider(loader.readStringValue("sub_landing_button_divider"));
		ib.setSubLandingButtonAlpha(loader.readDoubleValue("sub_landing_button_alpha"));
		ib.setSubLandingButtonColor(loader.readStringValue("sub_landing_button_color"));
		ib.setWebViewBackgroundColor(loader.readStringValue("webview_background_color"));
		ib.setFooterBackgroundColor(loader.readStringValue("footer_background_color"));
		ib.setTransactionConfirmationHeaderColorTop(loader.readStringValue("transaction_confirmation_header_color_top"));
		ib.setTransactionConfirmationHeaderColorBottom(loader.readStringValue("transaction_confirmation_header_color_bottom"));
	}

	/**
	 * @return the loggingLevel
	 */
	public String getLoggingLevel()
	{
		return loggingLevel;
	}

	/**
	 * @param loggingLevel the loggingLevel to set
	 */
	public void setLoggingLevel(String loggingLevel)
	{
		this.loggingLevel = loggingLevel;
	}

	/**
	 * @return the environment
	 */
	public String getEnvironment()
	{
		return environment;
	}

	/**
	 * @return the serverURL
	 */
	public String getServerURL()
	{
		return serverURL;
	}

	public String getMobileServicesRestUrl() {
		String urlMap = serverURL.toLowerCase();
		urlMap = urlMap.replace(SPYKE_MOBILE_SERVICES_URL,"");
		urlMap = urlMap + "MobileServices.svc/";
		return urlMap;
	}

	public boolean isIngoGoldEnabled()
	{
		return ingoGoldEnabled;
	}

	public void setIngoGoldEnabled(boolean ingoGoldEnabled)
	{
		this.ingoGoldEnabled = ingoGoldEnabled;
	}

	public String getWebApiURL()
	{
		String urlWebApi = serverURL.toLowerCase();
		urlWebApi = urlWebApi.replace(SPYKE_MOBILE_SERVICES_URL, "");
		return urlWebApi;
	}

	public String getIngoServiceInfoUrl() {
		return ingoServiceInfoUrl;
	}

	/**
	 * @param serverURL the serverURL to set
	 */
	public void setServerURL(String serverURL)
	{
		this.serverURL = serverURL;
	}

	/**
	 * @return the isSystemAvailableURL
	 */
	public String getIsSystemAvailableURL()
	{
		return isSystemAvailableURL;
	}

	/**
	 * @param isSystemAvailableURL the isSystemAvailableURL to set
	 */
	public void setIsSystemAvailableURL(String isSystemAvailableURL)
	{
		this.isSystemAvailableURL = isSystemAvailableURL;
	}

	/**
	 * @return the partnerConnectID
	 */
	public String getPartnerConnectID()
	{
		return partnerConnectID;
	}

	/**
	 * @param partnerConnectID the partnerConnectID to set
	 */
	public void setPartnerConnectID(String partnerConnectID)
	{
		this.partnerConnectID = partnerConnectID;
	}

	/**
	 * @return the partnerConnectToken
	 */
	public String getPartnerConnectToken()
	{
		return partnerConnectToken;
	}

	/**
	 * @param partnerConnectToken the partnerConnectToken to set
	 */
	public void setPartnerConnectToken(String partnerConnectToken)
	{
		this.partnerConnectToken = partnerConnectToken;
	}

	public boolean isConfigurable() {
		return isConfigurable;
	}

	public void setConfigurable(boolean isConfigurable) {
		this.isConfigurable = isConfigurable;
	}

	/**
	 * @return the isDemoMode
	 */
	public boolean isDemoMode() {
		return isDemoMode;
	}

	/**
	 * @param isDemoMode the isDemoMode to set
	 */
	public void setDemoMode(boolean isDemoMode) {
		this.isDemoMode = isDemoMode;
	}

	/**
	 * @return the isUsingMockLocation
	 */
	public boolean isUsingMockLocation() {
		return isUsingMockLocation;
	}

	/**
	 * @param isUsingMockLocation the isUsingMockLocation to set
	 */
	public void setUsingMockLocation(boolean isUsingMockLocation) {
		this.isUsingMockLocation = isUsingMockLocation;
	}
	
	public boolean isCardCrudEnabled(){
		return cardCrudEnabled;
	}

	/**
	 * @return the mockLatitude
	 */
	public double getMockLatitude() {
		return mockLatitude;
	}

	/**
	 * @param mockLatitude the mockLatitude to set
	 */
	public void setMockLatitude(double mockLatitude) {
		this.mockLatitude = mockLatitude;
	}

	/**
	 * @return the mockLongitude
	 */
	public double getMockLongitude() {
		return mockLongitude;
	}

	/**
	 * @param mockLongitude the mockLongitude to set
	 */
	public void setMockLongitude(double mockLongitude) {
		this.mockLongitude = mockLongitude;
	}

	public double getFundsTimingSelection() {
		return fundsTimingSelection;
	}

	/**
	 * Takes an int although the field and load use a double, so the value is widened. For example,
	 * 2 is stored and returned as 2.0.
	 */
	public void setFundsTimingSelection(int fundsTimingSelection) {
		this.fundsTimingSelection = fundsTimingSelection;
	}

	public String getNetworkIssueMessage() {
		return networkIssueMessage;
	}

	public void setNetworkIssueMessage(String networkIssueMessage) {
		this.networkIssueMessage = networkIssueMessage;
	}

	public String getNetworkDisabledMessage() {
		return networkDisabledMessage;
	}

	public void setNetworkDisabledMessage(String networkDisabledMessage) {
		this.networkDisabledMessage = networkDisabledMessage;
	}

	public String getLocationIssueMessage() {
		return locationIssueMessage;
	}

	public void setLocationIssueMessage(String locationIssueMessage) {
		this.locationIssueMessage = locationIssueMessage;
	}

	/**
	 * @return the isIngoCameraRequired
	 */
	public boolean isIngoCameraRequired() {
		return isIngoCameraRequired;
	}

	/**
	 * @param isIngoCameraRequired the isIngoCameraRequired to set
	 */
	public void setIsIngoCameraRequired(boolean isIngoCameraRequired) {
		this.isIngoCameraRequired = isIngoCameraRequired;
	}

	/**
	 * @return true if this is enabled, false otherwise
	 */
	public boolean isCardViewEnabled() {
		return cardViewEnabled;
	}

	public void setCardViewEnabled(boolean cardViewEnabled) {
		this.cardViewEnabled = cardViewEnabled;
	}

	public boolean isCardSelectionEnabled() {
		return cardSelectionEnabled;
	}

	public void setCardSelectionEnabled(boolean cardSelectionEnabled) {
		this.cardSelectionEnabled = cardSelectionEnabled;
	}

	/**
	 * @return true if this is enabled, false otherwise
	 */
	public boolean isRewardsEnabled() {
		return rewardsEnabled;
	}

	public void setRewardsEnabled(boolean rewardsEnabled) {
		this.rewardsEnabled = rewardsEnabled;
	}

	/**
	 * @return true if the cancel questions module is enabled, false otherwise
	 */
	public boolean isCancelQuestionsEnabled() {
		return cancelQuestionsEnabled;
	}

	public void setCancelQuestionsEnabled(boolean cancelQuestionsEnabled) {
		this.cancelQuestionsEnabled = cancelQuestionsEnabled;
	}

	/**
	 * Covers only the logging, environment, URL, partner, configurable, mock-location and demo
	 * fields. Feature flags, messages and branding are left out.
	 */
	@Override
	public String toString()
	{
		return "BuildConfigs{" +
				"loggingLevel='" + loggingLevel + '\'' +
				", environment='" + environment + '\'' +
				", serverURL='" + serverURL + '\'' +
				", isSystemAvailableURL='" + isSystemAvailableURL + '\'' +
				", partnerConnectID='" + partnerConnectID + '\'' +
				", partnerConnectToken='" + partnerConnectToken + '\'' +
				", isConfigurable=" + isConfigurable +
				", mockLatitude=" + mockLatitude +
				", mockLongitude=" + mockLongitude +
				", isDemoMode=" + isDemoMode +
				", isUsingMockLocation=" + isUsingMockLocation +
				'}';
	}
}
