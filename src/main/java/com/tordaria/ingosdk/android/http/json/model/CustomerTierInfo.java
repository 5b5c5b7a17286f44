/*
 * The customer's tier, count of completed transactions and text describing that progress.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class CustomerTierInfo implements Serializable {

    public int customerTier;
    public int completedTransactionCount;
    
    public String completedTransactionProgressDescription;
}
