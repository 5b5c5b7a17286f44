/*
 * Holds the branding values that style screens, as one shared object created lazily by
 * getInstance. The public string constants are the keys a server or caller can send, and
 * updateBranding copies the value of each matched key into its field; setters do the same one
 * field at a time. Values are kept exactly as given, mostly as strings, with no parsing or
 * checking except for the SDK mode. Some keys have no branch in updateBranding, so their fields
 * change only through setters. The warning and shade colors are fixed and cannot be changed.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;

import java.util.List;

/**
 * Holds branding identification information.
 *
 */
public class IngoBranding {

	/**
	 * The value under this key is the only one updateBranding parses, turning it into an int.
	 * SDK_MODE_D2C is 0, which is also the int field's default, so getSdkMode reports this mode
	 * until a value is set.
	 */
	public static final String SDK_MODE = "sdk_mode";
	public static final int SDK_MODE_D2C = 0;
	
	/**
	 * updateBranding has no branch for either footer key, so the footer fields change only through
	 * their setters.
	 */
	public static final String FOOTER_BACKGROUND_COLOR = "footer_background_color";
	public static final String FOOTER_TEXT = "footer_text";
	
	//Image Identifiers
	public static final String LANDING_IMAGE = "landing_image";
	public static final String ABOUT_IMAGE = "about_image";
	/**
	 * Matched by updateBranding, which stores the value as is in partnerLogo.
	 */
	public static final String PARTNER_LOGO = "partner_logo";
	
	/**
	 * None of the landing button keys has a branch in updateBranding; the matching fields are
	 * filled only by setters, with the two alpha values taken as doubles.
	 */
	public static final String SUB_LANDING_BUTTON_ALPHA = "sub_landing_button_alpha";
	public static final String SUB_LANDING_BUTTON_COLOR = "sub_landing_button_color";
	public static final String SUB_LANDING_BUTTON_DIVIDER = "sub_landing_button_divider";
	public static final String PRIMARY_LANDING_BUTTON_COLOR = "primary_landing_button_color";
	public static final String PRIMARY_LANDING_BUTTON_ALPHA = "primary_landing_button_alpha";
	public static final String PRIMARY_LANDING_BUTTON_DIVIDER = "primary_landing_button_divider";
	
	public static final String LANDING_NAV_COLOR = "landing_navigation_color";
	
	/**
	 * Each navigation key fills one field in updateBranding. The drawable key fills
	 * navigationBackgroundDrawableName with a name string, not a color.
	 */
	public static final String NAVIGATION_BACKGROUND_COLOR = "navigation_background_color";
	public static final String NAVIGATION_BACKGROUND_DRAWABLE = "navigation_background_drawable";
	public static final String NAVIGATION_TITLE_COLOR = "navigation_title_color";
	public static final String CONTENT_BACKGROUND_COLOR = "content_background_color";
	public static final String CONTENT_BACKGROUND_IMAGE = "content_background_image";
	public static final String CONTENT_TEXT_COLOR = "content_text_color";
	public static final String HEADER = "header";
	public static final String SUB_HEADER = "sub_header";
	/**
	 * These two keys have no branch in updateBranding; their fields are set only through the
	 * setters below.
	 */
	public static final String TRANSACTION_CONFIRMATION_HEADER_COLOR_TOP = "transaction_confirmation_header_color_top";
	public static final String TRANSACTION_CONFIRMATION_HEADER_COLOR_BOTTOM = "transaction_confirmation_header_color_bottom";
	public static final String ALERT_HEADER = "alert_header";
	public static final String ALERT_TEXT = "alert_text";
	public static final String ALERT_BUTTON = "alert_button";
	public static final String NEGATIVE_BUTTON = "negative_button";
	public static final String NEGATIVE_BUTTON_PRESSED = "negative_button_pressed";
	public static final String NEGATIVE_BUTTON_TEXT = "negative_button_text";
	public static final String POSITIVE_BUTTON = "positive_button";
	public static final String POSITIVE_BUTTON_PRESSED = "positive_button_pressed";
	public static final String POSITIVE_BUTTON_TEXT = "positive_button_text";
	public static final String LIST_SECTION_TEXT = "list_section_text";
	public static final String LIST_ITEM_HEADER = "list_item_header";
	/**
	 * Also has no branch in updateBranding; webViewBackgroundColor changes only through its
	 * setter.
	 */
	public static final String WEBVIEW_BACKGROUND_COLOR = "webview_background_color";
	
