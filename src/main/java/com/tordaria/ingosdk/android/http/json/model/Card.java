package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A registered card as the older /Cards call returns it. hashId names the card art.
 */
@SuppressWarnings("serial")
public class Card implements Serializable {

	public String hashId;

	public String cardNickname;

	/**
	 * Expiry as "MMYY".
	 */
	public String expirationMonthYear;
}
