/*
 * Shows a privacy policy fetched from the server in a WebView and reports whether the user
 * accepted it. Each resume fetches the policy and keeps the response, and the accept flow reads
 * the policy id and version from it. Accepting, declining, pressing back, or dismissing a fetch
 * error ends the activity. The outcome is reported for PRIVACY_POLICY_REQUEST as RESULT_OK or
 * RESULT_CANCELED, through IngoSdkManager when IS_SDK is set and through setResult otherwise. An
 * intent extra can hide the buttons so the policy is only displayed.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.AcceptPrivacyPolicyRequest;
import com.tordaria.ingosdk.android.http.json.request.GetPrivacyPolicyRequest;
import com.tordaria.ingosdk.android.http.json.response.PrivacyPolicyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

public class PrivacyPolicyActivity extends AbstractIngoActivity {

	private static final Logger logger = new Logger(PrivacyPolicyActivity.class);

	/**
	 * Request code passed to IngoSdkManager.onActivityResult in SDK mode, so the manager can tell
	 * this screen's result apart.
	 */
	public static final int PRIVACY_POLICY_REQUEST = 987;

	WebView webView;
	IngoButton decline;
	IngoButton accept;
	LinearLayout buttons;
	View divider;

	/**
	 * Null until the first successful fetch, then replaced by every later successful fetch; accept
	 * needs its id and version.
	 */
	PrivacyPolicyResponse privacyPolicyResponse;

	@Override
	protected void gatherViews() {
		this.webView = (WebView) findViewById(R.id.activity_privacy_policy_web);
		this.decline = (IngoButton) findViewById(R.id.activity_privacy_policy_decline);
		this.accept = (IngoButton) findViewById(R.id.activity_privacy_policy_accept);
		this.buttons = (LinearLayout) findViewById(R.id.activity_privacy_policy_buttons_layout);
		this.divider = findViewById(R.id.activity_privacy_policy_divider);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();

		// Navigation background
		buttons.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getNavigationBackgroundColor()));
		// A named drawable replaces the solid colour set just above. If the name resolves to no
		// resource, the lookup throws, the error is logged and the colour stays.
		if (!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName())) {
			try {
				Drawable background = getResources().getDrawable(getResources().getIdentifier(branding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName()));
				if (background != null) {
					buttons.setBackgroundDrawable(background);
				}
			} catch (Exception e) {
				logger.error("Couldn't set action bar background image", e);
			}
		}

		webView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Clear the night mode bits on older platforms
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			// Masking out UI_MODE_NIGHT_MASK leaves the night bits as UI_MODE_NIGHT_UNDEFINED,
			// e.g. NIGHT_YES (0x20) & ~0x30 gives 0, so older platforms never render in night
			// mode.
			overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
		}

		// invoke with possibly updated configuration
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		setActionBarTitle(getString(R.string.activity_sdk_landing_privacy));

		accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accept first asks for confirmation; only the positive button sends the accept
				// request, and cancel just closes the dialog.
				ShowAlertDialog.showAlertDialog(
						PrivacyPolicyActivity.this,
						PrivacyPolicyActivity.class,
						R.string.activity_sdk_landing_privacy,
						R.string.privacy_policy_acceptance_text,
						R.string.terms_and_conditions_accept_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								AcceptPrivacyPolicyRequest request = new AcceptPrivacyPolicyRequest();
								// privacyPolicyResponse is only set once the fetch in
								// getPrivacyPolicy succeeds; if accept is confirmed before then,
								// there is nothing to accept yet.
								if (privacyPolicyResponse == null) {
									dialog.dismiss();
									return;
								}
								// Copying id and version from the fetched response ties the
								// acceptance to the policy that was loaded.
								request.privacyPolicyId = privacyPolicyResponse.privacyPolicyId;
								request.version = privacyPolicyResponse.version;

								executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(PrivacyPolicyActivity.this) {

									@Override
									protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
										// The result is reported only after the server confirms
										// the acceptance, so a failed request leaves the user on
										// this screen.
										if (IngoSdkManager.IS_SDK) {
											IngoSdkManager.getInstance().onActivityResult(PRIVACY_POLICY_REQUEST,
													Activity.RESULT_OK);
										} else {
											setResult(Activity.RESULT_OK);
										}
										finish();
										logger.debug("Finishing Privacy Policy!");
									}

								}, request);
							}

						}, R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
			}
		});

		decline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Analytics failures are logged and swallowed so they cannot stop the cancel
					// result and finish below.
					InstanceManager.getGoogleAnalyticsHelper().declinedPrivacyPolicy(PrivacyPolicyActivity.this);
				} catch (Exception e) {
					logger.error("Error reporting event");
				}
				if (IngoSdkManager.IS_SDK) {
					IngoSdkManager.getInstance().onActivityResult(PRIVACY_POLICY_REQUEST,
							Activity.RESULT_CANCELED);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
				logger.debug("Finishing Privacy Policy!");
			}
		});

		// The extra defaults to true, so the buttons show unless the caller passes false; then the
		// user can leave only by back, which reports a cancel.
		if (!getIntent().getBooleanExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", true)) {
			buttons.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is treated like decline: same analytics event, same cancel result, same finish.
		super.onBackPressed();
		try {
			InstanceManager.getGoogleAnalyticsHelper().declinedPrivacyPolicy(this);
		} catch (Exception e) {
			logger.error("Error reporting event");
		}
		if (IngoSdkManager.IS_SDK) {
			IngoSdkManager.getInstance().onActivityResult(PRIVACY_POLICY_REQUEST,
					Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
		logger.debug("Finishing Privacy Policy!");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching on every resume reloads the page and refreshes privacyPolicyResponse whenever
		// the activity returns to the foreground.
		getPrivacyPolicy();
	}

	public void getPrivacyPolicy() {
		GetPrivacyPolicyRequest request = new GetPrivacyPolicyRequest();

		executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
				// The cast relies on this request's callback delivering a PrivacyPolicyResponse;
				// the HTML is loaded with an empty base URL and no history URL.
				privacyPolicyResponse = (PrivacyPolicyResponse) mobileStatusResponse;
				webView.loadDataWithBaseURL("", privacyPolicyResponse.privacyPolicy, "text/html", "utf-8", null);
			}

			@Override
			protected void onFailure(MobileStatusResponse mobileStatusResponse) {
				// Shows the server's errorMessage with a single dismiss button (0 and null omit
				// the second). Dismissing reports a cancel and finishes, so the user is never left
				// on an empty policy page.
				ShowAlertDialog.showAlertDialog(
						getActivity(),
						getActivity().getClass(),
						null,
						mobileStatusResponse.errorMessage,
						R.string.dialog_attention_dismiss_action,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (IngoSdkManager.IS_SDK) {
									IngoSdkManager.getInstance().onActivityResult(PRIVACY_POLICY_REQUEST,
											Activity.RESULT_CANCELED);
								} else {
									setResult(Activity.RESULT_CANCELED);
								}
								finish();
								logger.debug("Finishing Privacy Policy");
							}

						}, 0, null);
			}

		}, request);
	}

	/**
	 * Left empty, since this screen has no list.
	 */
	@Override
	protected void initListView() {}

}
