/*
 * Response type pairing a PricingConfig with a CustomerTierInfo, both added to the inherited
 * status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.CustomerTierInfo;
import com.tordaria.ingosdk.android.http.json.model.PricingConfig;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class PricingConfigResponse extends MobileStatusResponse {
	public PricingConfig pricingConfig;
	public CustomerTierInfo tierInfo;
}
