/*
 * Shows the edit screen for a PayPal account: the header shows the issuer display name, the
 * editable field shows the holder name, and a delete button hands the account to the inherited
 * callback. onCreateView finds the limit text, and onViewCreated fills in the views and finds the
 * root layout. onStart later reveals that root layout after a short delay, so it relies on
 * onViewCreated having run first. The limit text is written only when the session, its sponsor
 * bank and that bank's load limits all exist.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.StringUtils;

public class EditPayPalAccountFragment extends EditAccountFragment {

	private RelativeLayout rootLayout;
	private TextView transactionLimit;
	
	/**
	 * create a instance of this fragment
	 */
	public static EditPayPalAccountFragment newInstance(Account account) {

		// The account goes into the arguments bundle under a fixed key, and the framework keeps
		// arguments when it recreates the fragment.
		Bundle args = new Bundle();
		args.putSerializable("com.zentavo.ingo.android.extra.account", account);
		EditPayPalAccountFragment fragment = new EditPayPalAccountFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_edit_paypal_account, container, false);
		transactionLimit = (TextView) view.findViewById(R.id.fragment_edit_paypal_account_transaction_limit);  
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		rootLayout = (RelativeLayout) view.findViewById(R.id.fragment_edit_paypal_root_layout);
		
		//set header
		TextView header = (TextView) view.findViewById(R.id.fragment_edit_paypal_account_header);
		header.setText(AccountIssuerType.getAccountIssuerDisplayString(account.accountIssuer));
		
		//set account holder name
		EditText subHeader = (EditText) view.findViewById(R.id.fragment_edit_paypal_account_sub_header);
    	subHeader.setText(account.accountHolderName);
    	
		//set delete account listener
        View.OnClickListener deleteAccountListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.deleteAccount(account);
			}
        	
        };
        view.findViewById(R.id.fragment_edit_account_delete).setOnClickListener(deleteAccountListener);
		
        
        // Each link in the chain is checked for null; if any is missing, the limit text keeps
        // whatever the layout gave it.
        if (InstanceManager.getUserSession() != null && 
        		InstanceManager.getUserSession().getSponsorBank() != null && 
        		InstanceManager.getUserSession().getSponsorBank().loadLimits != null) {
            long singleLimit = InstanceManager.getUserSession().getSponsorBank().loadLimits.maxTransactionAmountInCents;
            long dailyLimit = InstanceManager.getUserSession().getSponsorBank().loadLimits.dailyVelocityAmountInCents;
            long weeklyLimit = InstanceManager.getUserSession().getSponsorBank().loadLimits.weeklyVelocityAmountInCents;

            // The format string receives three arguments in the order single, daily, weekly, and
            // each is converted from cents, so a single limit of 50000 is shown as a 500 dollar
            // amount.
            transactionLimit.setText(String.format(getString(R.string.fragment_edit_paypal_account_transaction_limit),
                    StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), singleLimit),
                    StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), dailyLimit),
                    StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), weeklyLimit)));
        }
	}
	
	
	/**
	 * delay displaying the relativelayout by a few milliseconds
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// The Handler binds to the calling thread's looper, here the main thread, so the runnable
		// may touch views; each onStart posts a new runnable, and it is not removed if the
		// fragment stops within the 200 ms.
		new Handler().postDelayed(new Runnable(){
	        public void run() {
	            rootLayout.setVisibility(View.VISIBLE);
	        }
	    }, 200);
		
	}
}
