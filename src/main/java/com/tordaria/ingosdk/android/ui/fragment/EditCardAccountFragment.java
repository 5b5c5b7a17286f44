/*
 * Shows one saved card account read-only at first, and lets a single menu action switch into edit
 * mode and then act as save. onCreate reads the Account from the fragment arguments. onViewCreated
 * fills the card, expiry, nickname and billing-address views from it and ends with disableEditing,
 * so the screen opens in display mode. The first press of the action calls enableEditing; a later
 * press runs isFormValid, copies the form back into the same account object and passes it to the
 * callback inherited from EditAccountFragment. The state is chosen in a spinner that stays hidden
 * behind a text field and appears only on click or focus.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.model.SponsorBank;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.InputFilterCreditCardExpirationYearTwoDigits;
import com.tordaria.ingosdk.android.util.InputFilterMinMax;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;

public class EditCardAccountFragment extends EditAccountFragment {
	private static Logger logger = new Logger(EditCardAccountFragment.class);
	private EditText expirationYear;
	private EditText expirationMonth;
	private View expirationLayout;
	private TextView transactionLimit;
	private Spinner stateSpinner;
	private EditText stateEditText;
	private EditText nicknameEditText;
	private ImageView cardLogo;
	private RelativeLayout rootLayout;
	private LinearLayout editBillingLayout;
	private LinearLayout displayBillingLayout;
	private TextView nicknameLabelTextView;
	/**
	 * False while the screen only displays the account; set to true when the menu action becomes
	 * save, and back to false once a valid save has handed the account to the callback.
	 */
	private boolean isInEditMode = false;
	
	/**
	 * The account is stored as a serializable argument under the same key onCreate reads, so it is
	 * restored if the system rebuilds the fragment.
	 */
	public static EditCardAccountFragment newInstance(Account a) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.zentavo.ingo.android.extra.account", a);
		EditCardAccountFragment fragment = new EditCardAccountFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A non-null account is a precondition: a missing argument is only logged, and
		// onViewCreated reads account fields without a null check.
		account = (Account) getArguments().getSerializable("com.zentavo.ingo.android.extra.account");
		if(account == null) {
			logger.error("Cannot Create Edit Card Account Fragment Without Account Argument");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_edit_card_account, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater lf, ViewGroup container, Bundle savedInstanceState) {
		return lf.inflate(R.layout.fragment_edit_card_account, container, false);
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing one attention
	 * dialog with the matching message and returning false; it returns true only when every check
	 * that applies to the account type passes.
	 */
	public boolean isFormValid() {
		// The nickname is trimmed, so a nickname made only of spaces counts as missing.
		if (TextUtils.isEmpty(getNickname())) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), 
					null, getString(R.string.form_validation_card_nickname_missing), 
					R.string.dialog_attention_dismiss_action, null, 0, null);
				return false;
		}
	
		// account type 2 has no expiration or billing address to validate
		if (account.accountType == 2) {
			return true;
		}
		
		// The pattern allows an empty string, so the emptiness test is what rejects blank input;
		// the input filter caps the month at 12 and this check refuses 0.
		if (TextUtils.isEmpty(getExpiryMonth()) || 
			!getExpiryMonth().matches("[0-9]*") || Integer.parseInt(getExpiryMonth()) == 0) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), 
					null, getString(R.string.form_validation_card_expiration_month_missing), 
					R.string.dialog_attention_dismiss_action, null, 0, null);
			return false;
		}
		
		// Unlike the month, the year gets no range check here; any all-digit value passes.
		if (TextUtils.isEmpty(getExpiryYear()) || 
			!getExpiryYear().matches("[0-9]*")) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), 
					null, getString(R.string.form_validation_card_expiration_year_missing), 
					R.string.dialog_attention_dismiss_action, null, 0, null);
				return false;
		}
		
		// The zip must be exactly five characters after trimming, so "1234" and "12345-6789" both
		// fail; its characters are not checked to be digits.
		if (getZipCode().length() != 5) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
					null, getString(R.string.form_validation_card_zip_missing),
					R.string.dialog_attention_dismiss_action, null, 0, null);
			return false;
		}
		
		if (getAddress1().length() == 0) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
					null, getString(R.string.form_validation_card_address_missing),
					R.string.dialog_attention_dismiss_action, null, 0, null);
			
			return false;
		}
		
		if (getCity().length() == 0) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
					null, getString(R.string.form_validation_card_city_missing),
					R.string.dialog_attention_dismiss_action, null, 0, null);
			
			return false;
		}
		
		Spinner stateSpinner = (Spinner) getView().findViewById(R.id.fragment_edit_card_account_state_spinner);
		// Position 0 of the states array counts as no choice, so only a position of 1 or more
		// passes.
		if(stateSpinner.getSelectedItemPosition() <= 0) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
					null, getString(R.string.form_validation_card_state_missing),
					R.string.dialog_attention_dismiss_action, null, 0, null);
			
			return false;
		}
			
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == R.id.action_edit_account) {
			// While editing, the same action works as save.
			if(isInEditMode) {
				if (isFormValid()) {
					account.accountNickname = getNickname(); 
					
					if (account.accountType != 2) {
						// Rebuilds the expiry as two month characters followed by the year,
						// padding a one-digit month: month "3" and year "27" give "0327", and
						// month "11" gives "1127". onViewCreated splits this string at index 2, so
						// the month part must stay two characters.
						account.accountSpecificProperties.cardExpiryDate = (getExpiryMonth().length() == 1 ? "0" : "") + getExpiryMonth() + getExpiryYear();
						
						account.address.addressLine1 = getAddress1();
						account.address.addressLine2 = getAddress2();
						account.address.zipCode = getZipCode();
						account.address.city = getCity();
						account.address.state = getState();
					}
					
					// The account is changed in place before it is handed over, so the callback
					// gets the same instance this fragment keeps.
					callback.editAccount(account);
					isInEditMode = false;
				}
			} else {
				// On the first press the action becomes a save icon and title, and the fields are
				// unlocked.
				item.setIcon(getResources().getDrawable(R.drawable.ic_action_save));
				item.setTitle(getString(R.string.action_save_account));
				enableEditing();
				isInEditMode = true;
			}
			
			return true;
		}
		
		// Any other menu item is left to the parent class.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each getter below looks its view up by id in getView(), so it works only while the view
	 * exists; every one except getState trims surrounding whitespace.
	 */
	private String getZipCode() {
		EditText zipEditText = (EditText) getView().findViewById(R.id.fragment_edit_card_zip);
		return zipEditText.getText().toString().trim();
	}
	
	private String getExpiryMonth() {
		EditText expiringMonthEditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month);
		// Slashes are removed, so text such as "03/" reads as "03".
		return expiringMonthEditText.getText().toString().trim().replace("/", "");
	}
	
	private String getExpiryYear() {
		EditText expiringYearEditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year);
		return expiringYearEditText.getText().toString().trim().replace("/", "");
	}
	
	private String getNickname() {
		EditText accountNicknameEditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_nickname);
		return accountNicknameEditText.getText().toString().trim();
	}
	
	private String getAddress1() {
		EditText address1EditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_address_1);
		return address1EditText.getText().toString().trim();
	}
	
	private String getAddress2() {
		EditText address2EditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_address_2);
		return address2EditText.getText().toString().trim();
	}
	
	private String getCity() {
		EditText cityEditText = (EditText) getView().findViewById(R.id.fragment_edit_card_account_city);
		return cityEditText.getText().toString().trim();
	}
	
	private String getState() {
		Spinner stateSpinner = (Spinner) getView().findViewById(R.id.fragment_edit_card_account_state_spinner);
		// Returns the label of the selected item, not its position; on save, isFormValid has
		// already rejected position 0.
		return stateSpinner.getSelectedItem().toString();
	}
	
	/**
	 * Binds the views, fills them from account and wires the listeners, then calls disableEditing
	 * last, so display mode and the read-only billing summary are built from values already
	 * loaded.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		editBillingLayout = (LinearLayout) view.findViewById(R.id.fragment_edit_card_edit_billing_layout);
		displayBillingLayout = (LinearLayout) view.findViewById(R.id.fragment_edit_card_display_billing_layout);
		stateSpinner = (Spinner) view.findViewById(R.id.fragment_edit_card_account_state_spinner);
		stateEditText = (EditText) view.findViewById(R.id.fragment_edit_card_account_state);
		nicknameEditText = (EditText) view.findViewById(R.id.fragment_edit_card_account_nickname);
		nicknameLabelTextView = (TextView) view.findViewById(R.id.fragment_edit_account_nickname_label);
		cardLogo = (ImageView) view.findViewById(R.id.fragment_edit_card_logo);
		rootLayout = (RelativeLayout) view.findViewById(R.id.fragment_card_account_root_layout);
		transactionLimit = (TextView) view.findViewById(R.id.fragment_edit_paypal_account_transaction_limit);
		
		Drawable accountLogoDrawable = AccountIssuerType.getAccountIssuerDrawable(getActivity(), account.accountIssuer);
		cardLogo.setImageDrawable(accountLogoDrawable);
		
		// The last four digits are shown only when present and all digits, behind masked groups:
		// "1234" becomes "**** **** **** 1234". Otherwise the builder stays empty and the field
		// falls back to "****" below.
		StringBuilder obsfuscatedAccountNumber = new StringBuilder();
		if(account.accountSpecificProperties != null && account.accountSpecificProperties.lastFourOfCard != null && TextUtils.isDigitsOnly(account.accountSpecificProperties.lastFourOfCard)) {
			obsfuscatedAccountNumber.append("**** **** **** ").append(account.accountSpecificProperties.lastFourOfCard);
		}
		
		if (!TextUtils.isEmpty(account.accountHolderName)) {
			((EditText) view.findViewById(R.id.fragment_edit_card_account_cardholder)).setText(account.accountHolderName);
		} else{
			((EditText) view.findViewById(R.id.fragment_edit_card_account_cardholder)).setText(" ");
		}
		
		if (!TextUtils.isEmpty(obsfuscatedAccountNumber)) {
			((EditText) view.findViewById(R.id.fragment_edit_card_account_number)).setText(obsfuscatedAccountNumber);
		} else {
			((EditText) view.findViewById(R.id.fragment_edit_card_account_number)).setText("****");	
		}
		
		expirationYear = (EditText) getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year);
		expirationMonth = (EditText) getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month);
		expirationLayout = (View) getView().findViewById(R.id.fragment_edit_card_account_expiration_layout);
		
		// Without a stored expiry, the whole expiration row is hidden. Otherwise the stored string
		// is split into its first two characters as the month and the rest as the year, so "0327"
		// gives "03" and "27". The stored value must therefore be at least two characters long.
		if(account.accountSpecificProperties == null || TextUtils.isEmpty(account.accountSpecificProperties.cardExpiryDate)) {
			expirationLayout.setVisibility(View.GONE);
		} else {		
			expirationMonth.setText(account.accountSpecificProperties.cardExpiryDate.substring(0, 2));
			expirationYear.setText(account.accountSpecificProperties.cardExpiryDate.substring(2));
		}
		
		expirationYear.setFilters(new InputFilter[]{new InputFilterCreditCardExpirationYearTwoDigits()});
		expirationMonth.setFilters(new InputFilter[]{new InputFilterMinMax(0, 12)});
		
		// Both expiry fields start with clicks and long clicks disabled; enableEditing turns
		// clicking back on for them, but long clicks stay off.
		expirationMonth.setClickable(false);
		expirationMonth.setLongClickable(false);
		expirationMonth.setOnLongClickListener(new PreventOnLongClickListener());
		
		expirationYear.setClickable(false);
		expirationYear.setLongClickable(false);
		expirationYear.setOnLongClickListener(new PreventOnLongClickListener());

		nicknameEditText.setText(account.accountNickname);
		
		((EditText) view.findViewById(R.id.fragment_edit_card_account_address_1)).setText(account.address.addressLine1);
		((EditText) view.findViewById(R.id.fragment_edit_card_account_address_2)).setText(account.address.addressLine2);
		((EditText) view.findViewById(R.id.fragment_edit_card_account_city)).setText(account.address.city);
		// account.address and its state must be non-null here; the state is also matched against
		// the spinner items below.
		stateEditText.setText(account.address.state.toString());
		
		// Delete goes straight to the callback, whether or not the screen is in edit mode.
		view.findViewById(R.id.fragment_edit_account_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.deleteAccount(account);
			}
    	});

		((EditText) getView().findViewById(R.id.fragment_edit_card_zip)).setText(account.address.zipCode);
		
		IngoBranding.getInstance();
		final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.us_states_abbreviations_not_required, R.layout.simple_spinner_dropdown_item_gray);
		usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.us_states_abbreviations_not_required, (pos > 0) ? R.layout.simple_spinner_item : R.layout.simple_spinner_dropdown_item_gray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	
	        	stateSpinner.setAdapter(adapter);
	        	stateSpinner.setSelection(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
        });
        stateSpinner.setAdapter(usStateAdapter);
        // Picking an item copies its abbreviation into stateEditText, which is the field the user
        // sees. The spinner is then hidden again with INVISIBLE, so it keeps its place in the
        // layout.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				stateEditText.setText(usStateAdapter.getItem(pos).toString());
				stateSpinner.setVisibility(Spinner.INVISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				stateSpinner.setVisibility(Spinner.INVISIBLE);
			}

        });
        
        // Preselects the stored state by a case-insensitive match against the adapter labels, so a
        // stored "ca" matches the item "CA". If nothing matches, the spinner stays at position 0,
        // which isFormValid treats as no state chosen.
        for (int i = 0; i < usStateAdapter.getCount(); i++) {
			if(usStateAdapter.getItem(i).toString().toUpperCase().equals(account.address.state.toUpperCase())) {
				stateSpinner.setSelection(i);
				break;
			}
		}
        
        // Tapping the state text shows the spinner and opens its drop-down, so the text field
        // stands in for the spinner.
        stateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stateSpinner.setVisibility(Spinner.VISIBLE);
				stateSpinner.performClick();
			}
        });
       
        // Gaining focus, for example through keyboard navigation, opens the drop-down in the same
        // way as a tap.
        stateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					stateSpinner.setVisibility(Spinner.VISIBLE);
					stateSpinner.performClick();
				}
			}
        	
        });
        
        // Limits are shown only when the session has a sponsor bank, and sb.loadLimits must then
        // be non-null. The three cent amounts fill the format string in order: per transaction,
        // daily, weekly.
        SponsorBank sb = InstanceManager.getUserSession().getSponsorBank();
		if (sb != null) {
			long maximumTransactionAmountInCents = sb.loadLimits.maxTransactionAmountInCents;
			long dailyVelocityAmountInCents = sb.loadLimits.dailyVelocityAmountInCents;
			long weeklyVelocityAmountInCents = sb.loadLimits.weeklyVelocityAmountInCents;
			
			transactionLimit.setText(String.format(getString(R.string.fragment_edit_card_account_transaction_limit), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), maximumTransactionAmountInCents), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), dailyVelocityAmountInCents), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), weeklyVelocityAmountInCents)));
		}
		// This must come last, because it builds the billing summary from the address already in
		// account and hides the edit layout.
		disableEditing();
	}
	
	public void displayBillingAddress() {
		getView().findViewById(R.id.fragment_edit_card_display_billing_layout).setVisibility(View.VISIBLE);
		((IngoTextView) getView().findViewById(R.id.fragment_edit_card_display_billing_address1)).setText(account.address.addressLine1);
		if(!TextUtils.isEmpty(account.address.addressLine2)) {
			getView().findViewById(R.id.fragment_edit_card_display_billing_address2).setVisibility(View.VISIBLE);
			((IngoTextView) getView().findViewById(R.id.fragment_edit_card_display_billing_address2)).setText(account.address.addressLine2);
		}
		StringBuilder cityStateZip = new StringBuilder();
		cityStateZip.append(account.address.city + ", ");
		cityStateZip.append(account.address.state + "  ");
		cityStateZip.append(account.address.zipCode);
		((IngoTextView) getView().findViewById(R.id.fragment_edit_card_display_billing_city_state_zip)).setText(cityStateZip);
	}
	
	/**
	 * The underlines under the expiry fields are shown only in edit mode.
	 */
	public void showEditTextUnderline(){
		getView().findViewById(R.id.fragment_edit_card_expiration_month_underline).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.fragment_edit_card_expiration_year_underline).setVisibility(View.VISIBLE);
	}
	
	public void hideEditTextUnderline(){
		getView().findViewById(R.id.fragment_edit_card_expiration_month_underline).setVisibility(View.GONE);
		getView().findViewById(R.id.fragment_edit_card_expiration_year_underline).setVisibility(View.GONE);
	}
	
	/**
	 * The soft keyboard is requested for the nickname, the one field unlocked for every account
	 * type. Billing and expiry fields, and the edit billing layout, are unlocked only when
	 * accountType is not 2.
	 */
	public void enableEditing() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(nicknameEditText, InputMethodManager.SHOW_IMPLICIT);
		getView().findViewById(R.id.fragment_edit_card_account_nickname).setEnabled(true);
		getView().findViewById(R.id.fragment_edit_card_account_nickname).requestFocus();
		
		if(account.accountType != 2) {
			displayBillingLayout.setVisibility(View.GONE);
			editBillingLayout.setVisibility(View.VISIBLE);
			nicknameLabelTextView.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year).setClickable(true);
			getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month).setClickable(true);
			getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_zip).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_account_city).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_account_state).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_account_address_1).setEnabled(true);
			getView().findViewById(R.id.fragment_edit_card_account_address_2).setEnabled(true);
			stateEditText.setEnabled(true);
			showEditTextUnderline();
		}
	}
	
	/**
	 * Locks every field for all account types and rebuilds the billing summary from account.
	 */
	public void disableEditing() {
		editBillingLayout.setVisibility(View.GONE);
		displayBillingLayout.setVisibility(View.VISIBLE);
		nicknameLabelTextView.setVisibility(View.GONE);
		displayBillingAddress();
		getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year).setClickable(false);
		getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month).setClickable(false);
		getView().findViewById(R.id.fragment_edit_card_account_number_expiration_year).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_number_expiration_month).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_cardholder).setClickable(false);
		getView().findViewById(R.id.fragment_edit_card_account_nickname).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_zip).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_city).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_state).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_address_1).setEnabled(false);
		getView().findViewById(R.id.fragment_edit_card_account_address_2).setEnabled(false);
		stateEditText.setEnabled(false);
		
		// The host activity rebuilds the options menu, which calls onCreateOptionsMenu again and
		// re-inflates the menu resource.
		getActivity().invalidateOptionsMenu();
		
		hideEditTextUnderline();
	}

	public void onStart() {
		super.onStart();
		
		// The no-argument Handler posts to the looper of the calling thread, so the root layout
		// becomes visible on that thread 200 ms after onStart.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootLayout.setVisibility(View.VISIBLE);
				
			}
		}, 200);
	}
}
