/*
 * Response type holding a list of key/value pairs, such as the application properties.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class StringListResponse extends MobileStatusResponse {
	public List<KeyValuePair> values;
}
