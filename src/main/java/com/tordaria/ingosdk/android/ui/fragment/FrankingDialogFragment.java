/*
 * Asks whether the user will take a void-check picture. No reports false to the inherited callback
 * and closes the dialog. Yes opens the camera, and the dialog closes and reports true only when
 * the picture comes back with RESULT_OK.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.ui.activity.CameraActivity;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class FrankingDialogFragment extends BooleanDialogFragment {
	/**
	 * Private code for the camera request, kept apart from requestCode, which is the caller's code
	 * reported back through the callback.
	 */
	private static final int REQUEST_VOID = 1;
	
	IngoTextView no;
	IngoTextView yes;
	private boolean imageTaken;
	
	public static FrankingDialogFragment newInstance(int requestCode) {

		FrankingDialogFragment fragment = new FrankingDialogFragment();
		fragment.requestCode = requestCode;
		// Not cancelable, so back or an outside tap cannot close it; only the buttons or a
		// successful camera result end the dialog.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_franking, container, false);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		no = (IngoTextView) view.findViewById(R.id.dialog_franking_no);
		yes = (IngoTextView) view.findViewById(R.id.dialog_franking_yes);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, false);
				FrankingDialogFragment.this.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), CameraActivity.class);
				i.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", CameraActivity.PICTURE_VOID);
				// Started from the fragment rather than the activity, so the result comes back to
				// this fragment's onActivityResult.
				startActivityForResult(i, REQUEST_VOID);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// void check is complete
		if (requestCode == REQUEST_VOID) {
			//image was taken
			if (resultCode == Activity.RESULT_OK) {
				// this.requestCode is needed because the parameter named requestCode hides the
				// field; here the parameter holds REQUEST_VOID.
				callback.onDismiss(this.requestCode, true);
				FrankingDialogFragment.this.dismiss();
			}
			else {
				// Any other result, such as a cancelled camera, leaves the dialog open so the user
				// can choose again.
				imageTaken = false;
			}
		}
	}
}
