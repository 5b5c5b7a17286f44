/*
 * Displays one legal document passed in as a serialized extra, with its title in the action bar
 * and its HTML content in a WebView. LegalDocumentListActivity fetches the document and starts
 * this screen with it, so this screen makes no request of its own.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class LegalDocumentActivity extends AbstractIngoActivity {

    WebView webView;

    @Override
    protected void gatherViews() {
        // Reuses the terms-and-conditions layout but hides its button row, so only the web view
        // with the document is shown.
        webView = (WebView) findViewById(R.id.activity_terms_and_conditions_web);
        findViewById(R.id.activity_terms_and_conditions_buttons_layout).setVisibility(View.GONE);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Below API 25 the night-mode bits are cleared from the override
        if (Build.VERSION.SDK_INT < 25) {
            // ANDing with the complement of the mask clears just the night bits and keeps every
            // other uiMode bit.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();

        IngoBranding instance = IngoBranding.getInstance();
        // The web view's background comes from the branding's string colour, converted to an int.
        webView.setBackgroundColor(ColorUtils.convertStringColorToInt(instance.getWebViewBackgroundColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions_pivot);

        // The extra is read without a null check, so starting this activity without
        // "com.zentavo.ingo.android.extra.legal" throws on the next line.
        CustomerLegalDocumentResponse legal = (CustomerLegalDocumentResponse) getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.legal");
        setActionBarTitle(legal.title);
        // The document's static content is loaded as UTF-8 HTML with an empty base URL and no
        // history URL.
        webView.loadDataWithBaseURL("", legal.staticContent, "text/html", "utf-8", null);
    }

    /**
     * No navigation list is set up on this screen.
     */
    @Override
    protected void initListView() {

    }
}
