package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.response.CancelReasonsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks why the transaction is being cancelled. The reasons come from the CancelReasonsResponse
 * stored for the cancel location; the chosen one goes to the host's cancelReasonSelected.
 * Shown with the framework fragment manager (getFragmentManager), hence android.app.DialogFragment.
 */
public class CancelReasonsDialogFragment extends DialogFragment {

	public interface CancelReasonsCallback {
		void cancelReasonSelected(String reason);
	}

	private CancelReasonsCallback callback;
	private CancelReasonsResponse cancelReasonsResponse;

	/**
	 * Fields are set directly, as in the other SDK dialogs, so they are not restored if the
	 * fragment is recreated.
	 */
	public static CancelReasonsDialogFragment newInstance(CancelReasonsResponse cancelReasonsResponse, String cancelLocation) {
		CancelReasonsDialogFragment fragment = new CancelReasonsDialogFragment();
		// The reasons were already chosen for cancelLocation by the caller.
		fragment.cancelReasonsResponse = cancelReasonsResponse;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CancelReasonsCallback.
		callback = (CancelReasonsCallback) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_cancel_reasons, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) view.findViewById(R.id.dialog_cancel_reasons_header)).setText(R.string.why_are_you_cancelling);

		final List<String> reasons = new ArrayList<String>();
		if (cancelReasonsResponse != null && cancelReasonsResponse.cancelReasons != null) {
			reasons.addAll(cancelReasonsResponse.cancelReasons);
		}

		ListView list = view.findViewById(R.id.dialog_cancel_reasons_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.cancel_reason_text_view, reasons));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				callback.cancelReasonSelected(reasons.get(position));
				CancelReasonsDialogFragment.this.dismiss();
			}
		});
	}
}
