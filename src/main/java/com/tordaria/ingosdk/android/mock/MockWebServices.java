/*
 * Supplies canned server responses for the mock transport. Each public method is named after a
 * mobile API operation and returns the text of a JSON file from the app's assets.
 * MockSpykeMobileAPI finds these methods by reflection and passes the request as the only
 * argument. A single instance is built from the first Context given to setInstance, and that
 * context's assets provide the files. Most methods ignore the request; GetTransactionHistory reads
 * it to pick a page, and GetReviewStatus counts its calls so that later polls get different
 * content.
 */
package com.tordaria.ingosdk.android.mock;

import android.content.Context;

import com.tordaria.ingosdk.android.http.json.request.GetTransactionHistoryRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public final class MockWebServices {

    /**
     * Created once by setInstance and never cleared; getInstance returns null before that.
     */
    private static MockWebServices instance;
    private static final Object lock = new Object();
    /**
     * Used only to open asset files; the first Context passed in is kept for the life of the
     * process.
     */
    private final Context context;
    /**
     * Counts GetReviewStatus calls on this instance and is never reset, so from the third call
     * onward the second branch is always taken.
     */
    private int getReviewStatusCount = 0;

    private MockWebServices(final Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context and return the
     * existing one.
     */
    public static MockWebServices setInstance(final Context context) {
        synchronized(lock) {
            if(instance == null) {
                instance = new MockWebServices(context);
            }

            return instance;
        }
    }

    /**
     * Returns null if setInstance has not run, and the reflective call in MockSpykeMobileAPI then
     * fails.
     */
    public static MockWebServices getInstance() {
        synchronized(lock) {
            return instance;
        }
    }

    /* Mocks for mobile API server responses */

    public String CreateTransactionAttempt(final BaseRequest request) {
        // Method names must match the URL's operation segment, ignoring case, because dispatch is
        // by name; a renamed method makes its operation fail with "is not valid".
        return readJSONFromFile("CreateTransactionAttemptResponse.json");
    }

    public String AcceptTermsAndConditions(final BaseRequest request) {
        // Every operation that only reports a status reads MobileStatusResponse_ErrorCode_0.json,
        // whatever the request holds.
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String AuthenticateCustomer(final BaseRequest request) {
        // All four authentication operations return the same MobileAuthResponse.json, so the mock
        // answers them identically.
        return readJSONFromFile("MobileAuthResponse.json");
    }

    public String AuthenticateCustomerSSO(final BaseRequest request) {
        return readJSONFromFile("MobileAuthResponse.json");
    }

    public String AuthenticateCustomerWithFacebook(final BaseRequest request) {
        return readJSONFromFile("MobileAuthResponse.json");
    }

    public String AuthenticatePartner(final BaseRequest request) {
        return readJSONFromFile("MobileAuthResponse.json");
    }

    public String CancelTransaction(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String ChangePassword(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String CheckIfCustomerExists(final BaseRequest request) {
        // CheckIfCustomerExists and ValidateCustomerKycQuestions share one boolean file;
        // IsBinAllowed and IsSessionValid share another.
        return readJSONFromFile("BooleanResponse_Value_false.json");
    }

    public String CreateTransaction(final BaseRequest request) {
        return readJSONFromFile("TransactionResponse.json");
    }

    public String DeleteCard(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String GetApplicationProperties(final BaseRequest request) {
        return readJSONFromFile("StringListResponse.json");
    }

    public String GetCustomerProfile(final BaseRequest request) {
        return readJSONFromFile("MobileCustomerResponse.json");
    }

    public String GetImages(final BaseRequest request) {
        return readJSONFromFile("ImageRequestResponse.json");
    }

    public String GetRegisteredCards(final BaseRequest request) {
        return readJSONFromFile("MobileCardResponse.json");
    }

    public String GetReviewStatus(final BaseRequest request) {
        // The count is raised first: call 1 sees 1 and call 2 sees 2, both under 3, and call 3
        // sees 3.
        ++this.getReviewStatusCount;
        String resultString;
        if (this.getReviewStatusCount < 3) {
            resultString = readJSONFromFile("ReviewStatusResponse_ProcessingStatus_1101.json");

            // the first two calls report status 1101 as 1014
            resultString = resultString.replace("1101", "1014");
        } else {
            // Both branches read the same file; only the replacement differs.
            resultString = readJSONFromFile("ReviewStatusResponse_ProcessingStatus_1101.json");

            // from the third call on, status 1014 is reported as 1101
            resultString = resultString.replace("1014", "1101");
        }
        return resultString;
    }

    public String GetSocialPostInfo(final BaseRequest request) {
        return readJSONFromFile("SocialPostResponse.json");
    }

    public String GetStaticContent(final BaseRequest request) {
        return readJSONFromFile("StringResponse.json");
    }

    public String GetTermsAndConditions(final BaseRequest request) {
        return readJSONFromFile("MobileTermsAndConditionsResponse.json");
    }

    public String GetTransactionHistory(final BaseRequest request) {
        String resultString;

        // Assumes a GetTransactionHistoryRequest was passed; any other BaseRequest throws
        // ClassCastException, which MockSpykeMobileAPI wraps.
        final GetTransactionHistoryRequest transactionHistoryRequest = (GetTransactionHistoryRequest)request;

        // An empty paging reference gets the 10-result file; any other reference gets the 9-result
        // file, so every later page returns the same content.
        if(StringUtils.isStringEmpty(transactionHistoryRequest.pagingTransactionReferenceNumber)) {
            resultString = readJSONFromFile("TransactionSearchResponse_ProcessingStatus_1011_10_Results.json");
        } else {
            resultString = readJSONFromFile("TransactionSearchResponse_ProcessingStatus_1011_9_Results.json");
        }

        return resultString;
    }

    public String IsBinAllowed(final BaseRequest request) {
        return readJSONFromFile("BooleanResponse_Value_true.json");
    }

    public String IsSessionValid(final BaseRequest request) {
        return readJSONFromFile("BooleanResponse_Value_true.json");
    }

    public String PersistPromoTransaction(final BaseRequest request) {
        return readJSONFromFile("PersistPromoStatusResponse.json");
    }

    public String PersistTransactionAndGetFees(final BaseRequest request) {
        return readJSONFromFile("PersistStatusResponse.json");
    }

    public String ProcessTransaction(final BaseRequest request) {
        return readJSONFromFile("ProcessingStatusResponse2_IsReviewRequired_true.json");
    }

    public String RegisterCard(final BaseRequest request) {
        // Returns the same file as GetRegisteredCards, so the mock gives no separate registration
        // result.
        return readJSONFromFile("MobileCardResponse.json");
    }

    public String RegisterCustomerInformation(final BaseRequest request) {
        return readJSONFromFile("EnrollmentStatusResponse.json");
    }

    public String ResendCustomerEmailCode(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String ResetPassword(final BaseRequest request) {
        // ResetPassword and ResetPasswordWithEmail share PasswordResetResponse.json; SignUpUser,
        // SignUpUserWithFacebook and RegisterCustomerInformation share
        // EnrollmentStatusResponse.json.
        return readJSONFromFile("PasswordResetResponse.json");
    }

    public String ResetPasswordWithEmail(final BaseRequest request) {
        return readJSONFromFile("PasswordResetResponse.json");
    }

    public String SignOut(final BaseRequest request) {

        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String SignUpUser(final BaseRequest request) {

        return readJSONFromFile("EnrollmentStatusResponse.json");
    }

    public String SignUpUserWithFacebook(final BaseRequest request) {
        return readJSONFromFile("EnrollmentStatusResponse.json");
    }

    public String StoreImage(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String SubmitFrankedCheck(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String SubscribeNotifications(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String UpdateCardExpiration(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String UpdateCardNickname(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String UpdateCustomerProfile(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String UploadKYCDocument(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String ValidateCustomerEmailCode(final BaseRequest request) {
        return readJSONFromFile("MobileStatusResponse_ErrorCode_0.json");
    }

    public String ValidateCustomerKycQuestions(final BaseRequest request) {
        return readJSONFromFile("BooleanResponse_Value_false.json");
    }

    public String ValidateImages(final BaseRequest request) {
        return readJSONFromFile("Validate_Images_Response.json");
    }

    /**
     * Opens the named file from the context's assets and returns its text; an IOException, such as
     * a missing asset, is rethrown as a RuntimeException with the original as its cause.
     */
    private String readJSONFromFile(final String fileName) {
        try {
            final InputStream stream = this.context.getAssets().open(fileName);
            final String response = IOUtils.extractStringFromInputStream(stream);
            IOUtils.safeClose(stream);
            return response;
        } catch (final IOException e) {
            throw new RuntimeException(e.toString(), e);
        }
    }
}