	/**
	 * Every String field stays null until a setter or updateBranding gives it a value, so readers
	 * of a getter must expect null.
	 */
	private String partnerLogo;
	
	/**
	 * Starts at 0, equal to SDK_MODE_D2C.
	 */
	private int sdkMode;
	
	private String navigationBackgroundColor;
	private String navigationBackgroundDrawableName;
	private String navigationTitleColor;
	
	private String contentBackgroundColor;
	private String contentBackgroundImage;
	private String contentTextColor;
	
	private String headerColor;
	private String subHeaderColor;
	private String transactionConfirmationHeaderColorTop;
	private String transactionConfirmationHeaderColorBottom;
	private String alertHeaderColor;
	private String alertTextColor;
	private String alertButtonColor;
	private String positiveButtonColor;
	private String positiveButtonPressedColor;
	private String positiveButtonTextColor;
	private String negativeButtonColor;
	private String negativeButtonPressedColor;
	private String negativeButtonTextColor;
	private String listSectionTextColor;
	private String listItemHeaderColor;
	private String footerTextColor;
	private String footerBackgroundColor;
	
	private String landingImage;
	private String subLandingButtonColor;
	/**
	 * Like primaryLandingButtonAlpha, this starts at 0.0 until its setter runs, since
	 * updateBranding never writes it.
	 */
	private double subLandingButtonAlpha;
	private String subLandingButtonDivider;
	private String primaryLandingButtonColor;
	private double primaryLandingButtonAlpha;
	private String primaryLandingButtonDivider;
	
	private String webViewBackgroundColor;
	
	/**
	 * The one shared object. It is built on the first getInstance call, and every value set on it
	 * then stays for later callers.
	 */
	private static IngoBranding instance;
	
	public String getTransactionConfirmationHeaderColorTop() {
		return transactionConfirmationHeaderColorTop;
	}

	public void setTransactionConfirmationHeaderColorTop(
			String transactionConfirmationHeaderColorTop) {
		this.transactionConfirmationHeaderColorTop = transactionConfirmationHeaderColorTop;
	}

	public String getTransactionConfirmationHeaderColorBottom() {
		return transactionConfirmationHeaderColorBottom;
	}

	public void setTransactionConfirmationHeaderColorBottom(
			String transactionConfirmationHeaderColorBottom) {
		this.transactionConfirmationHeaderColorBottom = transactionConfirmationHeaderColorBottom;
	}

	/**
	 * Private, so getInstance is the only way to obtain an object and every caller shares the same
	 * values.
	 */
	private IngoBranding() {
		
	}
	
	/**
	 * Gets the singleton instance of IngoBranding
	 * @return The singleton instance
	 */
	public static IngoBranding getInstance() {
		// The first call creates the object. Later calls skip this branch and return that same
		// object, with whatever values earlier calls stored.
		if(instance == null) {
			instance = new IngoBranding();
		}
		
		return instance;
	}

	/**
	 * Returns a fixed value; no key or setter can change it.
	 */
	public String getTransactionItemShadeBackground() {
		return "#0D000000";
	}
	
