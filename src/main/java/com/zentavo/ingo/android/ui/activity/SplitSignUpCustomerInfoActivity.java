/*
 * Collects a sign-up applicant's name, postal address, state and phone numbers, checks the
 * required ones, copies them into the shared RegistrationManager singleton and then opens the
 * identity step for a result. The manager holds the state shared between the steps: onCreate fills
 * the form from it, so returning to this screen shows earlier entries, and the identity step reads
 * the same instance. The state is chosen through a spinner that is shown only while choosing and
 * writes its abbreviation into a text field. When the identity step returns RESULT_OK, this screen
 * passes RESULT_OK up and closes; back sets RESULT_CANCELED.
 */
package com.zentavo.ingo.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.listener.IsSessionValidTextWatcher;
import com.tordaria.ingosdk.android.manager.RegistrationManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;

public class SplitSignUpCustomerInfoActivity extends AbstractIngoActivity {

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; home phone has no key here,
     * so it is neither written to nor read from the bundle.
     */
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String STREET_ADDRESS_1 = "STREET_ADDRESS_1";
    public static final String STREET_ADDRESS_2 = "STREET_ADDRESS_2";
    public static final String CITY = "CITY";
    public static final String ZIP = "ZIP";
    public static final String MOBILE_PHONE = "MOBILE_PHONE";
    public static final String STATE_CHOSEN = "STATE_CHOSEN";
    /**
     * Same singleton the identity step reads when it builds its request, so each value assigned to
     * it here reaches that request.
     */
    private RegistrationManager manager = RegistrationManager.getInstance();

    private ImageView backButton;

    private IngoButton nextButton;

    private EditText mobilePhone;
    private EditText homePhone;

    private EditText streetAddress1;
    private EditText streetAddress2;
    private EditText city;
    private EditText zip;

    private EditText firstName;
    private EditText lastName;

