package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Changes the nickname of a registered card.
 */
public final class UpdateCardNicknameRequest extends BaseRequest {

	public String cardId;
	public String cardNickname;

	@Override
	public String getMethodName() {
		return UPDATE_CARD_NICKNAME;
	}
}
