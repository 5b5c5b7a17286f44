/*
 * Asks the user to confirm or decline cancelling a transaction. Each of the two buttons reports
 * the choice to the host through onDismiss along with the dialog's requestCode, then closes the
 * dialog.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentavo.ingo.android.R;

public class CancelDialogFragment extends BooleanDialogFragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.dialog_cancel_transaction, container, false );
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // button listeners
        view.findViewById( R.id.dialog_cancel_transaction_no ).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ) {
                // The host is told before the dialog closes, so it already has the answer while
                // the dialog is being dismissed.
                callback.onDismiss( requestCode, false );
                CancelDialogFragment.this.dismiss();
            }
        } );
        view.findViewById( R.id.dialog_cancel_transaction_yes ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                callback.onDismiss( requestCode, true );
                CancelDialogFragment.this.dismiss();
            }
        } );
    }

    public static CancelDialogFragment newInstance( int requestCode ) {
        CancelDialogFragment cancelDialog = new CancelDialogFragment();
        // requestCode is set directly on the field; BooleanDialogFragment saves it if the
        // fragment is recreated.
        cancelDialog.requestCode = requestCode;
        // Being non-cancelable blocks back presses and outside taps, so the answer comes from one
        // of the two buttons.
        cancelDialog.setCancelable( false );
        return cancelDialog;
    }
}
