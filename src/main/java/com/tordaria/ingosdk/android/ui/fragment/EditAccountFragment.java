package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tordaria.ingosdk.android.http.json.model.Account;

/**
 * Base of the account edit screens: holds the account passed in the arguments and the host that
 * performs the delete and update requests.
 */
public abstract class EditAccountFragment extends Fragment {

	/**
	 * Implemented by the host activity, which sends the requests to the server.
	 */
	public interface EditAccountInterface {
		void deleteAccount(Account account);

		void editAccount(Account account);
	}

	protected Account account;
	protected EditAccountInterface callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement EditAccountInterface.
		callback = (EditAccountInterface) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			account = (Account) getArguments().getSerializable("com.zentavo.ingo.android.extra.account");
		}
	}
}
