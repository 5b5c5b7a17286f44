/*
 * Runnable carrying an adapter, an account and a list position as public fields; its run body is
 * empty.
 */
package com.tordaria.ingosdk.android.ui.listener;

import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.ui.adapter.AccountsRecyclerViewAdapter;

public class AccountClickRunnable implements Runnable {

	public AccountsRecyclerViewAdapter adapter;
	
	public Account account;
	public int position;
	
	@Override
	public void run() {
	}

}
