/*
 * Requests static content of the FAQ type from the server when created and shows the returned HTML
 * string in a WebView.
 */
package com.zentavo.ingo.android.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GetStaticContentRequest;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

/**
 * Pulls down the FAQs from the web service and displays them for the user as a web page.
 */
public class FaqActivity extends AbstractIngoActivity {
	private WebView webView;

	@Override
	protected void gatherViews() {
		webView = (WebView) findViewById(R.id.activity_faq_webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_faq);
		setActionBarTitle(getString(R.string.more_content_faqs_title));

		GetStaticContentRequest request = new GetStaticContentRequest();
		// static content type of the FAQ page
		request.staticContentType = 2;
		executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse response) {
				// The response is cast to StringResponse and its value is loaded as UTF-8 HTML
				// with a null base URL, so relative links have no site to resolve against.
				webView.loadDataWithBaseURL(null, ((StringResponse) response).value, "text/html", "utf-8", null);
			};
			
		}, request);
	}

	@Override
	protected void initListView() {
	}
}
