/*
 * One button on an action item, giving its label, target URI or destination code, and analytics
 * event.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class ActionItemButton implements Serializable {

    public String title;
    
    public String destinationURI;
    public int destination;
    
    public String analyticsEvent;
}
