/*
 * Abstract request base that carries location as one nested GeoLocation object instead of flat
 * fields.
 */
package com.tordaria.ingosdk.android.http.json.request.base;

import com.tordaria.ingosdk.android.http.json.model.GeoLocation;

public abstract class WebApiRequestContainingGeoLocation extends BaseRequest {
    public GeoLocation geoLocation;
}
