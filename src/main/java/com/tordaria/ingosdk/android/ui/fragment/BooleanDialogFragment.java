/*
 * Supplies a common base for modal dialogs that report a yes/no answer to their host. onAttach
 * requires the host activity to implement BooleanDialogFragmentInterface and keeps it as callback.
 * The requestCode set by a subclass is saved and restored across recreation. onCreateDialog builds
 * a translucent, untitled, wrap-content window that dims the screen behind it, and subclasses
 * supply the content view.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class BooleanDialogFragment extends DialogFragment {
    public interface BooleanDialogFragmentInterface {
        void onDismiss( int requestCode, boolean userConfirmed );
    }

    protected BooleanDialogFragmentInterface callback;
    /**
     * This stays 0 unless a subclass sets it. It is written in onSaveInstanceState and read back
     * in onCreate.
     */
    protected int requestCode;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // A dialog rebuilt by the system gets back the request code it was shown with.
        if( savedInstanceState != null )
            requestCode = savedInstanceState.getInt( "requestCode" );
    }

    @Override
    public void onSaveInstanceState( @NonNull Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putInt( "requestCode", requestCode );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try{
            callback = (BooleanDialogFragmentInterface)activity;
        }
        catch( Exception e ){
            // A host missing the interface fails as soon as the dialog attaches, not later when a
            // button is pressed.
            throw new RuntimeException( "Holding Activity Must Implement BooleanDialogFragmentInterface" );
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState ) {
        Dialog dialog = new Dialog( getActivity(), android.R.style.Theme_Translucent );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        WindowManager.LayoutParams wm = dialog.getWindow().getAttributes();
        // With dimAmount 0.5 the content behind is dimmed by half. This takes effect through the
        // FLAG_DIM_BEHIND flag added below.
        wm.dimAmount = .5f;
        wm.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wm.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes( wm );
        dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

        return dialog;
    }
}
