/*
 * Shows the signed-in customer's address and phone numbers from the user session, lets the user
 * change them, and sends the changes to the server. A spinner of state abbreviations sits behind a
 * state text field. Tapping or focusing the field shows and opens the spinner, and a pick copies
 * the abbreviation back into the field and hides the spinner again. Submit runs validateForm,
 * builds an update request from the trimmed fields plus the stored first and last names, and
 * executes it. On success the profile is fetched again, stored in the user session and written
 * back into the form by populateUiFromSession.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.request.UpdateCustomerProfileRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.ViewUtils;

/**
 * Allows the user to edit their profile such as phone numbers and address.
 */
public class EditProfileActivity extends AbstractIngoActivity {
	private View root;
	/**
	 * Customer read from the user session by populateUiFromSession; onCreate reads it afterward to
	 * preselect the stored state in the spinner, so it must be set first.
	 */
	private CustomerWebApi customer;
	private EditText streetAddress1, streetAddress2, mobilePhone, homePhone, city, zip;
	private ImageView logo;
	private IngoButton submit;
	private Spinner state;
	/**
	 * True while the spinner uses the normal item layout for a real state, false while it shows
	 * the gray placeholder layout for position 0; it starts false to match the gray adapter set in
	 * onCreate.
	 */
	private boolean stateItemNormal;
	private LinearLayout rootlayout;
	/**
	 * Shows the chosen state abbreviation; the spinner is only made visible while the user is
	 * picking.
	 */
	private EditText stateEditText;

