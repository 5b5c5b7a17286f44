/*
 * Common root for every request object. Each subclass supplies an operation name through
 * getMethodName, may replace the default progress text, and may narrow the response type it
 * expects. The protected constants give subclasses one shared set of operation names. Two requests
 * report the same operation only if they return the same constant. The class is Serializable, so
 * requests can pass through Java serialization, but the progress flag is left out because it is
 * transient.
 */
package com.tordaria.ingosdk.android.http.json.request.base;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
    
    /**
     * Operation names that subclasses return from getMethodName. Renaming a constant changes
     * nothing at runtime. Changing a value changes the name reported by every subclass that
     * returns it.
     */
    protected static final String AUTHENTICATE_PARTNER = "AuthenticatePartner";
    protected static final String AUTHENTICATE_CUSTOMER = "AuthenticateCustomer";
    protected static final String AUTHENTICATE_CUSTOMER_SSO = "AuthenticateCustomerSSO";
    protected static final String SIGN_OUT = "SignOut";
    protected static final String STORE_IMAGE = "StoreImage";
    protected static final String STORE_OCR_DATA = "StoreOcrData";
    protected static final String VALIDATE_IMAGES = "ValidateImages";
    protected static final String ADD_PROMO_CODE = "AddPromoCode";
    protected static final String PERSIST_PROMO_TRANSACTION = "PersistPromoTransaction";
    protected static final String REGISTER_CARD = "RegisterCard";
    protected static final String CREATE_TRANSACTION = "CreateTransaction";
    protected static final String CANCEL_TRANSACTION = "CancelTransaction";
    protected static final String CREATE_TRANSACTION_ATTEMPT = "CreateTransactionAttempt";
    protected static final String PROCESS_TRANSACTION = "ProcessTransaction";
    protected static final String GET_TRANSACTION_HISTORY = "GetTransactionHistory";
    protected static final String UPDATE_CUSTOMER_PROFILE = "UpdateCustomerProfile";
    protected static final String GET_CUSTOMER_PROFILE = "GetCustomerProfile";
    protected static final String RESEND_CUSTOMER_EMAIL_CODE = "ResendCustomerEmailCode";
    protected static final String VALIDATE_CUSTOMER_EMAIL_CODE = "ValidateCustomerEmailCode";
    protected static final String CHANGE_PASSWORD = "ChangePassword";
    protected static final String GET_APPLICATION_PROPERTIES = "GetApplicationProperties";
    protected static final String SUBMIT_FRANKED_CHECK = "SubmitFrankedCheck";
    protected static final String GET_IMAGES = "GetImages";
    protected static final String AUTHENTICATE_CUSTOMER_WITH_FACEBOOK = "AuthenticateCustomerWithFacebook";
    protected static final String SIGN_UP_USER = "SignUpUser";
    protected static final String SIGN_UP_USER_WITH_FACEBOOK = "SignUpUserWithFacebook";
    protected static final String DELETE_CARD = "DeleteCard";
    protected static final String RESET_PASSWORD_WITH_EMAIL = "ResetPasswordWithEmail";
    protected static final String RESET_PASSWORD = "ResetPassword";
    protected static final String LOG_MESSAGES = "LogMessages";
    protected static final String SUBSCRIBE_NOTIFICATIONS = "SubscribeNotifications";
    protected static final String REGISTER_CUSTOMER_INFORMATION = "RegisterCustomerInformation";
    protected static final String GET_REVIEW_STATUS = "GetReviewStatus";
    protected static final String GET_SOCIAL_POST_INFO = "GetSocialPostInfo";
    protected static final String GET_STATIC_CONTENT = "GetStaticContent";
    protected static final String ENROLL_CUSTOMER = "EnrollCustomer";
    protected static final String IS_BIN_ALLOWED = "IsBinAllowed";
    protected static final String CHECK_IF_CUSTOMER_EXISTS = "CheckIfCustomerExists";
    protected static final String PERSIST_TRANSACTION_AND_GET_FEES = "PersistTransactionAndGetFees";
    protected static final String GET_ABOUT_INFO = "GetAboutInfo";
    protected static final String UPDATE_CARD_EXPIRATION = "UpdateCardExpiration";
    protected static final String VALIDATE_CUSTOMER_KYC_QUESTIONS = "ValidateCustomerKycQuestions";
    protected static final String IS_SESSION_VALID = "IsSessionValid";
    protected static final String GET_REGISTERED_CARDS = "GetRegisteredCards";
    protected static final String UPLOAD_KYC_DOCUMENT = "UploadKYCDocument";
    protected static final String GET_TERMS_AND_CONDITIONS = "GetTermsAndConditions";
    protected static final String GET_PRIVACY_POLICY = "GetPrivacyPolicy";
    protected static final String ACCEPT_TERMS_AND_CONDITIONS = "AcceptTermsAndConditions";
    protected static final String ACCEPT_PRIVACY_POLICY = "AcceptPrivacyPolicy";
    protected static final String UPDATE_CARD_NICKNAME = "UpdateCardNickname";

    /**
     * Set to true for each newly constructed instance. Because the field is transient, Java
     * serialization skips it. Field initializers don't run when a Serializable class is
     * deserialized, so a deserialized request reads false here.
     */
    public transient boolean showProgressMessage = true;

    /**
     * Subclasses override this to give operation-specific text. The context resolves the string
     * resource, so it must not be null, and the text follows the context's locale.
     */
    public String getProgressMessage(Context context) {
        return context.getString(R.string.json_request_default);
    }
    
    /**
     * Every subclass must implement this, and every shown subclass returns one of the constants
     * above.
     */
    public abstract String getMethodName();
    
	/**
	 * Returns the plain status type unless a subclass overrides it to name a MobileStatusResponse
	 * subclass with extra fields, as ValidateImagesRequest does.
	 */
	public Class<? extends MobileStatusResponse> getResponseClass() {
        return MobileStatusResponse.class;
    }
}
