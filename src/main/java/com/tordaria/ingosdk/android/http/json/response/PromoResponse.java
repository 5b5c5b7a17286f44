/*
 * Response type reporting promo validity, a validAccounts list of strings and an amount held as a
 * long.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class PromoResponse extends MobileStatusResponse {
    public boolean         isValid;
    public List<String>  validAccounts;
    public long   amount;
}
