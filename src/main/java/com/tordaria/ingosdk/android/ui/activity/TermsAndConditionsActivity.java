/*
 * Shows terms-and-conditions HTML fetched from the server in a WebView and reports whether the
 * user accepted or declined them. Each onResume sends a GetTermsAndConditionsRequest, and the
 * stored response later supplies the id and version for the AcceptTermsAndConditionsRequest sent
 * after the user confirms in a dialog. The accept success, the decline button, the back press and
 * the load-failure dialog each report a result through IngoSdkManager when IS_SDK is set, or
 * through setResult otherwise, and then finish. An intent extra can hide the accept and decline
 * buttons so the terms are only read.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.AcceptTermsAndConditionsRequest;
import com.tordaria.ingosdk.android.http.json.request.GetTermsAndConditionsRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileTermsAndConditionsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

public class TermsAndConditionsActivity extends AbstractIngoActivity {

  /**
   * Passed with every result to IngoSdkManager.onActivityResult so that the result can be matched
   * to this screen.
   */
  public final static int TERMS_AND_CONDITIONS_REQUEST_CODE = 1234;

  WebView webView;

  LinearLayout buttonLayout;

  Button declineButton;

  Button acceptButton;

  View divider;

  private static final Logger logger = new Logger(TermsAndConditionsActivity.class);

  /**
   * Stays null until the first get request succeeds; the accept confirmation handler returns early
   * while it is null, so accepting before the terms load sends nothing.
   */
  private MobileTermsAndConditionsResponse getTermsAndConditionsResponse;

  @Override
  protected void gatherViews() {
    // Binds the views that onCreate, applyBranding and onResume later use without null checks.
    webView = (WebView) findViewById(R.id.activity_terms_and_conditions_web);
    buttonLayout = (LinearLayout) findViewById(R.id.activity_terms_and_conditions_buttons_layout);
    declineButton = (Button) findViewById(R.id.activity_terms_and_conditions_decline);
    acceptButton = (Button) findViewById(R.id.activity_terms_and_conditions_accept);
    divider = (View) findViewById(R.id.activity_terms_and_conditions_divider);
  }
  
  @Override
  protected void initListView() {
  }

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    if (Build.VERSION.SDK_INT < 25) {
        // clear the night mode bits on older platforms
        overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
    }
    // The configuration, with night bits possibly cleared, is passed on so the base class applies
    // the adjusted uiMode.
    super.applyOverrideConfiguration(overrideConfiguration);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_terms_and_conditions_pivot);

    setActionBarTitle(getString(R.string.activity_sdk_landing_terms_and_conditions));

    // The extra defaults to true, so the buttons and divider are hidden only when a caller
    // explicitly passes false; a missing extra keeps them visible.
    if(getIntent().getBooleanExtra("com.zentavo.ingo.android.extra.show.accept.decline.terms.options", true) == false) {
      //remove accept/decline buttons and just show the terms
      buttonLayout.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }

    acceptButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Accepting needs a second confirmation; the request is sent only from the dialog's
        // positive button, and cancel just dismisses it.
        ShowAlertDialog.showAlertDialog(TermsAndConditionsActivity.this, TermsAndConditionsActivity.class, R.string.terms_and_conditions_title, R.string.terms_and_conditions_acceptance_text, R.string.terms_and_conditions_accept_button,
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (getTermsAndConditionsResponse == null) {
                return;
              }
              AcceptTermsAndConditionsRequest request = new AcceptTermsAndConditionsRequest();
              // The id and version are echoed from the loaded response, so the acceptance names
              // the exact terms shown in the WebView.
              request.termsAndConditionsId = getTermsAndConditionsResponse.termsAndConditionsId;
              request.version = getTermsAndConditionsResponse.version;

              executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(TermsAndConditionsActivity.this) {
                @Override
                protected void onSuccess(MobileStatusResponse mobileResponse) {
								  // IS_SDK picks the reporting channel: the SDK manager receives
								  // RESULT_OK directly, otherwise the result goes to the calling
								  // activity.
								  if (IngoSdkManager.IS_SDK) {
                    IngoSdkManager.getInstance().onActivityResult(TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_OK);
                  } else {
                    TermsAndConditionsActivity.this.setResult(RESULT_OK);
                  }
                  TermsAndConditionsActivity.this.finish();
                  logger.debug("Finishing T&C!");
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

    declineButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          // Analytics errors are caught and only logged so they cannot stop the cancel result and
          // finish below.
          InstanceManager.getGoogleAnalyticsHelper().declinedTermsAndConditions(TermsAndConditionsActivity.this);
        } catch (Exception e) {
          logger.error("Error reporting event");
        }

        if (IngoSdkManager.IS_SDK) {
          IngoSdkManager.getInstance().onActivityResult(TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
        } else {
          setResult(RESULT_CANCELED);
        }
        finish();
        logger.debug("Finishing T&C!");
      }
    });
  }

  @Override
  protected void applyBranding() {
    super.applyBranding();

    IngoBranding ingoBranding = IngoBranding.getInstance();

    // Both colors come from branding strings converted to ints; the button layout color may be
    // replaced below by a drawable.
    buttonLayout.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));
    webView.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getWebViewBackgroundColor()));

    // The drawable name is resolved at runtime with getIdentifier; an unknown name yields id 0,
    // getDrawable then throws, and the catch keeps the background color set above.
    if (!TextUtils.isEmpty(ingoBranding.getNavigationBackgroundDrawableName())) {
      try {
        Drawable backgroundDrawable = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName()));
        if (backgroundDrawable != null) {
          buttonLayout.setBackgroundDrawable(backgroundDrawable);
        }
      } catch (Exception e) {
        logger.error("Couldn't set action bar background image", e);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back counts as a decline: it reports RESULT_CANCELED the same way as the decline button.
    super.onBackPressed();
    if (IngoSdkManager.IS_SDK) {
      IngoSdkManager.getInstance().onActivityResult(TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
    } else {
      setResult(RESULT_CANCELED);
    }
    finish();
    logger.debug("Finishing T&C!");

    // Analytics are reported after finish here, unlike the decline button; a failure is still only
    // logged.
    try {
      InstanceManager.getGoogleAnalyticsHelper().declinedTermsAndConditions(TermsAndConditionsActivity.this);
    } catch (Exception e) {
      logger.error("Error reporting event");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The terms are fetched on every resume, so returning to the screen reloads them and replaces
    // the stored response.
    GetTermsAndConditionsRequest request = new GetTermsAndConditionsRequest();
    executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(TermsAndConditionsActivity.this) {
      @Override
      public void onSuccess(MobileStatusResponse mobileResponse) {
        // The cast assumes the server answered this request with a
        // MobileTermsAndConditionsResponse; the HTML body is loaded as UTF-8.
        getTermsAndConditionsResponse = (MobileTermsAndConditionsResponse)mobileResponse;
        webView.loadData(getTermsAndConditionsResponse.termsAndConditions, "text/html", "utf-8");
      }

      @Override
      protected void onFailure(MobileStatusResponse mobileResponse) {
        // The dialog has no title and shows the server's error message; dismissing it treats the
        // failed load as a decline and closes the screen.
        ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null, mobileResponse
          .errorMessage, R.string.dialog_attention_dismiss_action, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
					  if (IngoSdkManager.IS_SDK) {
              IngoSdkManager.getInstance().onActivityResult(TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
            } else {
              TermsAndConditionsActivity.this.setResult(RESULT_CANCELED);
            }
            TermsAndConditionsActivity.this.finish();
            logger.debug("Finishing T&C!");
          }
        }, 0, null);
      }
    }, request);
  }
}
