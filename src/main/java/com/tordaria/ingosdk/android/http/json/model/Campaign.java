/*
 * A promotional campaign with its ID, code, titles, description, end date as text and active flag.
 */
package com.tordaria.ingosdk.android.http.json.model;

public class Campaign {
    public String campaignId;
    public String code;
    public String title;
    public String subtitle;
    public String description;
    public String endDate;    
    public boolean isActive;
}
