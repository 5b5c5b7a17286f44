package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A position in degrees, sent nested as geoLocation {latitude, longitude} in REST bodies.
 */
@SuppressWarnings("serial")
public class GeoLocation implements Serializable {

	public double latitude;

	public double longitude;

	public GeoLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
