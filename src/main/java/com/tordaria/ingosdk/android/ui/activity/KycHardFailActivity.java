/*
 * Shows a hard KYC failure screen with a branded background and logo and a message taken from the
 * intent or a default string. Leaving by back or by destruction sets RESULT_CLOSE_ALL as the
 * activity result, and back also resets the user session.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class KycHardFailActivity extends AbstractIngoActivity {
	
	View root;
	ImageView logo;
	TextView text;

	@Override
    protected void gatherViews() {
		root = findViewById(R.id.activity_kyc_hard_fail_root);
		logo = (ImageView)findViewById(R.id.activity_kyc_hard_fail_logo);
		text = (TextView)findViewById(R.id.activity_kyc_hard_fail_text);
	}
	

	@Override
    protected void initListView() {
	}
	
	@Override
    protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		// The colour is set first so it remains if the drawable lookup below fails; a drawable
		// that is found replaces it.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		try {
			// getIdentifier returns 0 for an unknown name and getDrawable then throws; this block
			// catches any exception, while the logo block catches only
			// Resources.NotFoundException.
			Drawable img = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(img);
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
		try {
			Drawable img = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
			logo.setImageDrawable(img);
		} catch (Resources.NotFoundException e) {
			logger.warn("Could not find partner logo", e);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_kyc_hard_fail);
		
		String failText = getIntent().getStringExtra("com.zentavo.ingo.android.extra.hard_Fail_text");
		
		if (TextUtils.isEmpty(failText)) {
			failText = getString(R.string.kyc_hard_fail);
		}
		
		// Double spaces become blank lines, so 'Try again  Later' shows as two paragraphs.
		text.setText(failText.replace("  ", "\n\n"));
		
	}
	
	 @Override
	    public void onBackPressed() {
	    	// The result is set before super.onBackPressed finishes the activity, and the session,
	    	// if there is one, is cleared.
	    	setResult(RESULT_CLOSE_ALL);

	    	UserSession userSession = InstanceManager.getUserSession();
        	if (userSession != null) {
        		userSession.reset();
        	}
	        
	        super.onBackPressed();
	    }
	 
	 @Override
	 protected void onDestroy() {
		 setResult(RESULT_CLOSE_ALL);
		 
		 super.onDestroy();
	 }
}
