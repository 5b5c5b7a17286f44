/*
 * Serializable holder pairing a numeric error code with its message text.
 */
package com.tordaria.ingosdk.android.http.json.response.base;

import java.io.Serializable;

public class MobileStatusResponse implements Serializable {

	public int errorCode;
	public String errorMessage;

}
