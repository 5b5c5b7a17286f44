/*
 * Shows a customer service screen with a branded background color and image and two contact
 * actions. One opens a web chat page in a link-handling app, and the other composes an email
 * prefilled with the support address, subject and body from string resources. The action bar title
 * comes from saved preferences, falling back to a default string when that is empty.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class CustomerServiceActivity extends AbstractIngoActivity {
		
	LinearLayout root;
	
	@Override
	protected void gatherViews() {
		root = (LinearLayout)findViewById(com.zentavo.ingo.android.R.id.activity_customer_service_root);
	}
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		// The branding image name is resolved to a drawable id at runtime; if that fails, the
		// exception is logged and the color set above stays.
		try {
			Drawable background = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(background);
		}
		catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zentavo.ingo.android.R.layout.activity_customer_service);
		String titleToSet = AppPrefs.getInstance().getScreenTitle(this);
		// A null or empty stored title falls back to the default customer service title.
		setActionBarTitle(TextUtils.isEmpty(titleToSet)?
				getString(com.zentavo.ingo.android.R.string.activity_customer_service_title):titleToSet);

		findViewById(com.zentavo.ingo.android.R.id.activity_customer_service_chat_now).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.payments.example/"));
				startActivity(intent);
			}
		});

		View emailButton = findViewById(com.zentavo.ingo.android.R.id.customer_service_activity_email);
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with bare mailto: data limits the handlers to email apps;
				// recipients, subject and body come from the extras.
				intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(com.zentavo.ingo.android.R.string.ingo_customer_service_email) });
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(com.zentavo.ingo.android.R.string.ingo_customer_service_email_subject_template));
				intent.putExtra(Intent.EXTRA_TEXT, getString(com.zentavo.ingo.android.R.string.ingo_customer_service_email_template));
				startActivity(intent);
			}
		});
	}

	/**
	 * This screen has no list to set up.
	 */
	@Override
	protected void initListView() {
	}
}
