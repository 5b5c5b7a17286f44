package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A fee option and the amount that is loaded after it, both in cents.
 */
@SuppressWarnings("serial")
public class Fee implements Serializable {

	public long fee;

	public long netLoadAmount;
}
