/*
 * A short view of one transaction: ID, amount, creation time, status, user-entered amount and
 * deposit type, plus its destinations, each with ID, name, status and load amount.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;
import java.util.List;

public class TransactionSummary implements Serializable {
    
    public String transactionId;
    public long transactionAmount;    
    public String createdOn;
    public long transactionStatus;    
    public long userEnteredAmount;
    public long depositType;    
    
    public List<TransactionSummaryFundingDestination> fundingDestinations;    
    
    public class TransactionSummaryFundingDestination implements Serializable {
        public String fundingDestinationId;
        
        public String displayName;    
        public long fundingStatus;
        public long loadAmount;
        
    
    }
    
   
}
