/*
 * Shows a non-cancelable yes/no dialog about check approval. The fee list and transaction type are
 * passed to newInstance, stored in the fragment arguments, and read back in onViewCreated. Either
 * button dismisses the dialog and reports the choice, with the inherited request code, to the
 * inherited callback. The header and the two optional fee rows are filled from the fees. In-days
 * transactions show only the first fee's net load amount. Two fees with different net amounts show
 * two rows. Every other case puts a single amount in the header.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.json.model.Fee;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class UponCheckApprovalDialogFragment extends BooleanDialogFragment {
	
	IngoTextView yes;
	IngoTextView no;
	IngoTextView feeOne;
	IngoTextView feeTwo;
	IngoTextView header;
	LinearLayout feeLayoutOne;
	LinearLayout feeLayoutTwo;
	private List<Fee> fees;
	
	private int transactionType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate( R.layout.dialog_upon_check_approval, container, false);
        return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments bundle must hold both keys, as newInstance stores them. The fees come back
		// as a Serializable and are cast unchecked to a fee list.
		fees = (List<Fee>) getArguments().getSerializable("com.zentavo.ingo.android.extra.fees");
		transactionType = getArguments().getInt("com.zentavo.ingo.android.extra.transaction_type");
		
		yes = (IngoTextView) view.findViewById(R.id.dialog_check_approval_yes);
		no = (IngoTextView) view.findViewById(R.id.dialog_check_approval_no);
		feeLayoutOne = (LinearLayout) view.findViewById(R.id.dialog_upon_check_approval_fee_layout_one);
		feeLayoutTwo = (LinearLayout) view.findViewById(R.id.dialog_upon_check_approval_fee_layout_two);
		feeOne = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_fee_one);
		feeTwo = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_fee_two);
		header = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_header);
		

		yes.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The dialog dismisses itself before telling the callback. Yes reports true and no
				// reports false, both with the same request code.
				UponCheckApprovalDialogFragment.this.dismiss();
				callback.onDismiss(requestCode, true);
			}
	    });

		no.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				UponCheckApprovalDialogFragment.this.dismiss();
				callback.onDismiss(requestCode, false);
			}
	    });
		
		// A null or empty fee list is a precondition failure. View creation throws here instead of
		// showing a header with no amount.
		if(fees==null || fees.size() < 1){
			throw new RuntimeException("Can't construct upon check approval dialog without fees");
		}
		
		// In-days transactions use only the first fee and return early, leaving both fee rows as
		// the layout defines them.
		if(transactionType == TransactionType.IN_DAYS){
			
			header.setText(String.format(getString(R.string.dialog_check_approval_in_days), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), fees.get(0).netLoadAmount)));
			return;
		}
		
		
		// Only the first two fees are compared. lowerFee is the one with the lower fee and otherFee the
		// other. When the fees are equal, lowerFee is the second entry and otherFee the first.
		if(fees.size()>1){
			boolean firstFeeIsLower = false;
			boolean firstFeeIsNotLower = false;
			if(fees.get(0).fee < fees.get(1).fee){
				firstFeeIsLower = true;
			}else{
				firstFeeIsNotLower = true;
			}
			
			Fee lowerFee = firstFeeIsLower ? fees.get(0) : fees.get(1);
			Fee otherFee = firstFeeIsNotLower ? fees.get(0) : fees.get(1);
			
			// When both fees yield the same net load amount, only that amount is shown. It is
			// taken from the first entry, which here equals either one.
			if(lowerFee.netLoadAmount==otherFee.netLoadAmount){
				//show only one line with the dollar amount
				header.setText(String.format(getString(R.string.dialog_check_approval_known_type), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), fees.get(0).netLoadAmount)));

			}else{
				//show 2 fees
				feeLayoutOne.setVisibility(View.VISIBLE);
				// Example: entries with fee 300, net 9700 and fee 500, net 9500 make the first
				// entry lowerFee. Row one then shows 9700 under the government-fee text and row
				// two shows 9500.
				feeLayoutTwo.setVisibility(View.VISIBLE);
				
				header.setText(getString(R.string.dialog_check_approval_multi_fee_header));
				feeOne.setText(String.format(getString(R.string.dialog_check_approval_government_fee), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), lowerFee.netLoadAmount)));
				feeTwo.setText(String.format(getString(R.string.dialog_check_approval_non_government_Fee), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), otherFee.netLoadAmount)));
			}
		}else if(fees.size()==1){
			//show only one line with the dollar amount
			header.setText(String.format(getString(R.string.dialog_check_approval_known_type), StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), fees.get(0).netLoadAmount)));
		}
	}

	public static UponCheckApprovalDialogFragment newInstance(int requestCode, List<Fee> fees, int transactionType) {
		UponCheckApprovalDialogFragment frag = new UponCheckApprovalDialogFragment();
		// requestCode goes straight into the inherited field and is passed back to the callback by
		// either button.
		frag.requestCode = requestCode;
		// Fees and type are held in the arguments, so they are restored if the system rebuilds
		// the fragment.
		Bundle args = new Bundle();
		args.putSerializable("com.zentavo.ingo.android.extra.fees", (Serializable) fees);
		args.putInt("com.zentavo.ingo.android.extra.transaction_type", transactionType);
		frag.setArguments(args);
		// Back presses and outside touches cannot close the dialog, leaving the yes and no
		// buttons, which both notify the callback.
		frag.setCancelable(false);
		return frag;
	}
}
