/*
 * Tab in the add-account screen that starts adding a PayPal account. The host activity must
 * implement the callback interface, which is told when the launch button is pressed. The fragment
 * then asks the mobile services REST API for a PayPal URL and opens it in a browser through the
 * activity with ADD_PAYPAL_REQUEST_CODE, so the activity, not this fragment, handles the outcome.
 * The background uses the branding colour, replaced by a branding image when one is found.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * The tab showing in the add account view for a paypal account.
 */
public class PayPalAccountFragment extends Fragment {
	
	/** request code used when opening the PayPal url */
    public static int ADD_PAYPAL_REQUEST_CODE = 909;
    
    /** the activity callback interface */
    PayPalAccountFragmentInterface callback;
    
    /** logger */
    Logger logger = new Logger(PayPalAccountFragment.class);
	
 
    
    /**
     * callback interface
     *
     */
    public interface PayPalAccountFragmentInterface {
    	/**
    	 * Called when the launch button is clicked with a valid session, before the URL request is
    	 * sent.
    	 */
    	public void addPayPalAccountClicked();
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// PayPalAccountFragmentInterface.
		callback = (PayPalAccountFragmentInterface) activity;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root's XML layout parameters are not applied here and
		// the view is not attached.
		View view = inflater.inflate(R.layout.activity_add_account_paypal_tab, null);
		 
		//apply branding
        IngoBranding sdkBranding = IngoBranding.getInstance();
        
        //apply background
        View rootView = view.findViewById(R.id.activity_add_account_paypal_tab_root); 
        // The colour is set first as the fallback; if the image below is found, it replaces this
        // background.
        rootView.setBackgroundColor(ColorUtils.convertStringColorToInt(sdkBranding.getContentBackgroundColor()));
        try {
        	// getIdentifier returns 0 for an unknown drawable name, and getDrawable then throws,
        	// so the catch leaves the colour background in place.
        	rootView.setBackgroundDrawable(getResources().getDrawable(
        			getResources().getIdentifier(sdkBranding.getContentBackgroundImage(), "drawable", 
        			getActivity().getApplication().getPackageName())));
        }
        catch (Exception e) {
        	//sdk must fall back to default background
        	logger.warn("Could not find partner background", e);
        }
		return view;
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	super.onViewCreated(view, savedInstanceState);
    	
    	View launchPaypal = view.findViewById(R.id.activity_add_account_paypal_tab_launch);
		// With no session or an invalid one, a click does nothing.
		launchPaypal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//make sure the UserSession is valid before launching
				if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().isSessionValid()) {
					// This uses the activity callback field; the local variable named callback,
					// declared a few lines below, hides that field for the rest of the block.
					callback.addPayPalAccountClicked();
					
					// The request URL is baseUrl + "/PayPalUrl?customerId=" + customerId, sent
					// with GET; for example, customerId 42 gives baseUrl/PayPalUrl?customerId=42.
					String baseUrl = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();
			        String customerId = InstanceManager.getUserSession().getCustomer().customerId;
					
			        //send rest call to get paypal url 
			        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(getActivity()) {
						
						/**
						 * This will launch the default browser with the PayPal url
						 */
						@Override
						protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
							
							// The cast relies on the request having been built with
							// StringResponse.class; the response's value is the URL to open.
							StringResponse response = (StringResponse)mobileStatusResponse; 
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(response.value));				 
							// Started from the activity, so the result with code 909 goes to the
							// activity's onActivityResult, not this fragment's.
							getActivity().startActivityForResult(i, ADD_PAYPAL_REQUEST_CODE);
						}
					};
			        
			        //execute the call to get the paypal url 
			        CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, new GenericRestRequest(StringResponse.class), 
			        		baseUrl + "/PayPalUrl" + "?customerId=" + customerId, "GET");
			        ((AbstractIngoActivity)getActivity()).executeAsyncTask(callback, asyncTask);
				}
			}
		});
    }
}
