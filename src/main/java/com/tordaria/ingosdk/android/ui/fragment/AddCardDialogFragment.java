/*
 * Shows a dialog form for a new card and hands the actual adding to the host activity. The host
 * must implement AddCardInterface here and BooleanDialogFragmentInterface in the parent's
 * onAttach. The expiration field is filled through a date picker dialog rather than by typing.
 * While the card number is typed, its first eight characters are sent to the host's isBinAllowed
 * once for each new prefix. Submit runs isFormValid and, if it passes, gives the host the field
 * values together with this dialog, which stays open.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.fragment.CardExpirationDatePickerDialogFragment;
import com.tordaria.ingosdk.android.exception.FormInvalidException;
import com.tordaria.ingosdk.android.listener.DefaultTextWatcher;
import com.tordaria.ingosdk.android.listener.PreventOnLongClickListener;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ViewUtils;

public class AddCardDialogFragment extends BooleanDialogFragment {
    private EditText nickname;
    private EditText cardNumber;
    private EditText zip;
    private EditText nameOnCard;
    private EditText expiration;
    private AddCardInterface callback;

    public interface AddCardInterface {
        void addCard(
                AddCardDialogFragment dialog,
                String nickname,
                String expiration,
                String zip,
                String nameOnCard,
                String cardNumber
        );
        void isCardAllowed( String cardNumber );
        void isBinAllowed( String bin );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try{
            // super.onAttach has already cast the host to BooleanDialogFragmentInterface, so a
            // host must implement both interfaces or attaching throws.
            this.callback = (AddCardInterface)activity;
        }
        catch( Exception e ){
            throw new RuntimeException( "Holding Activity Must Implement Edit Card Dialog Fragment Interface" );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.dialog_add_card, container, false );
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        this.nickname = (EditText)view.findViewById( R.id.dialog_add_card_nickname );
        this.cardNumber = (EditText)view.findViewById( R.id.dialog_add_card_number );
        this.zip = (EditText)view.findViewById( R.id.dialog_add_card_zip );
        this.nameOnCard = (EditText)view.findViewById( R.id.dialog_add_card_full_name );
        this.expiration = (EditText)view.findViewById( R.id.dialog_add_card_expiration );
        // The field takes clicks to open the picker, and long clicks are turned off.
        this.expiration.setClickable( true );
        this.expiration.setLongClickable( false );
        this.expiration.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The picker is given the expiration EditText itself, with null as the second
                // argument.
                CardExpirationDatePickerDialogFragment cardExpirationDatePickerDialogFragment = CardExpirationDatePickerDialogFragment.createCardExpirationDatePickerDialogFragment(
                    expiration,
                    null
                );
                // The cast requires the host to be an AbstractIngoActivity so the picker can use
                // its support fragment manager.
                cardExpirationDatePickerDialogFragment.show( ( (AbstractIngoActivity)getActivity() ).getSupportFragmentManager(), "CardExpirationDatePickerDialogFragment" );
            }
        } );

        view.findViewById( R.id.dialog_add_card_cancel ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );

        view.findViewById( R.id.dialog_add_card_submit ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( isFormValid() ){
                    // The dialog passes itself to the host and does not dismiss itself, so closing
                    // it after a successful add is left to the host.
                    callback.addCard(
                            AddCardDialogFragment.this,
                            getNickName(),
                            getExpiration(),
                            getZip(),
                            getNameOnCard(),
                            getCardNumber()
                    );
                }

            }
        } );

        this.cardNumber.addTextChangedListener( new DefaultTextWatcher() {
            // The watcher remembers the last prefix it sent, so typing beyond eight characters
            // makes no further calls. For example, "41111111" sends "41111111" once, and a ninth
            // digit sends nothing. Editing within the first eight characters sends the new prefix.
            // Dropping below eight characters keeps the stored prefix, so retyping the same digits
            // makes no new call.
            private String lastBinValidated;

            @Override
            public void afterTextChanged( Editable s ) {
                String fullCardNumber = cardNumber.getText().toString();

                // The raw, untrimmed text is used here, unlike the trimmed value the getters
                // return.
                if( fullCardNumber.length() >= 8 ){
                    String bin = fullCardNumber.substring(0, 8);
                    if ( !(lastBinValidated != null && bin.equals(lastBinValidated))) {
                        callback.isBinAllowed(bin);
                        lastBinValidated = bin;
                    }
                }
            }
        } );

        this.expiration.setOnLongClickListener( new PreventOnLongClickListener() );
    }

    public String getNickName(){
        return ViewUtils.getTrimmedString( this.nickname );
    }

    public String getExpiration(){
        return ViewUtils.getTrimmedString( this.expiration );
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

    /**
     * The checks stop at the first failure and show its message in an alert. The expiration is
     * only required to be non-empty, since its format comes from the picker. An empty expiration
     * reuses the month-missing message.
     */
    public boolean isFormValid(){
        try{
            if( getCardNumber().length() < 15 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_number_invalid ) );
            }
            if( getNameOnCard().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_name_on_card_missing ) );
            }
            // The expiry date must have been picked.
            if( getExpiration().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_expiration_month_missing ) );
            }
            if( getZip().length() < 5 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_zip_missing ) );
            }
            if( getNickName().length() == 0 ){
                throw new FormInvalidException( getString( R.string.form_validation_card_nickname_missing ) );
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

    public static AddCardDialogFragment newInstance() {
        AddCardDialogFragment addCardDialogFragment = new AddCardDialogFragment();
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the cancel button or the host can.
        addCardDialogFragment.setCancelable( false );
        return addCardDialogFragment;
    }
}