    /**
     * onCreate makes this spinner visible on a tap of stateEditText and hides it again after any
     * selection report, so the text field is what normally shows the state.
     */
    private Spinner state;
    private EditText stateEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_sign_up_customer_info);

        getSupportActionBar().hide();

        // Formats digits as they are typed, for example 5551234567 shown as (555) 123-4567 under a
        // US locale; the formatted text is only trimmed before it is stored in the manager.
        mobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        homePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        firstName.addTextChangedListener(new IsSessionValidTextWatcher());
        lastName.addTextChangedListener(new IsSessionValidTextWatcher());
        city.addTextChangedListener(new IsSessionValidTextWatcher());
        zip.addTextChangedListener(new IsSessionValidTextWatcher());
        streetAddress2.addTextChangedListener(new IsSessionValidTextWatcher());
        streetAddress1.addTextChangedListener(new IsSessionValidTextWatcher());

        // The selection listener treats position 0 of this array as no choice, so real
        // abbreviations start at position 1.
        final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(this, R.array.us_states_abbreviations_not_required, R.layout.simple_spinner_dropdown_item_gray);
        usStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(usStateAdapter);

        // Tapping the text field reveals the spinner and opens its dropdown at once, so the field
        // acts as the visible face of the spinner.
        stateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.setVisibility(View.VISIBLE);
                state.performClick();
            }
        });

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen abbreviation is copied into the text field because validation, saving
                // and the manager all read the state from there, never from the spinner. The hint
                // item (position 0) leaves the field empty.
                stateEditText.setText(position > 0 ? usStateAdapter.getItem(position).toString() : "");
                // Hiding the spinner again leaves only the text field, which now shows the chosen
                // value.
                state.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                state.setVisibility(View.INVISIBLE);
            }
        });

        //clicking on the next button checks the form, stores the entries and moves on to the identity step
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid() == true) {
                    // Each value is trimmed before storage, for example "  Main St " is stored as
                    // "Main St".
                    manager.addressLine1 = streetAddress1.getText().toString().trim();
                    manager.addressLine2 = streetAddress2.getText().toString().trim();
                    manager.zip = zip.getText().toString().trim();
                    manager.state = stateEditText.getText().toString().trim();
                    manager.city = city.getText().toString().trim();

                    manager.firstName = firstName.getText().toString().trim();
                    manager.lastName = lastName.getText().toString().trim();

                    manager.homeNumber = homePhone.getText().toString().trim();
                    manager.mobileNumber = mobilePhone.getText().toString().trim();
                    Intent i = new Intent(SplitSignUpCustomerInfoActivity.this, SplitSignUpIdentityInfoActivity.class);
                    // Started for a result so onActivityResult can close this screen too once
                    // registration succeeds.
                    startActivityForResult(i, REQUEST_REGISTRATION);
                    overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed so the caller gets RESULT_CANCELED and
                // the slide-back animation plays.
                onBackPressed();
            }
        });

        //pre-populates fields with previous data entered
        if (!TextUtils.isEmpty(manager.firstName))
            firstName.setText(manager.firstName);
        if (!TextUtils.isEmpty(manager.lastName))
            lastName.setText(manager.lastName);
        if (!TextUtils.isEmpty(manager.addressLine1))
            streetAddress1.setText(manager.addressLine1);
        if (!TextUtils.isEmpty(manager.addressLine2))
            streetAddress2.setText(manager.addressLine2);
        if (!TextUtils.isEmpty(manager.city))
            city.setText(manager.city);
        if (!TextUtils.isEmpty(manager.state)) {
            stateEditText.setText(manager.state);
            // The spinner starts on the stored state, so its first selection report keeps it.
            state.setSelection(usStateAdapter.getPosition(manager.state));
        }
        if (!TextUtils.isEmpty(manager.zip))
            zip.setText(manager.zip);
        // Prefilled phone text is passed through the formatting watcher attached above.
        if (!TextUtils.isEmpty(manager.mobileNumber))
            mobilePhone.setText(manager.mobileNumber);
        if (!TextUtils.isEmpty(manager.homeNumber))
            homePhone.setText(manager.homeNumber);
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration closes this step; any other result, such as backing out
        // of the identity step, leaves the user here to edit.
        if (requestCode == REQUEST_REGISTRATION && resultCode == Activity.RESULT_OK) {
            // Passing RESULT_OK on lets the screen that opened this one see the completed sign-up.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        // Called after finishing so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void initListView() {

    }

    /**
     * onCreate uses these views right after setContentView, so they must already be found by then;
     * a null field there would fail at the first listener call.
     */
    @Override
    protected void gatherViews() {
        nextButton = findViewById(R.id.activity_split_sign_up_customer_info_next_button);
        backButton = findViewById(R.id.dialog_reset_password_x);

        firstName = findViewById(R.id.activity_split_sign_up_customer_info_first_name);
        lastName = findViewById(R.id.activity_split_sign_up_customer_info_last_name);
        streetAddress1 = findViewById(R.id.activity_split_sign_up_customer_info_street_address_1);
        streetAddress2 = findViewById(R.id.activity_split_sign_up_customer_info_street_address_2);
        mobilePhone = findViewById(R.id.activity_split_sign_up_customer_info_mobile_phone);
        homePhone = findViewById(R.id.activity_split_sign_up_customer_info_home_phone);
        city = findViewById(R.id.activity_split_sign_up_customer_info_city);
        zip = findViewById(R.id.activity_split_sign_up_customer_info_zip);
        state = findViewById(R.id.activity_split_sign_up_customer_info_state_spinner);
        stateEditText = findViewById(R.id.activity_split_sign_up_customer_info_state_edittext);
    }

    //checks for valid inputs when the next button is pressed and shows an alert for the first missing one
    public boolean isFormValid() {

        // Checks run from first name down to mobile phone and only the first failure is shown, one
        // dialog per press; a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_enter_first_name);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_enter_last_name);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        if (TextUtils.isEmpty(streetAddress1.getText().toString().trim()))

        {
            String message = getString(R.string.activity_sign_up_enter_street_address);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;

        }
        if (TextUtils.isEmpty(city.getText().toString().trim()))

        {
            String message = getString(R.string.activity_sign_up_enter_city);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        if (TextUtils.isEmpty(zip.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_enter_zip);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }
        // The hint item at spinner position 0 writes an empty string into this field, so choosing
        // it fails here.
        if (stateEditText.getText() == null || TextUtils.isEmpty(stateEditText.getText().toString())) {
            String message = getString(R.string.activity_sign_up_enter_state);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }

        // Mobile phone is the only required number; home phone is not checked.
        if (TextUtils.isEmpty(mobilePhone.getText().toString().trim())) {
            String message = getString(R.string.activity_sign_up_must_enter_phone);
            ShowAlertDialog.showAlertDialog(this, SplitSignUpCustomerInfoActivity.class, null, message,
                    R.string.dialog_attention_dismiss_action, null, 0, null);
            return false;
        }

        return true;
    }

    /**
     * Saves the untrimmed text of each field except home phone so a recreated activity can put
     * back what was typed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FIRST_NAME, firstName.getText().toString());
        outState.putString(LAST_NAME, lastName.getText().toString());
        outState.putString(STREET_ADDRESS_1, streetAddress1.getText().toString());
        outState.putString(STREET_ADDRESS_2, streetAddress2.getText().toString());
        outState.putString(CITY, city.getText().toString());
        outState.putString(ZIP, zip.getText().toString());
        outState.putString(MOBILE_PHONE, mobilePhone.getText().toString());
        outState.putString(STATE_CHOSEN, stateEditText.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values replace the manager prefills; a missing key gives
        // null, which setText shows as empty text.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            stateEditText.setText(savedInstanceState.getString(STATE_CHOSEN));
            firstName.setText(savedInstanceState.getString(FIRST_NAME));
            lastName.setText(savedInstanceState.getString(LAST_NAME));
            streetAddress1.setText(savedInstanceState.getString(STREET_ADDRESS_1));
            streetAddress2.setText(savedInstanceState.getString(STREET_ADDRESS_2));
            city.setText(savedInstanceState.getString(CITY));
            zip.setText(savedInstanceState.getString(ZIP));
            mobilePhone.setText(savedInstanceState.getString(MOBILE_PHONE));
        }

    }
}
