/*
 * One item for display: destination code, title and subtitle, type, sort order, up to two buttons
 * and extra styling properties.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class ActionItem implements Serializable {

    public int destination;
    
    public String title;
    public String subTitle;
    
    public int type;
    
    public int order;
    
    public ActionItemButton actionItemButton1;
    public ActionItemButton actionItemButton2;
    
    public ActionItemSpecificProperties actionItemSpecificProperties;
}
