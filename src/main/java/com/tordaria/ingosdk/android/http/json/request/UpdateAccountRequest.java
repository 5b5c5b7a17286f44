/*
 * Carries one Account to update, reuses the account-registration progress text, gives no call name
 * and keeps the inherited reply type.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public class UpdateAccountRequest extends BaseRequest {

    public Account account;
	
	@Override
	public String getMethodName() {
		return null;
	}

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_register_account);
    }
}
