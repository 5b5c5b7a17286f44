/*
 * Response type holding the list of AvailableFundingDestination entries. The list is null when the
 * response never sets it.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.AvailableFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class AvailableDestinationsResponse extends MobileStatusResponse {
	public List<AvailableFundingDestination> availableDestinations;
}
