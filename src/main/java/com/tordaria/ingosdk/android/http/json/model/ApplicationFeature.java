/*
 * Describes one named feature as a name, an on-off flag and an optional configuration block. The
 * constants list the names that code can compare against name. The configuration carries
 * disclaimers, tutorial and dialog text and amount bounds for the gift code features, in one shape
 * shared by all features.
 */
package com.tordaria.ingosdk.android.http.json.model;

public class ApplicationFeature {
    
    public static final String FEATURE_AMAZON_GIFT_CODE = "AmazonGiftCode";
    public static final String FEATURE_MONEYGRAM_GIFT_CODE = "MoneyGramGiftCode";
    public static final String FEATURE_PAYPAL = "PayPal";
    public static final String FEATURE_THUMBNAIL_RETRIEVAL = "ThumbnailRetrieval";
    public static final String FEATURE_PRE_FUNDING_AUTHORIZATION = "PreFundingAuthorization";
    public static final String FEATURE_SMALL_OR_MEDIUM_BUSINESS = "SmallOrMediumBusiness";
    public static final String FEATURE_FRIENDBUY_SIGN_UP_REWARD = "FriendBuySignUpReward";
    public static final String FEATURE_FRIENDBUY_REFERRAL_CONVERSION_REWARD = "FriendBuyReferralConversionReward";
    public static final String FEATURE_EXTERNAL_LOOKUP = "ExternalLookup";
    public static final String FEATURE_PARTNER_LOAD_LIMITS = "PartnerLoadLimits";
    public static final String FEATURE_MULTIPLE_LEGAL_DOCUMENTS = "MultipleLegalDocuments";
    public static final String FEATURE_CREDIT_CARD_BILL_PAYMENT = "CreditCardBillPayment";


    
    public String name;
    
    public boolean isEnabled;
    
    /**
     * One shape for every feature, so fields that are never set stay null or 0.
     */
    public FeatureConfiguration featureConfigurations;
    
    /**
     * Inner, not static, so each instance holds a reference to an enclosing ApplicationFeature and
     * can only be created through one.
     */
    public class FeatureConfiguration {
        public String amazonGiftCardDisclaimer;
        public int amazonGiftCodeMax;
        public int amazonGiftCodeMin;
        
        public String moneyGramGiftCodeDisclaimer;
        public int moneyGramGiftCodeMax;
        public int moneyGramGiftCodeMin;
        
        public String moneyGramTutorialDisclaimer;
        public String moneyGramMobileInfoDialog;
    }

}
