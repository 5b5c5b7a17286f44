/*
 * Holds the signed-in user's session: the session id with its last server activity time, the
 * customer record, and cached partner, sponsor, legal document, action item and transaction search
 * data. isSessionValid needs both a session id and activity within the last fifteen minutes, so
 * the code that sets the id must also update the activity time. reset clears everything tied to
 * the current login but first moves the session id into lastSessionId, which stays until
 * clearLastSessionId is called. The black-box string given to the constructor is fixed for the
 * object's life, and reset leaves it alone.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.ApplicationFeature;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.model.SponsorBank;
import com.tordaria.ingosdk.android.http.json.response.ActionItemsResponse;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;

import java.util.LinkedList;
import java.util.List;

public final class UserSession {

    /**
     * 15 * 60 * 1000 = 900000 ms, the idle limit isSessionValid checks against.
     */
    private static final long FIFTEEN_MINUTES_AS_MILLISECONDS = 15 * 60 * 1000;

    /**
     * Stored in CustomerWebApi form; the Customer overloads convert with CustomerWebApi.map in
     * both directions.
     */
    private CustomerWebApi customer;
    private MobileCardResponse mobileCardResponse;
    private String sessionID;
    private String lastSessionId; // need this to be able to accurately determine if user logged out
    private TransactionSearchResponse transactionSearchResponse;
    /**
     * Set only in the constructor and kept through reset.
     */
    private final String welrovexBlackBox;
    private String partnerId;
    private List<ApplicationFeature> applicationFeatures;
    /**
     * Milliseconds on the System.currentTimeMillis clock; reset sets it to 0, so an id set later
     * counts as expired until this is updated.
     */
    private long lastServerActivityTime;
    private String partnerName;
    private SponsorBank sponsorBank;
    private CustomerLegalDocumentsResponse legalDocumentsResponse;
    private ActionItemsResponse actionItemsResponse;

    public UserSession(final String welrovexBlackBox) {
        this.welrovexBlackBox = welrovexBlackBox;
    }

    /**
     * lastSessionId is overwritten only when a current id exists, so a second reset keeps the id
     * saved by the first rather than replacing it with null.
     */
    public void reset() {
        if (this.sessionID != null) {
            this.lastSessionId = this.sessionID;
        }
        this.customer = null;
        this.mobileCardResponse = null;
        this.sessionID = null;
        this.transactionSearchResponse = null;
        this.partnerId = null;
        this.partnerName = null;
        this.sponsorBank = null;
        this.legalDocumentsResponse = null;
        this.applicationFeatures = null;
        this.actionItemsResponse = null;
        this.lastServerActivityTime = 0;
    }

    public void clearLastSessionId() {
        this.lastSessionId = null;
    }

    public String getPartnerId() {
        return this.partnerId;
    }

    public void setPartnerId(final String partnerId) {
        this.partnerId = partnerId;
    }

    public List<ApplicationFeature> getApplicationFeatures() {
        return this.applicationFeatures;
    }

    public void setApplicationFeatures(final List<ApplicationFeature> applicationFeatures) {
        this.applicationFeatures = applicationFeatures;
    }

    public SponsorBank getSponsorBank() {
        return this.sponsorBank;
    }

    /**
     * Returns "" when no sponsor bank is set, otherwise the bank's description as stored, which
     * may itself be null.
     */
    public String getFooterText() {
        String footerText = "";
        if (this.sponsorBank != null) {
            footerText = this.sponsorBank.description;
        }

        return footerText;
    }

    public void setSponsorBank(final SponsorBank sponsorBank) {
        this.sponsorBank = sponsorBank;
    }

    /**
     * False when no customer is set; true only for a customer whose email is verified and who has
     * no pending legal documents.
     */
    public boolean isCustomerPresentAndVerified() {
        return this.customer != null && this.customer.isEmailVerified && !this.customer.hasPendingLegalDocumentsToBeAccepted;
    }

    /**
     * An ingo session is considered valid while there is a sessionID AND
     * as long as the elapsed time from the last server activity was less than
     * 15 minutes.
     */
    public boolean isSessionValid() {
        boolean isSessionValid = false;
        if (this.sessionID != null) {
            // Example: with activity at T, a check at T + 899999 ms is valid and one at T + 900000
            // is not; with the time left at 0 the elapsed value is the whole clock reading, so the
            // check fails.
            final long elapsedTime = System.currentTimeMillis() - this.lastServerActivityTime;
            isSessionValid = elapsedTime < FIFTEEN_MINUTES_AS_MILLISECONDS;
        }

        return isSessionValid;
    }

    public String getWelrovexBlackBox() {
        return this.welrovexBlackBox;
    }

    /**
     * Maps on every call; getCustomerWebApi returns the stored object itself.
     */
    @Deprecated
    public Customer getCustomer() {
        return CustomerWebApi.map(this.customer);
    }

    public CustomerWebApi getCustomerWebApi() {
        return this.customer;
    }

    public void setCustomer(final CustomerWebApi customer) {
        this.customer = customer;
    }

    public void setCustomer(final Customer customer) {
        this.customer = CustomerWebApi.map(customer);
    }

    /**
     * Builds a new wrapper around the customer's accounts on each call, and returns null when no
     * customer is set.
     */
    public GetRegisteredAccountsResponse getRegisteredAccountsResponse() {
        GetRegisteredAccountsResponse response = null;
        if (this.customer != null) {
            response = new GetRegisteredAccountsResponse(this.customer.accounts);
        }

        return response;
    }

    public MobileCardResponse getMobileCardResponse() {
        return this.mobileCardResponse;
    }

    public void setMobileCardResponse(final MobileCardResponse mobileCardResponse) {
        this.mobileCardResponse = mobileCardResponse;
    }

    public TransactionSearchResponse getTransactionSearchResponse() {
        return this.transactionSearchResponse;
    }

    public void setTransactionSearchResponse(final TransactionSearchResponse transactionSearchResponse) {
        this.transactionSearchResponse = transactionSearchResponse;
    }

    public String getSessionID() {
        return this.sessionID;
    }

    public String getLastSessionId() {
        return this.lastSessionId;
    }

    /**
     * Leaves lastServerActivityTime alone, so isSessionValid can still be false until
     * setLastServerActivityTime is called with a current time.
     */
    public void setSessionID(final String sessionID) {
        this.sessionID = sessionID;
    }

    public void setLastServerActivityTime(final long lastServerActivityTime) {
        this.lastServerActivityTime = lastServerActivityTime;
    }

    public String getPartnerName() {
        return this.partnerName;
    }

    public void setPartnerName(final String partnerName) {
        this.partnerName = partnerName;
    }

    public void setRewardsResponse(final CampaignRewardsResponse response) {
        // Precondition: a customer must be set and the response must be non-null, or this throws
        // NullPointerException; the rewards go into the customer, so replacing the customer or
        // calling reset drops them.
        this.customer.campaignRewards = response.campaignRewards;
    }

    /**
     * Never returns null: with no customer it wraps a new empty LinkedList, otherwise the
     * customer's campaignRewards list, which may itself be null.
     */
    public CampaignRewardsResponse getRewardsResponse() {
        CampaignRewardsResponse response;
        if (this.customer == null) {
            response = new CampaignRewardsResponse(new LinkedList<>());
        } else {
            response = new CampaignRewardsResponse(this.customer.campaignRewards);
        }

        return response;
    }

    public ActionItemsResponse getActionItemsResponse() {
        return this.actionItemsResponse;
    }

    public void setActionItemsResponse(final ActionItemsResponse actionItemsResponse) {
        this.actionItemsResponse = actionItemsResponse;
    }

    public void setLegalDocumentsResponse(final CustomerLegalDocumentsResponse legalDocumentsResponse) {
        this.legalDocumentsResponse = legalDocumentsResponse;
    }

    public CustomerLegalDocumentsResponse getLegalDocumentsResponse() {
        return this.legalDocumentsResponse;
    }
}