	/**
	 * Updates the branding with the provided key and value pairs.
	 * @param brandingInfo The key and value pairs to update branding with
	 */
	@Deprecated
	public void updateBranding(List<KeyValuePair> brandingInfo) {
		// Pairs are applied in list order, so if a key appears twice the later value wins. Keys
		// that match no branch, including a null key (String.equals(null) is false), are skipped.
		// A null list throws NullPointerException before any pair is applied.
		for(KeyValuePair pair : brandingInfo) {
			String key = pair.key;
			String value = pair.value;
			
			if(SDK_MODE.equals(key)) {
				// Integer.parseInt throws NumberFormatException for a null or non-numeric value.
				// That ends the loop, and pairs earlier in the list stay applied. For example "0"
				// gives SDK_MODE_D2C.
				sdkMode = Integer.parseInt(value);
			}
			else if(PARTNER_LOGO.equals(key)) {
				partnerLogo = value;
			}
			else if(NAVIGATION_BACKGROUND_COLOR.equals(key)) {
				navigationBackgroundColor = value;
			}
			else if(NAVIGATION_TITLE_COLOR.equals(key)) {
				navigationTitleColor = value;
			}
			else if(NAVIGATION_BACKGROUND_DRAWABLE.equals(key)) {
				navigationBackgroundDrawableName = value;
			}
			else if(CONTENT_BACKGROUND_COLOR.equals(key)) {
				contentBackgroundColor = value;
			}
			else if(CONTENT_BACKGROUND_IMAGE.equals(key)) {
				contentBackgroundImage = value;
			}
			else if(CONTENT_TEXT_COLOR.equals(key)) {
				contentTextColor = value;
			}
			else if(HEADER.equals(key)) {
				// The key "header" fills headerColor; the names differ, so search by the constant
				// when tracing.
				headerColor = value;
			}
			else if(SUB_HEADER.equals(key)) {
				subHeaderColor = value;
			}
			else if(ALERT_HEADER.equals(key)) {
				alertHeaderColor = value;
			}
			else if(ALERT_TEXT.equals(key)) {
				alertTextColor = value;
			}
			else if(ALERT_BUTTON.equals(key)) {
				// The alert button is matched here even though its getter and setter sit further
				// down, near the footer accessors.
				alertButtonColor = value;
			}
			else if(POSITIVE_BUTTON.equals(key)) {
				positiveButtonColor = value;
			}
			else if(POSITIVE_BUTTON_PRESSED.equals(key)) {
				positiveButtonPressedColor = value;
			}
			else if(POSITIVE_BUTTON_TEXT.equals(key)) {
				positiveButtonTextColor = value;
			}
			else if(NEGATIVE_BUTTON.equals(key)) {
				negativeButtonColor = value;
			}
			else if(NEGATIVE_BUTTON_PRESSED.equals(key)) {
				negativeButtonPressedColor = value;
			}
			else if(NEGATIVE_BUTTON_TEXT.equals(key)) {
				negativeButtonTextColor = value;
			}
			else if(LIST_SECTION_TEXT.equals(key)) {
				listSectionTextColor = value;
			}
			else if(LIST_ITEM_HEADER.equals(key)) {
				listItemHeaderColor = value;
			}
		}
	}

	/**
	 * Returns 0 (SDK_MODE_D2C) until setSdkMode or an SDK_MODE pair sets another value.
	 */
	public int getSdkMode() {
		return sdkMode;
	}

	public void setSdkMode(int sdkMode) {
		this.sdkMode = sdkMode;
	}
	
	public String getPartnerLogo() {
		return partnerLogo;
	}
	
	public void setPartnerLogo(String partnerLogo) {
		this.partnerLogo = partnerLogo;
	}

	public String getNavigationBackgroundColor() {
		return navigationBackgroundColor;
	}

	public void setNavigationBackgroundColor(String navigationBackgroundColor) {
		this.navigationBackgroundColor = navigationBackgroundColor;
	}

	public String getNavigationTitleColor() {
		return navigationTitleColor;
	}

	public void setNavigationTitleColor(String navigationTitleColor) {
		this.navigationTitleColor = navigationTitleColor;
	}

	public String getContentBackgroundColor() {
		return contentBackgroundColor;
	}

	public void setContentBackgroundColor(String contentBackgroundColor) {
		this.contentBackgroundColor = contentBackgroundColor;
	}

	public String getContentBackgroundImage() {
		return contentBackgroundImage;
	}

	public void setContentBackgroundImage(String contentBackgroundImage) {
		this.contentBackgroundImage = contentBackgroundImage;
	}

	public String getContentTextColor() {
		return contentTextColor;
	}

