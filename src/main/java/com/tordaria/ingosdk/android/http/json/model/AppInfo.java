/*
 * App-level switches and amount limits for gift codes and a payment service; the enabled flags are
 * Strings, not booleans.
 */
package com.tordaria.ingosdk.android.http.json.model;

public class AppInfo {

    public String isAmazonGiftCodeEnabled;
    public String amazonGiftCardDisclaimer;
    public int amazonGiftCodeMax;
    public int amazonGiftCodeMin;
    
    public String isMoneyGramGiftCodeEnabled;
    public String moneyGramGiftCodeDisclaimer;
    public int moneyGramGiftCodeMax;
    public int moneyGramGiftCodeMin;
    
    public String isPayPalEnabled;
}
