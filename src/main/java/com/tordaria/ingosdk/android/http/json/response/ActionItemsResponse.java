/*
 * Response type holding a list of ActionItem entries on top of the common MobileStatusResponse
 * fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.ActionItem;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class ActionItemsResponse extends MobileStatusResponse {

	public List<ActionItem> actionItems;

}
