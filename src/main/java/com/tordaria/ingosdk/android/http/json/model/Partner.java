/*
 * A partner with its name, ID, sponsor bank and the features set on or off for it.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.util.List;

/**
 * A representation of a Partner.
 * 
 */
public class Partner {
    
    public SponsorBank sponsorBank;
    
    public List<ApplicationFeature> features;
    
    public String name;
    
    public String partnerId;
}
