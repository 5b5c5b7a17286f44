/*
 * An empty DialogFragment subclass that adds no behaviour of its own.
 */
package com.zentavo.ingo.android.ui.fragment;

import androidx.fragment.app.DialogFragment;

public class BiometricAuthenticationDialogFragment extends DialogFragment {

}
