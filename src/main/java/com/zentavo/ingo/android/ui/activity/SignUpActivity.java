/*
 * Drives a sign-up form that collects account, address, phone, birth date and SSN fields, checks
 * them in a fixed order, then asks the user to confirm the email in a dialog. A true answer from
 * that dialog arrives in onDismiss, which requests the fine location permission through Dexter.
 * Once the permission is granted, the form is packed into an EnrollCustomerRequest and sent on a
 * location-required async task. On success the returned customer and session id are stored in the
 * shared UserSession, and an email verification screen is started; its result is passed on to this
 * activity's own caller before the activity finishes. Side flows fill the referral code when the
 * email field loses focus, and open a hidden state spinner from a tap on a text field.
 */
package com.zentavo.ingo.android.ui.activity;

import android.Manifest;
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
import com.zentavo.ingo.android.ui.fragment.ConfirmRegistrationEmailDialog;
import com.zentavo.ingo.android.ui.fragment.SSNReasonsDialog;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.EnrollCustomerRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.EmailUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.PasswordUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.net.URLEncoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Implements BooleanDialogFragmentInterface so that the confirmation dialog's outcome is delivered
 * to onDismiss.
 */
public final class SignUpActivity extends AbstractIngoActivity implements BooleanDialogFragment.BooleanDialogFragmentInterface {

	public static final int REQUEST_SIGN_UP_ACTIVITY = 998;
	private final static Logger logger = new Logger(SignUpActivity.class);

	private TextView whyDoWeRequireTextView;
	private TextView privacyPolicyTextView;
	private CheckBox privacyPolicySwitch;
	private EditText email;
	private EditText password;
	private EditText passwordConfirmation;
	private EditText firstName;
	private EditText lastName;
	private EditText stateEditText;
	private EditText city;
	private EditText streetAddress1;
	private EditText streetAddress2;
	private EditText mobilePhone;
	private EditText homePhone;
	private EditText dateOfBirth;
	private EditText ssn;
	private EditText ssnConfirmation;
	private EditText invite;
	private EditText zip;
	private IngoButton submit;
	private Spinner state;
	/**
	 * True once the spinner's adapter has been rebuilt with the normal item layout for a real
	 * state, and false while it uses the gray placeholder layout. It starts false to match the
	 * gray adapter installed in onCreate.
	 */
	private boolean stateItemNormal;
	private ScrollView root;

	public static final String DIALOG_SSN_REASONS = "DIALOG_SSN_REASONS";
	public static final String DIALOG_CONFIRM_EMAIL = "DIALOG_CONFIRM_EMAIL";
	public static final String STATE_CHOSEN = "STATE_CHOSEN";

	/**
	 * {@code BaseActivity}'s onActivityResult override method. Supports {@code Verify Your Email}
	 * activity result.
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the email verification result is handled here. Its outcome is forwarded as OK or
		// CANCELED to whoever started this activity, and the activity closes either way, so a
		// finished verification never returns to the filled form.
		if (requestCode == REQUEST_VERIFY_EMAIL_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			}
			else {
				setResult(RESULT_CANCELED);
			}

			finish();
		}
	}

	@Override
	protected void gatherViews() {
		// Binds every view field that the listeners and isFormValid read later. An id missing from
		// the layout would leave the field null until it is first used.
		root = (ScrollView) findViewById(R.id.activity_sign_up_root);
		whyDoWeRequireTextView = (TextView) findViewById(R.id.activity_sign_up_why_do_we_require);
		privacyPolicyTextView = (TextView) findViewById(R.id.activity_sign_up_privacy_policy_link);
		privacyPolicySwitch = (CheckBox) findViewById(R.id.activity_sign_up_privacy_policy_switch);
		email = (EditText) findViewById(R.id.activity_sign_up_email);
		password = (EditText) findViewById(R.id.activity_sign_up_password);
		passwordConfirmation = (EditText) findViewById(R.id.activity_sign_up_confirm_password);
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
		invite = (EditText) findViewById(R.id.acitivty_sign_up_invite);
		stateEditText = (EditText) findViewById(R.id.activity_sign_up_state_edittext);
	}

	@Override
	protected void initListView() {}


	@Override
	protected void applyBranding() {
		super.applyBranding();

		IngoBranding branding = IngoBranding.getInstance();

		try {
			// The color is applied first so that it stays as the background if the image lookup
			// below throws. When the image is found, it replaces the color.
			root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
			// getIdentifier returns 0 when no drawable carries the branding name, and getDrawable
			// then throws. That lands in the catch, which only logs a warning.
			Drawable d =  getResources().getDrawable( getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()) );
			root.setBackgroundDrawable(d);
		} catch(Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}

	/**
	 * Refer an ingo customer by entering in the referral customer's email address in the
	 * accompanying edittext field. If verified in the system, it will return the referrer's
	 * code.
	 *
	 */
	public void getReferralCodeByEmail() {
		String url = InstanceManager.getBuildConfigs().getMobileServicesRestUrl() + "ReferralCode?email=" + URLEncoder.encode(email.getText().toString());

		// This anonymous request only names StringResponse as the type to parse into. The URL and
		// the GET method passed to the task below carry the actual call, and getMethodName returns
		// null.
		BaseRequest request = new BaseRequest() {

			@Override
			public Class<? extends MobileStatusResponse> getResponseClass() {
				return StringResponse.class;
			}

			@Override
			public String getMethodName() {
				return null;
			}
		};
		// No progress message is shown, so the lookup runs in the background while the user keeps
		// filling the form.
		request.showProgressMessage = false;

		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse response) {
				StringResponse resp = (StringResponse) response;

				// The invite field is overwritten only by a non-empty code. An empty or absent
				// value leaves whatever the user typed there.
				if (resp != null && !TextUtils.isEmpty(resp.value)) {
					invite.setText(resp.value);
				}
			}

