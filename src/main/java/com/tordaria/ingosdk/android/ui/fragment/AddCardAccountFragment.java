/*
 * Collects card details in a form, checks them, and posts the card as a new account for the
 * signed-in customer. onViewCreated looks up the fields and adds filters to the expiration inputs.
 * It also builds a state picker, applies branding colors, a background image and the legal text.
 * The submit button runs isFormValid, which shows the first failed check in an alert. When every
 * check passes, addCard asks for fine location through Dexter, fetches the device location with
 * GetLocationAsyncTask, and only then builds an AddAccountRequest and POSTs it. A successful post
 * shows a toast, sets RESULT_OK and finishes the host activity.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.asynctask.GetLocationAsyncTask;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.request.AddAccountRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.InputFilterCreditCardExpirationYearTwoDigits;
import com.tordaria.ingosdk.android.util.InputFilterMinMax;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.ViewUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class AddCardAccountFragment extends Fragment {
    private EditText nickname;
    private EditText cardNumber;
    private EditText zip;
    private EditText nameOnCard;
    private EditText expirationMonth;
    private EditText expirationYear;
    private EditText address1;
    private EditText address2;
    private EditText city;
    private EditText stateEditText;
    private Spinner state;
    private TextView legal;
    private View submit;
    private CardAccountFragmentCallback callback;
    Logger logger = new Logger( AddCardAccountFragment.class );

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement CardAccountFragmentCallback.
        callback = (CardAccountFragmentCallback)activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The layout is inflated without a parent, so its root view comes back unattached.
        return inflater.inflate( R.layout.activity_add_account_card_tab_pivot, null );
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        this.nickname = view.findViewById( R.id.activity_add_account_card_tab_nickname );
        this.cardNumber = view.findViewById( R.id.activity_add_account_card_tab_number );
        this.zip = view.findViewById( R.id.activity_add_account_card_tab_zip );
        this.nameOnCard = view.findViewById( R.id.activity_add_account_card_tab_full_name );
        this.expirationMonth = view.findViewById( R.id.activity_add_account_card_tab_expiration_month );
        this.expirationYear = view.findViewById( R.id.activity_add_account_card_tab_expiration_year );
        this.state = view.findViewById( R.id.activity_add_account_card_tab_state );
        this.address1 = view.findViewById( R.id.activity_add_account_card_tab_address_1 );
        this.address2 = view.findViewById( R.id.activity_add_account_card_tab_address_2 );
        this.city = view.findViewById( R.id.activity_add_account_card_tab_city );
        this.stateEditText = view.findViewById( R.id.activity_add_account_card_state_edittext);

        // Expiration month and year input filters
        this.expirationYear.setFilters( new InputFilter[]{ new InputFilterCreditCardExpirationYearTwoDigits() } );
        this.expirationMonth.setFilters( new InputFilter[]{ new InputFilterMinMax( 0, 12 ) } );
        this.expirationMonth.setOnLongClickListener( new PreventOnLongClickListener() );
        this.expirationYear.setOnLongClickListener( new PreventOnLongClickListener() );

        // Load the submit button
        this.submit = view.findViewById( R.id.activity_add_account_submit );
        this.submit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Nothing is sent unless every check passes; addCard reads the fields again when
                // it builds the request, after the location lookup.
                if( isFormValid() ){
                    addCard();
                }
            }
        } );

        // Configure the state selection spinner which controls the Edit Text
        final ArrayAdapter<CharSequence> usStateAdapter = ArrayAdapter.createFromResource(
            getActivity(),
            R.array.us_states_abbreviations_not_required,
            R.layout.simple_spinner_dropdown_item_gray
        );
        // The closed spinner shows its item with the gray layout, while the open list uses the
        // platform dropdown layout.
        usStateAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        this.state.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // Grey text for the default value, normal text otherwise
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity(),
                    R.array.us_states_abbreviations_not_required,
                    position > 0 ? R.layout.simple_spinner_item : R.layout.simple_spinner_dropdown_item_gray
                );
                adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

                state.setAdapter( adapter );
                state.setSelection( position );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        } );

        // The state spinner is the value that matters: isFormValid reads its position and the
        // request reads its selected item, while stateEditText only mirrors it for display.
        this.state.setAdapter( usStateAdapter );

        // Tapping the state text field shows the hidden spinner and opens its list at once with
        // performClick.
        this.stateEditText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                state.setVisibility( View.VISIBLE );
                state.performClick();
            }
        } );

        // Each pick copies usStateAdapter's entry at that position into stateEditText and hides
        // the spinner again, so the text field and the spinner's selection stay in step.
        this.state.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                stateEditText.setText( usStateAdapter.getItem( position ).toString() );
                state.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
                state.setVisibility( View.INVISIBLE );
            }
        } );

        // Focus reaching the field, for example by moving on from the city field, opens the picker
        // the same way a tap does.
        this.stateEditText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                if( hasFocus ){
                    state.setVisibility( View.VISIBLE );
                    state.performClick();
                }
            }
        } );

        // Branding implementation
        IngoBranding branding = IngoBranding.getInstance();
        // The branded color is given as a string and converted to an int before it is used as the
        // root background.
        view.findViewById( R.id.activity_add_account_card_tab_root ).setBackgroundColor(
            ColorUtils.convertStringColorToInt( branding.getContentBackgroundColor() )
        );

        // If the branded image name matches no drawable, getIdentifier returns 0 and getDrawable
        // throws. The catch logs a warning and the background color set above stays.
        try{
            Drawable backgroundImage = getResources().getDrawable( getResources().getIdentifier(
                branding.getContentBackgroundImage(),
                "drawable",
                getActivity().getApplication().getPackageName()
            ) );

            view.findViewById( R.id.activity_add_account_card_tab_root ).setBackgroundDrawable( backgroundImage );
        }
        catch( Exception e ){
            logger.warn( "Could not find partner background", e );
        }

        // The name stays null unless there is a session with a sponsor bank. A null or empty name
        // makes the legal text use the fixed default name below.
        String sponsorBankName = null;
        if( InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getSponsorBank() != null ){
            sponsorBankName = InstanceManager.getUserSession().getSponsorBank().name;
        }

        TextView legalText = view.findViewById( R.id.activity_add_account_card_tab_legal );
        // The legal view is looked up and null-checked, so a layout without it skips this step.
        if( legalText != null ){
            legalText.setText( String.format( getString( R.string.dialog_add_card_legal ), ( TextUtils.isEmpty( sponsorBankName ) ) ? "First Century Bank, N.A." : sponsorBankName ) );
        }
    }

    /**
     * Each getter reads its field through ViewUtils.getTrimmedString. Validation and the request
     * both go through these getters, so they see the same values.
     */
    public String getNickName(){
        return ViewUtils.getTrimmedString( this.nickname );
    }

    public String getZip(){
        return ViewUtils.getTrimmedString( this.zip );
    }

    public String getNameOnCard(){
        return ViewUtils.getTrimmedString( this.nameOnCard );
    }

    public String getCardNumber(){
        return ViewUtils.getTrimmedString( this.cardNumber );
    }

    public String getAddress1(){
        return ViewUtils.getTrimmedString( this.address1 );
    }

    public String getAddress2(){
        return ViewUtils.getTrimmedString( this.address2 );
    }

    public String getCity(){
        return ViewUtils.getTrimmedString( this.city );
    }

    public String getExpirationMonth(){
        return ViewUtils.getTrimmedString( this.expirationMonth );
    }

    public String getExpirationYear(){
        return ViewUtils.getTrimmedString( this.expirationYear );
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each throwing
     * FormInvalidException with a string-resource message. The catch shows that single message in
     * an alert and returns false. For example, a 14-character card number combined with an empty
     * name reports only the card number error.
     */
    public boolean isFormValid(){
        try{
            if( getCardNumber().length() < 15 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_number_invalid ) );
            }
            if( getNameOnCard().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_name_on_card_missing ) );
            }
            // The month must be two characters, digits only, and not "00". For example, "5" fails
            // on length and "05" passes.
            if( getExpirationMonth().length() != 2 || !getExpirationMonth().matches( "[0-9]*" ) || "00".equals( getExpirationMonth() ) ){
                throw new FormInvalidException( getString( R.string.form_validation_card_expiration_month_missing ) );
            }
            // The year is checked only for two digits; its value is not compared with the current
            // year here.
            if( getExpirationYear().length() != 2 || !getExpirationYear().matches( "[0-9]*" ) ){
                throw new FormInvalidException( getString( R.string.form_validation_card_expiration_year_missing ) );
            }
            // The zip check counts characters only, so any five or more characters pass.
            if( getZip().length() < 5 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_zip_missing ) );
            }
            if( getAddress1().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_address_missing ) );
            }
            if( getCity().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_city_missing ) );
            }
            if( getNickName().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_nickname_missing ) );
            }
            // Position 0 counts as no state chosen, so the user must pick a later entry.
            if( this.state.getSelectedItemPosition() <= 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_state_missing ) );
            }
        }
        catch( FormInvalidException fie ){
            ShowAlertDialog.showAlertDialog(
                    getActivity(),
                    getActivity().getClass(),
                    null,
                    fie.getMessage(),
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
     * Dexter checks ACCESS_FINE_LOCATION. The first function passed to
     * ConfigurablePermissionListener runs on a grant and starts the location lookup. The three
     * strings supply the title, message and button text for the location-denied dialog. The second
     * function does nothing, so the request is never sent without the grant.
     */
    public void addCard(){
        Dexter
            .withContext( getActivity() )
            .withPermission( Manifest.permission.ACCESS_FINE_LOCATION )
            .withListener(
                new ConfigurablePermissionListener(
                    new Function1<PermissionGrantedResponse, Unit>() {
                        @Override
                        public Unit invoke( PermissionGrantedResponse permissionGrantedResponse ) {
                            // The location task's success response is cast to
                            // GetLocationAsyncTask.GeoLocationStatusResponse, so that task must
                            // deliver that type for the request to be built.
                            BaseApiCallAsyncTaskCallback geoLocationCallback = new BaseApiCallAsyncTaskCallback( getActivity() ) {
                                @Override
                                protected void onSuccess( MobileStatusResponse response ) {
                                    // Without a session and a customer no request is sent. Instead
                                    // the host, which must then be an AbstractIngoActivity, is
                                    // asked to check its session.
                                    if( InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomer() != null ){
                                        String baseURL = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
                                        String customerId = InstanceManager.getUserSession().getCustomer().customerId;

                                        AddAccountRequest addCardRequest = new AddAccountRequest();
                                        Account account = new Account();
                                        account.geoLocation = ( (GetLocationAsyncTask.GeoLocationStatusResponse)response ).geoLocation;
                                        account.address.addressLine1 = getAddress1();
                                        account.address.addressLine2 = getAddress2();
                                        // The state comes from the spinner's selected item, which
                                        // is the same entry copied into stateEditText.
                                        account.address.state = state.getSelectedItem().toString();
                                        account.address.city = getCity();
                                        account.address.zipCode = getZip();
                                        account.customerId = InstanceManager.getUserSession().getCustomer().customerId;
                                        account.accountNumber = getCardNumber();
                                        account.accountHolderName = getNameOnCard();
                                        account.accountType = 1;
                                        account.accountNickname = getNickName();
                                        // The expiry is the raw, untrimmed month text followed by
                                        // the year text. For example, "05" and "27" give "0527".
                                        account.accountSpecificProperties.cardExpiryDate = expirationMonth.getText().toString() + expirationYear.getText().toString();
                                        addCardRequest.account = account;

                                        // Only onSuccess is overridden: a successful add shows a
                                        // toast, returns RESULT_OK to the caller and closes the
                                        // activity.
                                        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback( getActivity() ) {
                                            @Override
                                            protected void onSuccess( MobileStatusResponse response ) {

                                                Toast.makeText( getActivity(), R.string.add_card_successful_toast, Toast.LENGTH_SHORT ).show();

                                                getActivity().setResult( Activity.RESULT_OK );
                                                getActivity().finish();
                                            }
                                        };
                                        // The path is built from the base URL and the customer id;
                                        // for example, customer 42 gives base +
                                        // "/Customers/42/Accounts", sent as a POST.
                                        new CustomApiCallAsyncTask(
                                            callback,
                                            addCardRequest,
                                            baseURL + "/Customers/" + customerId + "/Accounts",
                                            "POST"
                                        ).execute();
                                    }
                                    else{
                                        ( (AbstractIngoActivity)getActivity() ).isSessionValid();
                                    }
                                }
                            };

                            GetLocationAsyncTask getLocationAsyncTask = new GetLocationAsyncTask( geoLocationCallback );

                            getLocationAsyncTask.execute();

                            // A Kotlin Function1 returning Unit is satisfied from Java by
                            // returning null.
                            return null;
                        }
                    },
                    getActivity(),
                    getString( R.string.dialog_title_permission_denied_location ),
                    getString( R.string.dialog_message_location_permission_denied ),
                    getString( R.string.dialog_attention_dismiss_action ),
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // no-op
                            return null;
                        }
                    },
                    true,
                    true
                )
            )
            .check();
    }

    private void requestFocus( View view ) {
        if( view.requestFocus() ){
            getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        }
    }

    /**
     * onAttach casts the host activity to this interface.
     */
    public interface CardAccountFragmentCallback {
        void onCardAccountAdded( String accountId );
    }
}
