/*
 * Shows an "about" page whose HTML comes from the server, under a title taken from saved
 * preferences or, failing that, the app's own label. gatherViews supplies the WebView. onCreate
 * sets the title and the WebView's scaling. Each onResume sends a GetAboutInfoRequest, and a
 * successful reply loads its HTML into the view. applyBranding colours the WebView background from
 * IngoBranding.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GetAboutInfoRequest;
import com.tordaria.ingosdk.android.http.json.response.GetAboutInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

public class AboutActivity extends AbstractIngoActivity{
	private static final Logger logger = new Logger(AboutActivity.class);

	WebView aboutView;

	@Override
	protected void initListView() {
	}

	@Override
	protected void gatherViews() {
		this.aboutView = (WebView) findViewById(R.id.activity_about_web);
	}

    @Override
    @SuppressWarnings("deprecation")
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On older platforms, clear the night-mode bits so the screen renders in day mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK & ~Configuration.UI_MODE_NIGHT_YES;
        super.applyOverrideConfiguration(overrideConfiguration);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppPrefs prefs = AppPrefs.getInstance();
        String screenTitle = prefs.getScreenTitle(this);
        String appName = null;
        // If the label lookup throws, appName stays null, and the title falls back to null when no
        // screen title is stored.
        try {
            appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getApplicationInfo().packageName, 0)).toString();
        }
        catch (Exception e) {
        }
        setActionBarTitle(TextUtils.isEmpty(screenTitle) ? appName: screenTitle);
		setContentView(R.layout.activity_about);
		// aboutView is read right after setContentView, so gatherViews must already have run by
		// this point.
		WebSettings settings = aboutView.getSettings();
		// Overview mode together with a wide viewport scales the loaded page to fit the screen
		// width.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	@Override
    protected void onResume(){
    	super.onResume();
    	// The request is sent on every resume, so the page is fetched again each time the user
    	// comes back to the screen.
    	GetAboutInfoRequest get = new GetAboutInfoRequest();
    	executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
    		@Override
			protected void onSuccess(MobileStatusResponse baseResponse) {
    			// Replies of any other type, or a reply after the view is gone, are ignored. The
    			// HTML is loaded as UTF-8 with an empty base URL and no history URL.
    			if(aboutView != null && baseResponse instanceof GetAboutInfoResponse)
    				aboutView.loadDataWithBaseURL("", ((GetAboutInfoResponse)baseResponse).aboutInfo, "text/html", "UTF-8", null);
			}
		}, get);
    }

	@Override
	protected void applyBranding(){
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		aboutView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
	}


}
