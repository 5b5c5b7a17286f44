/*
 * Collects a customer's registration details, prefilled from the session customer, and submits
 * them once every required field passes validation. onCreate leaves at once with RESULT_CLOSE_ALL
 * when no session customer exists. Otherwise it loads the layout, wires the watchers and the state
 * picker, and fills the form. A submit click runs isFormValid, then a fine-location permission
 * check, then the registration call. On success it fetches the customer profile, stores it in the
 * UserSession, and finishes with RESULT_OK. A location error from the registration call restarts
 * the chain at the permission check.
 */
package com.zentavo.ingo.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.zentavo.ingo.android.ui.fragment.BirthDatePickerDialogFragment;
import com.zentavo.ingo.android.ui.fragment.SSNReasonsDialog;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.RegisterCustomerInformationRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.EmailUtils;
import com.karumi.dexter.Dexter;

public class CompleteRegistrationActivity extends AbstractIngoActivity {

	/**
	 * Public request code for starting this activity for a result; nothing in this class reads it.
	 */
	public static final int COMPLETE_REGISTRATION_REQUEST_CODE = 11215;
	
	private ScrollView root;
	private TextView whyDoWeRequireTextView;
	private TextView privacyPolicyTextView;
	private CheckBox privacyPolicySwitch;
	
	private EditText email;
	private EditText firstName;
	private EditText lastName;
	
	private EditText streetAddress1;
	private EditText streetAddress2;
	private EditText city;
	private EditText zip;
	
	private EditText mobilePhone;
	private EditText homePhone;
	
	private EditText dateOfBirth;
	private EditText ssn;
	private EditText ssnConfirmation;
	
	private Spinner state;
	/**
	 * True while the spinner uses the normal item layout because a real state is chosen, and false
	 * while it shows the gray placeholder layout; it starts false to match the gray adapter set in
	 * onCreate.
	 */
	private boolean stateItemNormal;
	
	private IngoButton submit;
	private EditText stateEditText;

	private EditText invite;

	/**
	 * Binds each field to its layout view; the casts assume each id names that widget type, or a
	 * ClassCastException is thrown.
	 */
	@Override
	protected void gatherViews() {
		root = (ScrollView) findViewById(R.id.activity_sign_up_root);
		
		whyDoWeRequireTextView = (TextView) findViewById(R.id.activity_sign_up_why_do_we_require);
		privacyPolicyTextView = (TextView) findViewById(R.id.activity_sign_up_privacy_policy_link);
		privacyPolicySwitch = (CheckBox) findViewById(R.id.activity_sign_up_privacy_policy_switch);
		
		email = (EditText) findViewById(R.id.activity_sign_up_email);
		firstName = (EditText) findViewById(R.id.activity_sign_up_first_name);
		lastName = (EditText) findViewById(R.id.activity_sign_up_last_name);
		
		streetAddress1 = (EditText) findViewById(R.id.activity_sign_up_street_address_1);
		streetAddress2 = (EditText) findViewById(R.id.activity_sign_up_street_address_2);
		
		mobilePhone = (EditText) findViewById(R.id.activity_sign_up_mobile_phone);
		homePhone = (EditText) findViewById(R.id.activity_sign_up_home_phone);
		
		dateOfBirth = (EditText) findViewById(R.id.activity_sign_up_dob);
		ssn = (EditText) findViewById(R.id.activity_sign_up_ssn);
		ssnConfirmation = (EditText) findViewById(R.id.activity_sign_up_confrim_ssn);
		
		state = (Spinner) findViewById(R.id.activity_sign_up_state_spinner);
		city = (EditText) findViewById(R.id.activity_sign_up_city);
		zip = (EditText) findViewById(R.id.activity_sign_up_zip);
		
		submit = (IngoButton) findViewById(R.id.activity_sign_up_submit_button);
		stateEditText = (EditText) findViewById(R.id.activity_sign_up_state_edittext);
		invite = (EditText) findViewById(R.id.acitivty_sign_up_invite);
	}
	
	@Override
	protected void initListView() {
		// no list view
	}
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
		
		IngoBranding ingoBranding = IngoBranding.getInstance();
		
		// The branding color is set first, so it remains the background if the image lookup below
		// fails.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));
		
		try {
			// getIdentifier returns 0 for a drawable name it cannot find, and getDrawable(0) then
			// throws; the catch logs this and keeps the color background.
			Drawable createPromoCodeDrawable = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(createPromoCodeDrawable);
		}
		catch(Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}
	
