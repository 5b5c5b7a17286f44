/*
 * Response type holding the customer's registered cards, from the older /Cards call.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class MobileCardResponse extends MobileStatusResponse {
	public List<Card> cards;
}