	public void setContentTextColor(String contentTextColor) {
		this.contentTextColor = contentTextColor;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public String getSubHeaderColor() {
		return subHeaderColor;
	}

	/**
	 * Writes subHeaderColor under this spelling; updateBranding's SUB_HEADER branch writes the
	 * same field.
	 */
	public void setSuhHeaderColor(String subHeaderColor) {
		this.subHeaderColor = subHeaderColor;
	}

	public String getAlertHeaderColor() {
		return alertHeaderColor;
	}

	public void setAlertHeaderColor(String alertHeaderColor) {
		this.alertHeaderColor = alertHeaderColor;
	}

	public String getAlertTextColor() {
		return alertTextColor;
	}

	public void setAlertTextColor(String alertTextColor) {
		this.alertTextColor = alertTextColor;
	}

	public String getPositiveButtonColor() {
		return positiveButtonColor;
	}

	public void setPositiveButtonColor(String positiveButtonColor) {
		this.positiveButtonColor = positiveButtonColor;
	}

	public String getPositiveButtonPressedColor() {
		return positiveButtonPressedColor;
	}

	public void setPositiveButtonPressedColor(String positiveButtonPressedColor) {
		this.positiveButtonPressedColor = positiveButtonPressedColor;
	}

	public String getPositiveButtonTextColor() {
		return positiveButtonTextColor;
	}

	public void setPositiveButtonTextColor(String positiveButtonTextColor) {
		this.positiveButtonTextColor = positiveButtonTextColor;
	}

	public String getNegativeButtonColor() {
		return negativeButtonColor;
	}

	public void setNegativeButtonColor(String negativeButtonColor) {
		this.negativeButtonColor = negativeButtonColor;
	}

	public String getNegativeButtonPressedColor() {
		return negativeButtonPressedColor;
	}

	public void setNegativeButtonPressedColor(String negativeButtonPressedColor) {
		this.negativeButtonPressedColor = negativeButtonPressedColor;
	}

	public String getNegativeButtonTextColor() {
		return negativeButtonTextColor;
	}

	public void setNegativeButtonTextColor(String negativeButtonTextColor) {
		this.negativeButtonTextColor = negativeButtonTextColor;
	}

	public String getListSectionTextColor() {
		return listSectionTextColor;
	}
	
	public void setListSectionTextColor(String listSectionTextColor) {
		this.listSectionTextColor = listSectionTextColor;
	}

	public String getListItemHeaderColor() {
		return listItemHeaderColor;
	}

	public void setListItemHeaderColor(String listItemHeaderColor) {
		this.listItemHeaderColor = listItemHeaderColor;
	}

	public String getFooterTextColor() {
		return footerTextColor;
	}

	public void setFooterTextColor(String footerTextColor) {
		this.footerTextColor = footerTextColor;
	}

	public String getAlertButtonColor() {
		return alertButtonColor;
	}

	public void setAlertButtonColor(String alertButtonColor) {
		this.alertButtonColor = alertButtonColor;
	}

	/**
	 * Holds the name given under NAVIGATION_BACKGROUND_DRAWABLE, or null if none was set.
	 */
	public String getNavigationBackgroundDrawableName() {
		return navigationBackgroundDrawableName;
	}

	public void setNavigationBackgroundDrawableName(
			String navigationBackgroundDrawableName) {
		this.navigationBackgroundDrawableName = navigationBackgroundDrawableName;
	}

	public String getLandingImage() {
		return landingImage;
	}

	public void setLandingImage(String landingImage) {
		this.landingImage = landingImage;
	}

	/**
	 * Returns 0.0 until setSubLandingButtonAlpha is called, because no key in updateBranding
	 * reaches this field.
	 */
	public double getSubLandingButtonAlpha() {
		return subLandingButtonAlpha;
	}

	public void setSubLandingButtonAlpha(double subLandingButtonAlpha) {
		this.subLandingButtonAlpha = subLandingButtonAlpha;
	}

	public String getSubLandingButtonColor() {
		return subLandingButtonColor;
	}

	public void setSubLandingButtonColor(String subLandingButtonColor) {
		this.subLandingButtonColor = subLandingButtonColor;
	}

	public double getPrimaryLandingButtonAlpha() {
		return primaryLandingButtonAlpha;
	}

	public void setPrimaryLandingButtonAlpha(double primaryLandingButtonAlpha) {
		this.primaryLandingButtonAlpha = primaryLandingButtonAlpha;
	}

	public String getPrimaryLandingButtonColor() {
		return primaryLandingButtonColor;
	}

	public void setPrimaryLandingButtonColor(String primaryLandingButtonColor) {
		this.primaryLandingButtonColor = primaryLandingButtonColor;
	}

	public String getSubLandingButtonDivider() {
		return subLandingButtonDivider;
	}

	public void setSubLandingButtonDivider(String subLandingButtonDivider) {
		this.subLandingButtonDivider = subLandingButtonDivider;
	}

	public String getPrimaryLandingButtonDivider() {
		return primaryLandingButtonDivider;
	}

	public void setPrimaryLandingButtonDivider(String primaryLandingButtonDivider) {
		this.primaryLandingButtonDivider = primaryLandingButtonDivider;
	}

	public String getWebViewBackgroundColor() {
		return webViewBackgroundColor;
	}

	public void setWebViewBackgroundColor(String webViewBackgroundColor) {
		this.webViewBackgroundColor = webViewBackgroundColor;
	}

	/**
	 * Null until setFooterBackgroundColor is called; updateBranding never writes it.
	 */
	public String getFooterBackgroundColor() {
		return footerBackgroundColor;
	}

	public void setFooterBackgroundColor(String footerBackgroundColor) {
		this.footerBackgroundColor = footerBackgroundColor;
	}

	/**
	 * Fixed like the shade background; no key in the map can override it.
	 */
	public String getWarningColor() {
		return "#f1ae1d";
	}
	
}
