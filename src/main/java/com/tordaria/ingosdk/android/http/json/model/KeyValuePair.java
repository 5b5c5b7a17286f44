package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * One named value, as in the server's list of application properties.
 */
@SuppressWarnings("serial")
public class KeyValuePair implements Serializable {

	public String key;

	public String value;
}
