/*
 * Shows one kind of server-provided HTML content, chosen by an integer type passed in the launch
 * intent. The static startActivityForResult helper puts the type in the extras; onCreate turns it
 * into a title (1 contact us, 2 FAQs, 3 privacy policy, 4 terms and conditions) and onResume
 * fetches the body. Type 4 uses the terms-and-conditions request, and any other type goes to the
 * generic static-content request with the type attached; either result is loaded into the web_view
 * WebView.
 */
package com.zentavo.ingo.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.constants.IntentExtras;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GetStaticContentRequest;
import com.tordaria.ingosdk.android.http.json.request.GetTermsAndConditionsRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileTermsAndConditionsResponse;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

/**
 * Activity used to display various types of static content.
 * Including but not limited to:
 * FAQs
 * Contact Us
 * Terms and Conditions
 * Privacy Policy
 *
 */
 public final class MoreContentActivity extends AbstractIngoActivity
{
	public static final String TEXT_HTML = "text/html";
	
	/**
	 * Every content type is launched with the same GENERIC_REQUEST_CODE, so the caller cannot tell
	 * types apart by request code.
	 */
	public static void startActivityForResult(Activity context, int staticContentType)
	{
		Intent intent = new Intent(context, MoreContentActivity.class);
		intent.putExtra(IntentExtras.STATIC_CONTENT_TYPE, staticContentType);
		context.startActivityForResult( intent, GENERIC_REQUEST_CODE );
	}
	
	/**
	 * Closes the screen; the View parameter is not read and only matches a click-handler
	 * signature.
	 */
	public void actionOnClick(View v)
	{
		finish();
	}

	 @Override
	 protected void gatherViews()
	 {
		 //void implementation
	 }
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_more_content );
		setActionBarTitle( getString( getTitleStringResourceID() ) );
	}
	
	@Override
	protected void onResume()
	{
		// Fetching here rather than in onCreate means the content is requested again each time the
		// screen returns to the foreground.
		super.onResume();
		
		// content type 4 is terms and conditions
		if( getIntent().getIntExtra( IntentExtras.STATIC_CONTENT_TYPE, -1 ) == 4 )
		{
			GetTermsAndConditionsRequest getTermsAndConditionsRequest = new GetTermsAndConditionsRequest();
			
			BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback( this )
			{
				@Override
				public void onSuccess( MobileStatusResponse response )
				{
					MobileTermsAndConditionsResponse termsAndConditionsResponse = (MobileTermsAndConditionsResponse)response;
					
					findWebView().loadData( termsAndConditionsResponse.termsAndConditions, TEXT_HTML, null );
				}
			};
			
			executeApiCallAsyncTask( callback, getTermsAndConditionsRequest );
		}
		else
		{
			GetStaticContentRequest getStaticContentRequest = new GetStaticContentRequest();
			// A missing extra yields -1, which is sent as the type unchanged.
			getStaticContentRequest.staticContentType = getIntent().getIntExtra( IntentExtras.STATIC_CONTENT_TYPE, -1 );
			
			BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback( this )
			{
				@Override
				public void onSuccess( MobileStatusResponse response )
				{
					StringResponse stringResponse = (StringResponse)response;
					findWebView().loadDataWithBaseURL( null, stringResponse.value, TEXT_HTML, "utf-8", null );
				}
			};
			
			executeApiCallAsyncTask( callback, getStaticContentRequest );
		}
	}
	
	/**
	 * Callers must pass a type from 1 to 4; any other value returns -1, which is not a valid
	 * string resource ID for the getString call in onCreate.
	 */
	private int getTitleStringResourceID()
	{		
		switch(getIntent().getIntExtra( IntentExtras.STATIC_CONTENT_TYPE, -1 ))
		{
			case 1:
				return R.string.more_content_contact_us_title;
			case 2:
				return R.string.more_content_faqs_title;
			case 3:
				return R.string.more_content_privacy_policy_title;
			case 4:
				return R.string.more_content_terms_and_conditions_title;				
		}
		
		return -1;
	}
	
	private WebView findWebView()
	{
		// Looked up on each call because gatherViews keeps no view fields in this activity.
		return (WebView)findViewById( R.id.web_view );
	}

	 @Override
	 protected void initListView()
	 {
		 //void implementation
	 }
}