			// Failures are ignored, so a lookup error never interrupts sign-up or shows an alert.
			@Override
			protected void onFailure(MobileStatusResponse response) {}
		};

		CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, request, url, false, false, "GET");

		executeAsyncTask(callback, task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getString(R.string.sign_up_title));
		setContentView(R.layout.activity_sign_up_pivot);

		// The view fields are used right after the layout is set, so they must already be bound
		// through gatherViews by this point.
		mobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		homePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		ssn.addTextChangedListener(new IsSessionValidTextWatcher());
		ssnConfirmation.addTextChangedListener(new IsSessionValidTextWatcher());
		firstName.addTextChangedListener(new IsSessionValidTextWatcher());
		lastName.addTextChangedListener(new IsSessionValidTextWatcher());
		city.addTextChangedListener(new IsSessionValidTextWatcher());
		zip.addTextChangedListener(new IsSessionValidTextWatcher());
		dateOfBirth.addTextChangedListener(new IsSessionValidTextWatcher());
		// Tapping the birth date field opens a date picker fragment through birthDateOnClick.
		dateOfBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthDateOnClick((EditText) v);
			}
		});
		passwordConfirmation.addTextChangedListener(new IsSessionValidTextWatcher());
		password.addTextChangedListener(new IsSessionValidTextWatcher());
		email.addTextChangedListener(new IsSessionValidTextWatcher());
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only focus loss triggers the lookup, so the referral code is fetched when the
				// user leaves the email field, not on each keystroke.
				if (!hasFocus) {
					getReferralCodeByEmail();
				}
			}
		});
		streetAddress2.addTextChangedListener(new IsSessionValidTextWatcher());
		streetAddress1.addTextChangedListener(new IsSessionValidTextWatcher());

		// This adapter and the ones rebuilt later all load the same state array, so a position
		// means the same state in each. This one starts with the gray layout used for the
		// placeholder at position 0.
		final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this, R.array.us_states_abbreviations_not_required, R.layout.simple_spinner_dropdown_item_gray);
		usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// This listener is not attached to any view. The spinner's real listener below calls it to
		// swap the item layout between the gray placeholder style and normal text.
		final AdapterView.OnItemSelectedListener stateLayoutListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // Returns early when the layout already fits the selection. The first callback,
				 // at position 0, finds false equals false and does nothing. Picking position 5
				 // finds true against false, sets the flag and rebuilds with the normal layout.
				 // Any callback caused by that rebuild at position 5 then matches and returns,
				 // which stops an endless rebuild loop.
				 if ((position > 0) == stateItemNormal) return;
				 stateItemNormal = position > 0;
				 // only the first (placeholder) entry is shown with the gray layout
				 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SignUpActivity.this, R.array.us_states_abbreviations_not_required, position > 0 ? R.layout.simple_spinner_item : R.layout.simple_spinner_dropdown_item_gray);
				 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 state.setAdapter(adapter);
				 // setAdapter resets the spinner's selection, so the picked position is selected
				 // again on the new adapter.
				 state.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

		// The spinner starts with the gray adapter, which matches stateItemNormal's initial false.
		state.setAdapter(usStateAdapter);

		stateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner is shown only while a state is being picked. performClick opens its
				// dropdown directly from a tap on the text field.
				state.setVisibility(View.VISIBLE);
				state.performClick();
			}
		});

		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The hint item (position 0) leaves the field empty, so the state check in
				// isFormValid fails.
				stateEditText.setText(position > 0 ? usStateAdapter.getItem(position).toString() : "");
				// INVISIBLE hides the spinner again but keeps its layout space.
				state.setVisibility(View.INVISIBLE);
				// The layout swap is delegated after the text is set, so it runs for every
				// selection, including the one the rebuild itself triggers.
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
				Intent intent = new Intent( SignUpActivity.this, PrivacyPolicyActivity.class );
				// The privacy policy screen is started with this extra set to false. Its result
				// returns with GENERIC_REQUEST_CODE, which onActivityResult here leaves to the
				// superclass.
				intent.putExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", false);

				startActivityForResult(intent, GENERIC_REQUEST_CODE);
			}
		});

		whyDoWeRequireTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SSNReasonsDialog().show(getFragmentManager(), DIALOG_SSN_REASONS);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation shows at most one alert. Only a fully valid form reaches the email
				// confirmation dialog, and enrollment then waits for that dialog's answer in
				// onDismiss.
				if (isFormValid()) {
					showEmailConfirmationDialog();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the chosen state text is saved. Validation and the request read stateEditText, not
		// the hidden spinner, so restoring this text is enough to keep the choice across
		// recreation.
		outState.putString(STATE_CHOSEN, stateEditText.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Guards against a missing bundle or an unbound field. An absent key yields null, which
		// setText shows as empty.
		if (savedInstanceState != null && stateEditText != null)
			stateEditText.setText(savedInstanceState.getString(STATE_CHOSEN));
	}

	/**
	 * Callback method from {@link BooleanDialogFragment.BooleanDialogFragmentInterface} indicating
	 * that the dialog was cancelled or confirmed. Intiaties ingoSDK Register with the
	 * Android-injected permissions request for using device location.
	 *
	 */
	@Override
	public void onDismiss(int requestCode, boolean result) {
		// requestCode is ignored, so any boolean dialog that reports true to this activity starts
		// the permission and enrollment flow. A false answer does nothing and leaves the form as
		// filled.
		if (result) {
			getPermissionToSendRequest();
		}
	}

	public void showEmailConfirmationDialog() {
		// Passes 0 as the dialog's request code, along with the trimmed email, which is the same
		// trimmed value later sent in the request.
		ConfirmRegistrationEmailDialog.newInstance(0, email.getText().toString().trim()).show(getSupportFragmentManager(), DIALOG_CONFIRM_EMAIL);
	}

	/**
	 * Checks all edittext fields for empty fields, password and ssn matching, password length and
	 * format.
	 *
	 * @return true if all fields are filled out and they pass certain rules, false if any field is
	 * invalid and discrepencies arise.
	 */
	public boolean isFormValid() {

		// Checks run in a fixed order, and the first one that fails shows its alert, so the user
		// sees one problem at a time. Each text is trimmed, so a field holding only spaces counts
		// as empty.
		if (TextUtils.isEmpty(email.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_error_email),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (!EmailUtils.isEmailValid(email.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_invalid_email),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_password),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (password.getText().toString().trim().length() < 8) {
			// Length is measured after trimming and must be 8 to 32 inclusive. For example, abc
			// gives 3 and fails here, while a 40-character password passes this check and fails
			// the next one.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_password_8_chars),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (password.getText().toString().trim().length() > 32) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_password_32_chars),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (!password.getText().toString().trim().equals(
				passwordConfirmation.getText().toString().trim())) {
			// Both sides are trimmed before comparing, so Password1 with a trailing space matches
			// Password1.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_passwords_dont_match),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_first_name),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_last_name),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(streetAddress1.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_street_address),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(city.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_city),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(zip.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_zip),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_dob),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(ssn.getText().toString().trim())) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_ssn),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (!ssn.getText().toString().trim().equals(
				ssnConfirmation.getText().toString().trim())) {
			// The SSN and its confirmation are compared after trimming, the same way as the
			// passwords.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_ssn_dont_match),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		}
		else if (stateEditText.getText() == null || TextUtils.isEmpty(stateEditText.getText().toString())) {
			// The state text is not trimmed. It is empty only when no state was picked or when the
			// placeholder at position 0 was picked.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_enter_state),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (!privacyPolicySwitch.isChecked()) {
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_you_must_agree),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (TextUtils.isEmpty(mobilePhone.getText().toString().trim())) {
			// The mobile number is required. The home phone, the second address line and the
			// invite field are never checked.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_must_enter_phone),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else if (!PasswordUtils.isPasswordValid(password.getText().toString().trim())) {
			// The PasswordUtils format rule runs last, after every field check. A password of
			// valid length but bad format is therefore reported only once everything else passes.
			ShowAlertDialog.showAlertDialog(this, SignUpActivity.class, null,
					getString(R.string.activity_sign_up_invalid_password),
					R.string.dialog_attention_dismiss_action, null,
					0, null);
		} else {
			return true;
		}

		return false;
	}

	public void birthDateOnClick(View view) {
		// The picker receives the birth date field it was opened from and also the ssn field. The
		// string tag identifies it in the support fragment manager.
		BirthDatePickerDialogFragment frag = BirthDatePickerDialogFragment.createBirthDatePickerDialogFragment((EditText) view, ssn);
		frag.show(getSupportFragmentManager(), "birthday!");
	}

	/**
	 * Requests the fine location runtime permission through Karumi's Dexter library and enrolls
	 * the customer once it is granted.
	 *
	 */
	public void getPermissionToSendRequest() {

		// Enrollment is sent only from the granted callback. The denied callback passed here
		// returns without further action, and the title, message and button strings are handed to
		// ConfigurablePermissionListener.
		Dexter.withContext(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
			@Override
			public Unit invoke(PermissionGrantedResponse response) {
				executeEntrollCustomerRequest();
				return null;
			}

		}, this, getString(R.string.dialog_title_permission_denied_location), getString(R.string.dialog_message_location_permission_denied), getString(R.string.dialog_attention_dismiss_action), new Function0<Unit>() {
			@Override
			public Unit invoke() {
				return null;
			}

		}, true, true)).check();
	}

	private void executeEntrollCustomerRequest() {
		// set request parameters
		Customer customer = new Customer();
		// Every text is trimmed except the state, which comes from spinner items. Fields left
		// blank, such as the second address line, home phone or invite, go out as empty strings.
		customer.email = email.getText().toString().trim();
		customer.password = password.getText().toString().trim();
		customer.firstName = firstName.getText().toString().trim();
		customer.lastName = lastName.getText().toString().trim();
		customer.addressLine1 = streetAddress1.getText().toString().trim();
		customer.addressLine2 = streetAddress2.getText().toString().trim();
		customer.city = city.getText().toString().trim();
		customer.zip = zip.getText().toString().trim();
		customer.mobileNumber = mobilePhone.getText().toString().trim();
		customer.homeNumber = homePhone.getText().toString().trim();
		// The birth date is converted by DateUtils from the field's text into the customer's date
		// format rather than sent as typed.
		customer.dateOfBirth = DateUtils.convertDOBToCustomerInfo(dateOfBirth.getText().toString().trim());
		customer.ssn = ssn.getText().toString().trim();
		customer.state = stateEditText.getText().toString();

		EnrollCustomerRequest request = new EnrollCustomerRequest();
		request.customer = customer;
		request.referrerCode = invite.getText().toString().trim();

		LocationRequiredApiCallAsyncTaskCallback callback = new LocationRequiredApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse response) {
				// The cast relies on the enroll request's response arriving as a
				// MobileAuthResponse.
				MobileAuthResponse authResponse = (MobileAuthResponse) response;
				// store customer
				UserSession session = InstanceManager.getUserSession();
				// The customer and session id are stored before verification starts, so the next
				// screen works against the new session. The email passed on is read back from that
				// session, not from the form.
				session.setCustomer(authResponse.customerInfo);
				session.setSessionID(authResponse.sessionId);

				// start activity to verify email
				Intent intent = new Intent(SignUpActivity.this, EmailVerificationActivity.class);
				intent.putExtra(IntentExtras.VERIFY_EMAIL, session.getCustomerWebApi().email);
				// The result returns to onActivityResult, which forwards it to this activity's
				// caller and finishes.
				startActivityForResult(intent, REQUEST_VERIFY_EMAIL_ACTIVITY);
			}

			@Override
			protected void onLocationErrorRetry() {
				// A location error restarts at the permission check, which on grant rebuilds the
				// request from the form's current contents.
				getPermissionToSendRequest();
			}
		};

		LocationRequiredApiCallAsyncTask mCustomApiCallAsyncTask = new LocationRequiredApiCallAsyncTask(callback, request);

		executeAsyncTask(callback, mCustomApiCallAsyncTask);
	}

}
