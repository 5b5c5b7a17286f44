/*
 * One destination of a transaction, with type, issuer, status, amount and fee, destination details
 * such as gift or remittance codes, and any promo or reward applied. getAccount resolves it to an
 * Account from the activity's account list by accountId.
 */
package com.tordaria.ingosdk.android.http.json.model;

import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

import java.io.Serializable;
import java.util.List;

public class TransactionFundingDestination implements Serializable {
    
    public static class TransactionFundingDestinationProperties implements Serializable {
        
        public String moneyGramRemittanceCode;
        public String moneyGramRemittanceCodeTrackingId;
        
        public String moneyGramCashPickUpByDate;
        public String moneyGramCashPickUpDate;
        public String moneyGramSenderName;
        public String moneyGramOriginationState;
        
        public String moneyGramMobilePassUrl;
        public String moneyGramMobilePassLabel;
        
        public String moneyGramStoreFinderUrl;

        public String amazonGiftCode;
        public String amazonGiftCodeTrackingId;
        public String amazonGiftCodeRedemptionUrl;
    }
    
    public String displayName;
    
    public String accountId;
    
    public int fundingDestinationType;
    
    public int fundingDestinationStatus;
    
    public long destinationAmount;
    
    public long feeAmount;
    public int issuer;
    
    public boolean isFeeWaived;
    
    public TransactionFundingDestinationProperties destinationSpecificProperties;
    
    public PromoInfoModel promoInfo;
    public RewardInfoModel rewardInfo;
    
    /**
     * Only type and issuer are set here; every other field starts null, 0 or false.
     */
    public TransactionFundingDestination(int aFundingDestinationType, int aAccountIssuer) {
        fundingDestinationType = aFundingDestinationType;
        issuer = aAccountIssuer;
    }
    
    /**
     * Returns null for a null activity. Otherwise scans the activity's list in order and returns
     * the first account whose accountId equals this one's; if the list is null or nothing matches,
     * it returns createFakeAmazonAccount(false). For example, with accountId null, String.equals
     * never matches, so the fallback comes back.
     */
    public Account getAccount(AbstractIngoActivity aActivity){
        if (aActivity == null){
            return null;
        }
        
        List<Account> accounts = aActivity.safeCreateAccountsList();
        if (accounts != null){
            for (int i = 0; i < accounts.size(); i++){
                if (accounts.get(i).accountId.equals(accountId)){
                    return accounts.get(i);
                }
            }
        }
            
        return aActivity.createFakeAmazonAccount(false);
    }
   
}
