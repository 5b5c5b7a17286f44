/*
 * Abstract request base that adds latitude, longitude, state and country code as flat fields. The
 * coordinates read 0.0 when never set.
 */
package com.tordaria.ingosdk.android.http.json.request.base;

import java.io.Serializable;

public abstract class RequestContainingGeoLocation extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 4199079398873562091L;
    public double geoLatitude;
    public double geoLongitude;
    public String geoState;
    public String countryCode;
}
