/*
 * The bank behind a partner: name, identifier, description and load limits with per-transaction
 * bounds and daily, weekly and monthly velocity amounts in cents.
 */
package com.tordaria.ingosdk.android.http.json.model;

public class SponsorBank {

    public class LoadLimits {
        public long minTransactionAmountInCents;
        public long maxTransactionAmountInCents;
        
        public long monthlyVelocityAmountInCents;
        public long weeklyVelocityAmountInCents;
        public long dailyVelocityAmountInCents;
    }
    
    public String name;
    public String identifier;
    public String description;
    
    public LoadLimits loadLimits;
}
