/*
 * Asks the user to agree to a promise with yes and no buttons. Each button reports its answer,
 * true or false, to the inherited callback under the caller's request code and then closes the
 * dialog.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class PromiseDialogFragment extends BooleanDialogFragment {
	
	IngoTextView no;
	IngoTextView yes;
	
	public static PromiseDialogFragment newInstance(int requestCode) {

		PromiseDialogFragment fragment = new PromiseDialogFragment();
		// The request code is held in a field; BooleanDialogFragment saves it if the fragment
		// is recreated.
		fragment.requestCode = requestCode;
		// Not cancelable, so the two buttons are the only way to close it, and every close by the
		// user reports an answer.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_promise, container, false);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		yes = (IngoTextView) view.findViewById(R.id.dialog_promise_yes);
		no = (IngoTextView) view.findViewById(R.id.dialog_promise_no);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, true);
				PromiseDialogFragment.this.dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the leave-transaction dialogs, no reports false instead of only closing,
				// so the caller learns the answer either way.
				callback.onDismiss(requestCode, false);
				PromiseDialogFragment.this.dismiss();
			}
		});
	}
}
