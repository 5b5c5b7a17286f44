/*
 * A promotion's code and the amount it carries.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class PromoInfoModel implements Serializable {
    public long promotionAmount;
    public String promotionCode;
}
