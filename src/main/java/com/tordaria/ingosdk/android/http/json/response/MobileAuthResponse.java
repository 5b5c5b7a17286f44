/*
 * Final response type for sign-in results. It combines session and partner identity, flags that
 * decide whether the terms or the privacy policy must be shown, a list of restricted API names and
 * the customer's details.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public final class MobileAuthResponse extends MobileStatusResponse {

    public String     sessionId;
    public boolean    isAuthenticated;
    public boolean    showTermsAndConditions;
    public boolean    showPrivacyPolicy;
    public String     termsToShow;
    public String     partnerId;
    public List<String> restrictedAPIs;
    public boolean    hasTransactionsInFrankingPendingState;
    public Customer   customerInfo;
    public String     partnerName;
}
