package com.tordaria.ingosdk.android.http.json.model;

/**
 * The last position found by LocationService, with the country code and state it lies in.
 */
public class LocationData {

	private double latitude;
	private double longitude;
	private String countryCode;
	private String state;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setState(String state) {
		this.state = state;
	}
}