    @Override
    public void onBackPressed() {
		ShowAlertDialog.showAlertDialog(this, CompleteRegistrationActivity.class, 
		    	R.string.cancel_registration_title, 
		    	R.string.cancel_registration_message, 
		    	R.string.cancel_registration_negative, 
		    	new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface arg0, int arg1) {
			        	// RESULT_CANCELED tells the caller that the registration was abandoned
			        	// rather than completed.
			        	setResult(RESULT_CANCELED);
			        	CompleteRegistrationActivity.this.finish();
			        }
		    	},
		    	R.string.cancel_registration_positive,
		    	new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface arg0, int arg1) {
			            // don't do anything
			        }
		    	});
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked before setContentView because populateUi and the later requests read this
		// customer; without it the screen cannot be filled.
		if (null == InstanceManager.getUserSession()
				|| null == InstanceManager.getUserSession().getCustomer()) 
		{
			logger.error("Creating CompleteRegistrationActivity, but do not have a session. Exiting.");
			// RESULT_CLOSE_ALL, not RESULT_CANCELED, is what the caller gets when there is no
			// session at all.
			setResult(RESULT_CLOSE_ALL);
			finish();
			return;
		}
		
		// Every listener below dereferences the view fields, so they must be bound by the time the
		// layout is set.
		setContentView(R.layout.activity_complete_registration);
		setActionBarTitle(getString(R.string.activity_complete_registration_title));
		
		// Both phone fields format their digits as they are typed.
		mobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		homePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		ssn.addTextChangedListener(new IsSessionValidTextWatcher());
		ssnConfirmation.addTextChangedListener(new IsSessionValidTextWatcher());
		firstName.addTextChangedListener(new IsSessionValidTextWatcher());
		lastName.addTextChangedListener(new IsSessionValidTextWatcher());
		city.addTextChangedListener(new IsSessionValidTextWatcher());
		zip.addTextChangedListener(new IsSessionValidTextWatcher());
		dateOfBirth.addTextChangedListener(new IsSessionValidTextWatcher());
		// Tapping the birth date field opens the date picker instead of relying only on typed
		// input.
		dateOfBirth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				birthDateOnClick((EditText)v);
			}
		});
		
		email.addTextChangedListener(new IsSessionValidTextWatcher());
		streetAddress2.addTextChangedListener(new IsSessionValidTextWatcher());
		streetAddress1.addTextChangedListener(new IsSessionValidTextWatcher());
		
		// Starts with the gray item layout because position 0, the placeholder entry, is selected
		// at first.
		final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this, R.array.us_states_abbreviations_not_required, R.layout.simple_spinner_dropdown_item_gray);
		usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		final AdapterView.OnItemSelectedListener stateLayoutListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The swap below calls setSelection, and that fires this callback again; returning
				// when the style already matches stops the loop. Example: picking position 5 while
				// stateItemNormal is false sets it true, rebuilds the adapter and reselects 5, and
				// the repeat call sees (5 > 0) == true and returns.
				if ((position > 0) == stateItemNormal) return;
				stateItemNormal = position > 0;
				// The adapter is rebuilt from the same array and only its item layout changes:
				// normal for a real state, gray for the placeholder.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(CompleteRegistrationActivity.this, R.array.us_states_abbreviations_not_required, (position > 0)?R.layout.simple_spinner_item:R.layout.simple_spinner_dropdown_item_gray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				state.setAdapter(adapter);
				// setAdapter drops the current selection, so the chosen position is restored here.
				state.setSelection(position);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		state.setAdapter(usStateAdapter);
		
		// The spinner sits hidden behind this text field; a tap makes it visible and opens its
		// dropdown straight away.
		stateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state.setVisibility(View.VISIBLE);
				state.performClick();
			}
		});
		
		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// usStateAdapter reads the same array resource as every rebuilt adapter, so its
				// item at this position matches whatever adapter is installed.
				stateEditText.setText(usStateAdapter.getItem(position).toString());
				// The spinner is hidden again after each pick, so only the text field shows the
				// chosen abbreviation.
				state.setVisibility(View.INVISIBLE);
				// The item-layout swap is delegated here because the spinner holds this one
				// listener.
				stateLayoutListener.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				state.setVisibility(View.INVISIBLE);
			}			
		});
		
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompleteRegistrationActivity.this, PrivacyPolicyActivity.class);
				// Opens PrivacyPolicyActivity with this extra set to false; its result comes back
				// under GENERIC_REQUEST_CODE.
				intent.putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false);
				startActivityForResult(intent, GENERIC_REQUEST_CODE);
			}
		});
		
		whyDoWeRequireTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the dialog on the fragment manager under a fixed tag.
				new SSNReasonsDialog().show(getFragmentManager(), "DIALOG_SSN_REASONS");
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The permission check and the network call start only after every field passes
				// validation.
				if (isFormValid()) {
					checkPermissionAndSendRequest();
				}
			}
		});
		
		// Runs last, once the watchers and the spinner adapter are in place, so the fields it sets
		// and the state selection it makes go through them.
		populateUi(InstanceManager.getUserSession().getCustomer());
	}

	/**
	 * Also the re-entry point when the registration call reports a location error, so each retry
	 * checks the permission again.
	 */
	public void checkPermissionAndSendRequest(){
		Dexter.withContext(this)
				.withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				.withListener(new ConfigurablePermissionListener(response -> {
					// The registration request is sent only from this callback, on the path the
					// listener takes for the checked permission; the lambda returns null to
					// satisfy its functional type.
					sendRegistrationRequest();
					return null;
				}, this, getString(R.string.dialog_title_permission_denied_location),
						getString(R.string.dialog_message_location_permission_denied),
						getString(R.string.dialog_attention_dismiss_action),
						() -> null, true, true
				))
				.check();
	}

	/**
	 * Builds a Customer from the trimmed field values and sends it with the referrer code; the
	 * call's success then starts the profile refresh.
	 */
	private void sendRegistrationRequest(){
		Customer customer = new Customer();
		
		customer.email = email.getText().toString().trim();
		
		customer.firstName = firstName.getText().toString().trim();
		customer.lastName = lastName.getText().toString().trim();
		
		customer.addressLine1 = streetAddress1.getText().toString().trim();
		customer.addressLine2 = streetAddress2.getText().toString().trim();
		customer.city = city.getText().toString().trim();
		customer.zip = zip.getText().toString().trim();
		
		customer.mobileNumber = mobilePhone.getText().toString().trim();
		customer.homeNumber = homePhone.getText().toString().trim();
		// The date is stored as typed in the field and converted to the customer format only here.
		customer.dateOfBirth = DateUtils.convertDOBToCustomerInfo(dateOfBirth.getText().toString().trim());
		customer.ssn = ssn.getText().toString().trim();
		// Takes the text of the selected item; isFormValid has already required a position above
		// 0, so the placeholder is never sent.
		customer.state = state.getSelectedItem().toString();
		
		RegisterCustomerInformationRequest request =
				new RegisterCustomerInformationRequest();
		request.customer = customer;
		// The invite field is optional, so the referrer code may be an empty string.
		request.referrerCode = invite.getText().toString().trim();
		LocationRequiredApiCallAsyncTaskCallback callback =
				new LocationRequiredApiCallAsyncTaskCallback(this) {
					@Override
					protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
						// Registration success alone does not finish the screen; the updated
						// customer is fetched first.
						sendUpdateProfileRequest();
					}

					@Override
					protected void onLocationErrorRetry() {
						// Goes back through the permission check instead of resending directly.
						checkPermissionAndSendRequest();
					}
				};
		executeAsyncTask(callback, new LocationRequiredApiCallAsyncTask(callback, request));
	}

	public void sendUpdateProfileRequest() {
		getCustomerProfile(new BaseApiCallAsyncTaskCallback(this) {
			@Override
			protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
				CustomerResponse response = (CustomerResponse) mobileStatusResponse;
				// The session customer is replaced with the server's copy before RESULT_OK is
				// returned, so the caller reads the registered data.
				InstanceManager.getInstance().retrieveInstance(UserSession.class).setCustomer(response.customer);
				CompleteRegistrationActivity.this.setResult(Activity.RESULT_OK);
				CompleteRegistrationActivity.this.finish();
			}
		},
				true);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing only that message. Home
	 * phone, second address line and invite are never checked. Example: an empty first name with
	 * an unchecked policy box reports only the first name.
	 */
	public boolean isFormValid() {	
		if(TextUtils.isEmpty(email.getText().toString().trim()) ) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_error_email), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		// Format is checked only after the empty case, so an empty email gets its own message.
		if(!EmailUtils.isEmailValid(email.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_invalid_email), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(firstName.getText().toString().trim())) {	
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_first_name), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(lastName.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_last_name), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(streetAddress1.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_street_address), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(city.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_city), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(zip.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_zip), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_dob), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(TextUtils.isEmpty(ssn.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_ssn), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		// Both entries are trimmed before comparing, so a trailing space in one of them still
		// counts as a match.
		if(!ssn.getText().toString().trim().equals(ssnConfirmation.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_ssn_dont_match), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		// Position 0 is the placeholder entry, so it counts as no state chosen.
		if(state.getSelectedItemPosition() <= 0) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
				getString(R.string.activity_sign_up_enter_state), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		
		if(!privacyPolicySwitch.isChecked()) {
			ShowAlertDialog.showAlertDialog(
				this, 
				CompleteRegistrationActivity.class, 
				null, 
			    getString(R.string.activity_sign_up_you_must_agree), 
				R.string.dialog_attention_dismiss_action, 
				null, 
				0, 
				null
			);
			return false;
		}
		// The mobile phone is required but is checked last, after the policy agreement.
		if(TextUtils.isEmpty(mobilePhone.getText().toString().trim())){
			ShowAlertDialog.showAlertDialog(
					this,
					CompleteRegistrationActivity.class,
					null,
					getString(R.string.activity_sign_up_must_enter_phone),
					R.string.dialog_attention_dismiss_action,
					null,
					0,
					null
			);
			return false;
		}
		return true;
	}
	
	/**
	 * The view must be an EditText for the cast; the SSN field is passed to the picker as well.
	 */
	public void birthDateOnClick(View v) {
		BirthDatePickerDialogFragment fragment = BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment((EditText)v, ssn);
		fragment.show(getSupportFragmentManager(), "birthday!");
	}
	
	/**
	 * Fills only the fields that have a value, so an empty customer value never clears what the
	 * field already holds; a null customer leaves the form untouched.
	 */
	private void populateUi(Customer customer) {
		if(null != customer) {
			if(!TextUtils.isEmpty(customer.email)) {
				email.setText(customer.email);
			}
			else if(!TextUtils.isEmpty(getIntent().getStringExtra(IntentExtras.EMAIL))) {
				email.setText(getIntent().getStringExtra(IntentExtras.EMAIL));
			}
			else {
				String customerServiceNumber = getString(R.string.ingo_customer_service_number);
				// With no email from either source, dismissing this dialog closes the screen with
				// RESULT_CLOSE_ALL.
				ShowAlertDialog.showAlertDialog(
					this, 
					CompleteRegistrationActivity.class, 
					null, // no title
					"There was a problem accessing your account. Please try again. If the problem persists contact customer service. " + customerServiceNumber,
					R.string.dialog_attention_dismiss_action, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				    		setResult(RESULT_CLOSE_ALL);
				    		CompleteRegistrationActivity.this.finish();
						}
					},
					0, 
					null
				);
			}
			
			if(!TextUtils.isEmpty(customer.firstName)) {
				firstName.setText(customer.firstName);
			}
			if(!TextUtils.isEmpty(customer.lastName)) {
				lastName.setText(customer.lastName);
			}
			
			if(!TextUtils.isEmpty(customer.addressLine1)) {
				streetAddress1.setText(customer.addressLine1);
			}
			if(!TextUtils.isEmpty(customer.addressLine2)) {
				streetAddress2.setText(customer.addressLine2);
			}
			if(!TextUtils.isEmpty(customer.city)) {
				city.setText(customer.city);
			}
			if(!TextUtils.isEmpty(customer.zip)) {
				zip.setText(customer.zip);
			}
			
			if(!TextUtils.isEmpty(customer.mobileNumber)) {
				mobilePhone.setText(customer.mobileNumber);
			}
			if(!TextUtils.isEmpty(customer.homeNumber)) {
				homePhone.setText(customer.homeNumber);
			}
			
			if(!TextUtils.isEmpty(customer.state)) {
				// Matches against the us_states_abbreviations array ignoring case, and the loop
				// does not break, so the last matching index wins.
				String[] states = getResources().getStringArray(R.array.us_states_abbreviations);
				
				for(int i = 0; i < states.length; ++i) {
					if(states[i].equalsIgnoreCase(customer.state)) {
						state.setSelection(i);
					}
				}
			}
		}
	}
}
