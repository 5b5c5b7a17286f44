/*
 * Lets the user add a payment account on a tabbed pager that always has a card page and adds a
 * PayPal page only when the session's "PayPal" feature is enabled. A card added through
 * AddCardAccountFragment ends the screen with RESULT_OK. PayPal outcomes arrive in one of two
 * ways: as a sticky EventBus Intent, received only between onResume and onPause, or through
 * onActivityResult. Either way, success sets RESULT_OK and finishes. A failed sticky event shows a
 * toast, sets RESULT_CANCELED and also finishes. While PayPal is connecting, a scrim covers the
 * content and the action-bar title changes.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentavo.ingo.android.R;
import com.google.android.material.tabs.TabLayout;
import com.tordaria.ingosdk.android.http.json.model.ApplicationFeature;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.fragment.AddCardAccountFragment;
import com.tordaria.ingosdk.android.ui.fragment.PayPalAccountFragment;
import com.tordaria.ingosdk.android.util.ColorUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddAccountActivity extends AbstractIngoActivity
		implements AddCardAccountFragment.CardAccountFragmentCallback, PayPalAccountFragment.PayPalAccountFragmentInterface {
	ViewPager pager;
	TabLayout tabs;
	View root;


	@Override
	protected void initListView() {
	}

	@Override
	protected void gatherViews() {
		tabs = (TabLayout) findViewById(R.id.activity_add_account_tabs);
		pager = (ViewPager) findViewById(R.id.activity_add_account_pager);
		root = findViewById(R.id.activity_add_account_root);
	}
	
	@Override
	public void onCardAccountAdded(String accountNumber) {
		// The result is set before finish, so the caller sees RESULT_OK.
		setResult(RESULT_OK);

		// The issuer comes from the first digit only. For example, "4111…" gives 4, "Visa", and
		// "6011…" gives 6, "unknown". accountNumber must start with a digit.
		int accountNum = Integer.parseInt(accountNumber.substring(0, 1));

		String issuer;

		switch(accountNum) {
		default:
			issuer = "unknown";
			break;

		case 4: //Visa
			issuer = "Visa";
			break;

		case 5: //Mastercard
			issuer = "MasterCard";
			break;

		}

		Bundle metricsParams = new Bundle();
		metricsParams.putString("accountType", "card");
		metricsParams.putString("accountIssuer", issuer);
		finish();
	}

	@Override
	public void addPayPalAccountClicked() {
		// Despite the helper's name, VISIBLE here shows the scrim under the connecting title. The
		// cancel button hides it again and restores the normal title.
		hidePayPalScrim(getString(R.string.activity_add_account_connecting_paypal_title), View.VISIBLE);
		findViewById(R.id.activity_add_account_paypal_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hidePayPalScrim(getString(R.string.activity_add_account_title), View.GONE);
			}
		});
	}
	
	/**
	 * Sets the action-bar title and the scrim's visibility together.
	 */
	private void hidePayPalScrim(String title, int visibility) {
		setActionBarTitle(title);
		findViewById(R.id.paypal_adding_scrim).setVisibility(visibility);
	}
	
	@Override
	protected void applyBranding(){
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		int bgColor = ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor());
		
		root.setBackgroundColor(bgColor);
		// The scrim gets the same colour as the content, so it fully covers the page behind it.
		findViewById(R.id.paypal_adding_scrim).setBackgroundColor(bgColor);
	}
	
	/**
	 * Returns false whenever there is no session, no feature list, no "PayPal" feature, or that
	 * feature is disabled.
	 */
	public boolean isPayPalEnabled() {
		boolean paypalEnabled = false;
		if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getApplicationFeatures() != null) {
			ApplicationFeature paypal = getApplicationFeature("PayPal");
			if (paypal != null && paypal.isEnabled) {
				paypalEnabled = true;
			}
		}
		return paypalEnabled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		setActionBarTitle(getString(R.string.activity_add_account_title));

		pager.setAdapter(new AddAccountPagerAdapter(getSupportFragmentManager()));

		TabLayout.Tab cardTab = tabs.newTab();
		cardTab.setText(getString(R.string.activity_add_account_card_tab_title));
		tabs.addTab(cardTab);

		// onCreate and AddAccountPagerAdapter both call isPayPalEnabled, so the number of tabs and
		// the number of pages agree.
		if (isPayPalEnabled()) {
			TabLayout.Tab paypalTab = tabs.newTab();
			paypalTab.setText(getString(R.string.activity_add_account_paypal_tab_title));
			tabs.addTab(paypalTab);
		}

		// setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels shown
		// come from AddAccountPagerAdapter.tabs.
		tabs.setupWithViewPager(pager);

	}

	public void onPaypalAddFailure(){
		// Posted with runOnUiThread, so the toast is shown on the main thread whatever thread the
		// call comes from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AddAccountActivity.this.getApplicationContext(), "Account Not Added", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onPaypalAddSuccess(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AddAccountActivity.this.getApplicationContext(), "Account Added", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Because the subscription is sticky, a result Intent posted while this screen was paused
		// is delivered as soon as it registers here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause(){
		// Unregistering before super.onPause stops events from arriving once the screen is no
		// longer in front.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Subscribe(sticky = true)
	public void onIntentEvent(Intent intent){
		if (intent != null && intent.getBooleanExtra("com.zentavo.ingo.android.extra.success", false)){

			setResult(RESULT_OK);
			Bundle metricsParams = new Bundle();
			metricsParams.putString("accountType", "internetWalletAccount");
			metricsParams.putString("accountIssuer", "PayPal");
			onPaypalAddSuccess();
		} else {
			onPaypalAddFailure();
			setResult(RESULT_CANCELED);
		}
		// Clears every sticky event on the default bus, so the same Intent is not delivered again
		// on a later registration. The screen then finishes on both success and failure.
		EventBus.getDefault().removeAllStickyEvents();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK carrying a true success extra closes the screen. Any other result
		// leaves the user on the pager.
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("com.zentavo.ingo.android.extra.success", false)) {
			setResult(RESULT_OK);
			Bundle metricsParams = new Bundle();
			metricsParams.putString("accountType", "internetWalletAccount");
			metricsParams.putString("accountIssuer", "PayPal");
			finish();
		}
	}

	private class AddAccountPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed when the adapter is built. Its length is the page count, so position 1 is
		 * requested only when PayPal is enabled.
		 */
		private String[] tabs = isPayPalEnabled()? new String[]{"Card", "PayPal"} : new String[]{"Card"};
		
		public AddAccountPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new AddCardAccountFragment();
				
			case 1:
				return new PayPalAccountFragment();
				
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}
	}
}
