/*
 * A funding source with its fee, ID, type and status; new instances start with a preset ID, type 1
 * and status 0.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of a funding source
 */
@SuppressWarnings("serial")
public class FundingSource implements Serializable {

	public int feeAmount;

	public String fundingSourceId = "00000000-0000-0000-0000-000000000000";

	public int fundingSourceType = 1;

	public int statusCode = 0;
	
}
