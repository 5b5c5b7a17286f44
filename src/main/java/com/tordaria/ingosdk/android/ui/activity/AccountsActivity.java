/*
 * Lists the user's registered accounts and works in one of two modes, chosen by a boolean intent
 * extra. In list mode, tapping an account opens EditAccountActivity. In selection mode, tapping an
 * account returns it to the caller and closes the screen. The link button starts
 * AddAccountActivity. When an add or edit screen returns RESULT_OK, refreshAccountsList either
 * reloads the accounts from the server into the shared user session, or rebuilds the list from
 * that session as it stands. It also wires the navigation drawer and applies branded background
 * colour and image.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.adapter.AccountsAdapter;
import com.tordaria.ingosdk.android.ui.adapter.AccountsRecyclerViewAdapter;
import com.tordaria.ingosdk.android.ui.listener.AccountClickRunnable;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.util.List;

public class AccountsActivity extends AbstractIngoActivity implements AccountsAdapter.AccountsAdapterClickCallback {
	/**
	 * These request codes let onActivityResult tell an add screen's result from an edit screen's
	 * result.
	 */
	public static final int REQUEST_ADD_ACCOUNT = 555;
	public static final int REQUEST_EDIT_ACCOUNT = 556;
	
	/**
	 * Uses the account field inherited from AccountClickRunnable, so that field must be set before
	 * run is called.
	 */
	public class AccountsActivityClickListener extends AccountClickRunnable {
		public void run() {
			super.run();
			onAccountClicked(account);
		}
	}

	RecyclerView accountList;
	IngoButton linkAccount;
	View root;

	boolean isSelectionMode;

	@Override
	protected void initListView() {
		// The drawer's item click listener receives AccountsActivity.class along with the drawer
		// and adapter.
		navigationDrawerAdapter = new NavigationAdapter(this, 4);
		navigationListView.setAdapter(navigationDrawerAdapter);
		navigationListView.setOnItemClickListener(
				new NavigationAdapter.NavigationItemClickListener(this, drawerLayout, navigationDrawerAdapter, AccountsActivity.class));
	}

	@Override
	protected void gatherViews() {
		accountList = (RecyclerView)findViewById(R.id.activity_accounts_list);
		root = findViewById(R.id.activity_accounts_root);

		navigationListView = (ListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		linkAccount = (IngoButton) findViewById(R.id.activity_accounts_link_button);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra defaults to false, so a plain launch opens list mode.
		isSelectionMode = getIntent().getBooleanExtra("com.zentavo.ingo.android.extra.select", false);

		setContentView(R.layout.activity_accounts);

		setActionBarTitle(getString(isSelectionMode?
				R.string.activity_accounts_title_select:
				R.string.activity_accounts_title_list));

		AccountsRecyclerViewAdapter adapter = new AccountsRecyclerViewAdapter(
				safeCreateAccountsList(false), new AccountsActivityClickListener(), this, false, true);
		accountList.setAdapter(adapter);
		accountList.setLayoutManager(new LinearLayoutManager(this));

		initDrawer();
		linkAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountsActivity.this, AddAccountActivity.class);
				startActivityForResult(intent, REQUEST_ADD_ACCOUNT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// This branch does not pass the result on to super, while the edit branch and the default
		// branch do.
		case REQUEST_ADD_ACCOUNT:
			if (resultCode == RESULT_OK) {
				// nothing is read from the data; the accounts are reloaded from the server instead
				refreshAccountsList(true);
			}
			break;
		case REQUEST_EDIT_ACCOUNT:
			if (resultCode == RESULT_OK) {
				// The edit screen decides whether a server reload is needed. When it says nothing,
				// the pull extra defaults to true and the list is reloaded.
				refreshAccountsList(data.getBooleanExtra("com.zentavo.ingo.android.extra.pull", true));
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * With pull true, the accounts are fetched from the server and stored on the session's
	 * customer web API before the list is rebuilt. With pull false, the list is rebuilt straight
	 * from the session.
	 */
	public void refreshAccountsList(boolean pull) {
		if (pull) {
			getAccounts(new BaseApiCallAsyncTaskCallback(this) {
				@Override
				protected void onSuccess(MobileStatusResponse baseResponse) {
					GetRegisteredAccountsResponse getRegisteredAccountsResponse = (GetRegisteredAccountsResponse) baseResponse;
					// On a null response the session keeps its old accounts, and the list is still
					// rebuilt from them.
					if (getRegisteredAccountsResponse != null) {
						InstanceManager.getUserSession().getCustomerWebApi().accounts = getRegisteredAccountsResponse.accounts;
					}
					setAdapterFromSession();
				}
			});
		} else {
			setAdapterFromSession();
		}
	}
	
	private void setAdapterFromSession() {
		List<Account> accountsList = safeCreateAccountsList(false);
		// A fresh adapter is created on each refresh instead of updating the old one.
		accountList.setAdapter(new AccountsRecyclerViewAdapter(
				accountsList, new AccountsActivityClickListener(), this, false, true));
	}

	@Override
	public void onAccountClicked(Account account) {
		// List mode opens the editor for that account. Selection mode hands the account back as
		// RESULT_OK and finishes.
		if (!isSelectionMode) {
			Intent intent = new Intent(this, EditAccountActivity.class);
			intent.putExtra("com.zentavo.ingo.android.extra.account", account);
			startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("com.zentavo.ingo.android.extra.account", account);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void applyBranding(){
		super.applyBranding();

		IngoBranding branding = IngoBranding.getInstance();
		int contentBackground = ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor());
		
		// The colour is set first, so it stays as the background if the drawable below cannot be
		// resolved.
		root.setBackgroundColor(contentBackground);

		try {
			// When the name is not found, getIdentifier returns 0. getDrawable then throws, which
			// leaves only the colour in place and logs a warning.
			Drawable contentBackgroundDrawable = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(contentBackgroundDrawable);
		}
		catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}

}
