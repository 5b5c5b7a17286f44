/*
 * Response type for registered accounts. Its one constructor stores the given list as passed, so
 * the class has no no-argument constructor.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class GetRegisteredAccountsResponse extends MobileStatusResponse {

	public List<Account> accounts;

	public GetRegisteredAccountsResponse(List<Account> accounts) {
		this.accounts = accounts;
	}
}