	@Override
	protected void gatherViews() {
		logo = (ImageView) findViewById(R.id.activity_edit_profile_logo_left);
		root = findViewById(R.id.activity_edit_profile_root);
		streetAddress1 = (EditText) findViewById(R.id.activity_edit_profile_street_address_1);
		streetAddress2 = (EditText) findViewById(R.id.activity_edit_profile_street_address_2);
		mobilePhone = (EditText) findViewById(R.id.activity_edit_profile_mobile_phone);
		homePhone = (EditText) findViewById(R.id.activity_edit_profile_home_phone);
		state = (Spinner) findViewById(R.id.activity_edit_profile_state_spinner);
		city = (EditText) findViewById(R.id.activity_edit_profile_city);
		zip = (EditText) findViewById(R.id.activity_edit_profile_zip);
		submit = (IngoButton) findViewById(R.id.activity_edit_profile_submit_button);
		stateEditText = (EditText) findViewById(R.id.activity_edit_profile_state_edittext);
		rootlayout = (LinearLayout) findViewById(R.id.activity_edit_profile_root_layout);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding iData = IngoBranding.getInstance();
		
		// set logo
		Drawable mDrawable;
		// A missing logo name makes getDrawable throw Resources.NotFoundException, which is logged
		// and leaves the layout's own image in place.
		try {
			mDrawable = getResources()
					.getDrawable(
							getResources().getIdentifier(iData.getPartnerLogo(), "drawable",
									getApplicationContext().getPackageName()));
			logo.setImageDrawable(mDrawable);
		} catch (Resources.NotFoundException e) {
			logger.error("Could not find partner logo", e);
		}
		
		// set background
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(iData.getContentBackgroundColor()));
		// The background color set just before stays when no background image resource is found; a
		// found image replaces it.
		try {
			Drawable mBgDrawable = getResources()
					.getDrawable(
							getResources().getIdentifier(iData.getContentBackgroundImage(), "drawable",
									getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(mBgDrawable);
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		setActionBarTitle(getString(R.string.activity_edit_profile_title));
		
		// Starts with the gray item layout because the initial selection is position 0, the
		// placeholder that validateForm treats as no state chosen.
		final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this,
				R.array.us_states_abbreviations_not_required, R.layout.simple_spinner_dropdown_item_gray);
		usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The second listener below calls this one to swap the gray placeholder layout.
		final OnItemSelectedListener stateLayoutListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Rebuilds the adapter only when the selection crosses between the placeholder and
				// a real state. For example, with the flag false, picking position 5 sets it true,
				// installs the normal layout and reselects 5; a later event for 5 or any other
				// real state returns here, as does position 0 while the flag is false.
				if ((pos > 0) == stateItemNormal) return;
				stateItemNormal = pos > 0;
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(EditProfileActivity.this,
						R.array.us_states_abbreviations_not_required,
						pos > 0 ? R.layout.simple_spinner_item : R.layout.simple_spinner_dropdown_item_gray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				EditProfileActivity.this.state.setAdapter(adapter);
				// A newly set adapter does not keep the old selection, so the picked position is
				// set again.
				EditProfileActivity.this.state.setSelection(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
		state.setAdapter(usStateAdapter);
		
		// Address fields get the session watcher, while the two phone fields get the platform's
		// watcher that formats digits as a phone number during typing.
		streetAddress2.addTextChangedListener(new IsSessionValidTextWatcher());
		streetAddress1.addTextChangedListener(new IsSessionValidTextWatcher());
		city.addTextChangedListener(new IsSessionValidTextWatcher());
		zip.addTextChangedListener(new IsSessionValidTextWatcher());
		mobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		homePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		// Must run before the selection loop below, which reads the customer field this call sets.
		populateUiFromSession();

		// A chosen state is copied into stateEditText and the spinner hides again, so the text
		// field is what the user sees.
		state.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the original adapter, which is built from the same array as any
				// replacement adapter, so a position maps to the same abbreviation.
				stateEditText.setText(usStateAdapter.getItem(position).toString());
				state.setVisibility(View.INVISIBLE);
				// Passes the event on so the item layout follows whether a real state or the
				// placeholder is selected.
				stateLayoutListener.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				state.setVisibility(View.INVISIBLE);
			}
		});
		// get the state from the customer object and select the state from the array.
		for (int i = 0; i < usStateAdapter.getCount(); i++) {
			// A missing customer, address or stored state leaves the spinner at its first item.
			if (customer == null || customer.address == null || customer.address.state == null) {
				break;
			}
			// Compares in upper case, so a stored value differing only in letter case still
			// matches; the first match is selected and the loop stops.
			if (((String) usStateAdapter.getItem(i)).toUpperCase().equals(customer.address.state.toUpperCase())) {
				state.setSelection(i);
				break;
			}
		}

		// Clicking or focusing the state field reveals the spinner and opens its list at once, so
		// the field acts as the spinner's trigger.
		stateEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				state.setVisibility(View.VISIBLE);
				state.performClick();
			}
		});

		stateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					state.setVisibility(View.VISIBLE);
					state.performClick();
				}

			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateForm()) {
					ViewUtils.hideKeyboardForView(submit);

					UpdateCustomerProfileRequest req = new UpdateCustomerProfileRequest();
					// First and last names are not on this form, so they are copied unchanged from
					// the session customer.
					CustomerWebApi currentCustomer = InstanceManager.getUserSession().getCustomerWebApi();
					req.firstName = currentCustomer.firstName;
					req.lastName = currentCustomer.lastName;
					req.mobileNumber = ViewUtils.getTrimmedString(mobilePhone);
					req.homeNumber = ViewUtils.getTrimmedString(homePhone);
					req.addressLine1 = ViewUtils.getTrimmedString(streetAddress1);
					req.addressLine2 = ViewUtils.getTrimmedString(streetAddress2);
					req.city = ViewUtils.getTrimmedString(city);
					// The state comes from the spinner selection, not from stateEditText;
					// validateForm has already rejected position 0.
					req.state = state.getSelectedItem().toString().trim();
					req.zip = ViewUtils.getTrimmedString(zip);

					executeApiCallAsyncTask(new UpdateCustomerProfileInGoAsyncTaskCallback(), req);
				}
			}
		});
	}

	/**
	 * Copies the session customer's address, phones and state into the form and caches the
	 * customer; also called after a successful update to show the refreshed profile.
	 */
	public void populateUiFromSession() {
		customer = InstanceManager.getUserSession().getCustomerWebApi();
		if (customer != null) {
			streetAddress1.setText(customer.address.addressLine1);
			streetAddress2.setText(customer.address.addressLine2);
			city.setText(customer.address.city);
			zip.setText(customer.address.zipCode);
			mobilePhone.setText(customer.mobileNumber);
			homePhone.setText(customer.homePhoneNumber);
			
			final String[] states = getResources().getStringArray(R.array.us_states_abbreviations_not_required);
			// Case-insensitive match against the same array the spinner uses; with no match, or no
			// stored state, stateEditText keeps its current text.
			for (int i = 0; i < states.length; i++) {
				if (states[i].equalsIgnoreCase(customer.address.state))
				stateEditText.setText(states[i].toString());	
		}
	}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Makes the root layout visible 200 ms after each start, through a Handler on the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditProfileActivity.this.rootlayout.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	private boolean validateForm() {
		try {
			if (ViewUtils.getTrimmedString(mobilePhone).length() == 0) {
				throw new FormInvalidException(getString(R.string.form_validation_mobile_phone_missing));
			} else if (ViewUtils.getTrimmedString(streetAddress1).length() == 0) {
				throw new FormInvalidException(getString(R.string.form_validation_street_one_missing));
			} else if (ViewUtils.getTrimmedString(city).length() == 0) {
				throw new FormInvalidException(getString(R.string.form_validation_city_missing));
			} else if (state.getSelectedItemPosition() == 0) {
				throw new FormInvalidException(getString(R.string.form_validation_state_missing));
			} else if (ViewUtils.getTrimmedString(zip).length() != 5) {
				throw new FormInvalidException(getString(R.string.form_validation_zip_invalid));
			}

			return true;

		} catch (FormInvalidException e) {
			ShowAlertDialog.showAlertDialog(EditProfileActivity.this, EditProfileActivity.class, null, e.getMessage(),
					R.string.dialog_attention_dismiss_action, null, 0, null);

			return false;
		}
	}

	@Override
	protected void initListView() {
	}

	/**
	 * Handles a successful profile update by showing a toast and asking the server for the full
	 * profile again.
	 */
	private final class UpdateCustomerProfileInGoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
		public UpdateCustomerProfileInGoAsyncTaskCallback() {
			super(EditProfileActivity.this);
		}

		@Override
		public void onSuccess(MobileStatusResponse response) {
			Toast.makeText(EditProfileActivity.this, R.string.dialog_edit_profile_successful_toast, Toast.LENGTH_SHORT)
					.show();

			EditProfileActivity.this.getCustomerProfile(new GetCustomerProfileInGoAsyncTaskCallback(), true);
		}
	}

	/**
	 * Receives the refetched profile, stores it in the user session and refreshes the form from
	 * it.
	 */
	private final class GetCustomerProfileInGoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
		public GetCustomerProfileInGoAsyncTaskCallback() {
			super(EditProfileActivity.this);
		}

		@Override
		public void onSuccess(MobileStatusResponse response) {
			// The cast relies on the profile call answering with a CustomerResponse.
			CustomerResponse customerResp = (CustomerResponse) response;

			InstanceManager.getInstance().retrieveInstance(UserSession.class)
					.setCustomer(customerResp.customer);

			EditProfileActivity.this.populateUiFromSession();
		}
	}
}
