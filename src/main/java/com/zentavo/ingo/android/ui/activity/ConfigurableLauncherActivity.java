/*
 * Handles an incoming link without showing any UI and always finishes in onCreate. When the link
 * carries an isPayPalSuccess query parameter, its boolean value goes into an intent that becomes
 * the RESULT_OK result and is also posted as a sticky EventBus event. A missing intent, a missing
 * link or an empty parameter gives RESULT_CANCELED.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.util.Logger;

import org.greenrobot.eventbus.EventBus;

public final class ConfigurableLauncherActivity extends FragmentActivity
{
	private static final String REGEX = "^ingo:/*(.*?=.*?)$";
	private static final Logger logger = new Logger(ConfigurableLauncherActivity.class);

	private IngoBuildConfigs ingoBuildConfigs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		
		if(null != getIntent())
		{
			String url = getIntent().getDataString();
            String isPayPalSuccessParameter = url == null ? null : Uri.parse(url).getQueryParameter("isPayPalSuccess");

			if(!TextUtils.isEmpty(isPayPalSuccessParameter))
			{
				// parseBoolean yields true only for "true" in any case; a value such as "yes"
				// becomes false.
				boolean isPayPalSuccess = Boolean.parseBoolean(isPayPalSuccessParameter);
				Intent payPalIntent = new Intent("action_paypal");
				payPalIntent.putExtra("com.zentavo.ingo.android.extra.success", isPayPalSuccess);
				setResult(RESULT_OK, payPalIntent);
                // Posted sticky, so a subscriber that registers after this activity finishes still
                // receives it.
                EventBus.getDefault().postSticky(payPalIntent);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
