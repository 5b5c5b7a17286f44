/*
 * Styling and reference details for an action item: logo tier, colors, header, image URL and
 * transaction reference number.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class ActionItemSpecificProperties implements Serializable {

    /**
     * Values meant for logoType; the field is a plain String, so other values are not rejected.
     */
    public static final String LOGO_TYPE_GOLD = "gold";
    public static final String LOGO_TYPE_SILVER = "silver";
    public static final String LOGO_TYPE_BASIC = "basic";

    public String logoType;
    public String backgroundColor;
    public String textColor;
    
    public String header;
    
    public String imageURL;
    
    public String transactionReferenceNumber;
}
