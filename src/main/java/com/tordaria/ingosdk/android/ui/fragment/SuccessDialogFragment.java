/*
 * Shows the post-transaction success dialog with the approved amount and thumbs-up and thumbs-down
 * feedback icons. While the view is created, it asynchronously asks the mobile services for a
 * survey URL and records whether one exists. A thumbs-down then offers that survey, while a
 * thumbs-up may ask the user to rate the app once. Either icon first posts a customer-experience
 * record when a transaction response is present, and each choice the user makes ends in
 * closeAndInvokeCallback, which reports to the inherited callback with the request code. The host
 * activity must be an AbstractIngoActivity, since both network calls run through it.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.request.CustomerExperienceRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;

public class SuccessDialogFragment extends BooleanDialogFragment {
	
	private static final Logger logger = new Logger(SuccessDialogFragment.class);
	
	ImageView thumbsUp;
	ImageView thumbsDown;
	/**
	 * Set only by the survey request's success callback. It stays false until that response
	 * arrives, so an early thumbs-down closes the dialog without offering a survey.
	 */
	boolean isThereASurvey;
	IngoTextView yourCheckAmount;
	/**
	 * Holds the survey URL that showSurvey opens.
	 */
	StringResponse surveyResponse;
	TransactionResponse transactionResponse;
	/**
	 * Values 1 and 2 select the message in onViewCreated; any other value logs an error and clears
	 * the text.
	 */
	int transactionType;
	
	/**
	 * The response and type are set directly rather than through arguments, so they are not
	 * restored if the fragment is recreated.
	 */
	public static SuccessDialogFragment newInstance(int requestCode, final TransactionResponse transactionResponse, int transactionType) {
		SuccessDialogFragment frag = new SuccessDialogFragment();
		frag.requestCode = requestCode;
		// Back and outside taps cannot close the dialog, so it closes only through the feedback
		// paths.
		frag.setCancelable(false);
		frag.transactionResponse = transactionResponse;
		frag.transactionType = transactionType;

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_success, container, false);
		// Runs after layout, when measured sizes exist.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				thumbsDown = (ImageView)v.findViewById(R.id.dialog_success_thumbs_down);
				thumbsUp = (ImageView)v.findViewById(R.id.dialog_success_thumbs_up);

				int heightToMatch = thumbsDown.getMeasuredHeight();
				int widthToMatch = thumbsDown.getMeasuredWidth();


				// Both icons are sized from the thumbs-down measurement at 80 percent. A measured
				// height of 100 and width of 60 gives thumbs-down 80 by 48 and thumbs-up 80 by 80.
				thumbsDown.getLayoutParams().height = (int) (heightToMatch * .8);
				thumbsDown.getLayoutParams().width = (int) (widthToMatch * .8);

				thumbsUp.getLayoutParams().height = (int) (heightToMatch * .8);
				thumbsUp.getLayoutParams().width = (int) (heightToMatch * .8);

				thumbsDown.invalidate();
				thumbsDown.requestLayout();
				thumbsUp.requestLayout();
				
				// The icons are shown only once they have been resized.
				thumbsDown.setVisibility(View.VISIBLE);
				thumbsUp.setVisibility(View.VISIBLE);

				// Removing the listener keeps this to one pass; otherwise each later layout would
				// shrink the icons by another 20 percent.
				getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		// Started as soon as the view is inflated, so the answer can arrive before the user taps.
		checkForSurvey();
		return v;
	}
	
    public void showRatingScreen() {
        // Opens the store page for this app's own package. When no app handles market URIs, a
        // toast is shown instead of letting the exception escape.
        final String appPackageName = getActivity().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Google Market Application Not Installed", Toast.LENGTH_LONG).show();
        }
    }	
    
    public void checkForSurvey() {
		String baseUrl = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();

		// baseUrl is concatenated directly, so it must end with a separator.
		// storeCustomerExperience relies on the same trailing separator.
		String url = baseUrl + "Partner/SurveyUrl";
		
		// Anonymous request whose only concrete role here is naming StringResponse as the type the
		// GET reply is parsed into.
		BaseRequest requestObj = new BaseRequest() {
			
			@Override
			public String getMethodName() {
				return null;
			}

			@Override
			public Class<? extends MobileStatusResponse> getResponseClass() {
				return StringResponse.class;
			}
		};
		
		BaseApiCallAsyncTaskCallback responseCallback = new BaseApiCallAsyncTaskCallback(getActivity()) {
			
			@Override
			protected void onSuccess(MobileStatusResponse responseObj) {
				surveyResponse = (StringResponse)responseObj;
				logger.debug(surveyResponse.toString());
				// An empty or missing value means there is no survey, and the flag stays false.
				if(!TextUtils.isEmpty(surveyResponse.value)) {
					isThereASurvey = true;
				}
			}

		};

		CustomApiCallAsyncTask task;
		((AbstractIngoActivity) getActivity()).executeAsyncTask(responseCallback, task = new CustomApiCallAsyncTask(responseCallback, requestObj, url, true, "GET"));
	}
    
	public void showSurvey() {
		// Reached only from the thumbs-down dialog when isThereASurvey is true, so surveyResponse
		// is set by then.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(surveyResponse.value)));
		closeAndInvokeCallback();
	}
	
	public void selectivelyShowRating() {
		// Once the app has been rated, the thumbs-up path calls closeAndInvokeCallback directly.
		if(!AppPrefs.getInstance().hasRatedApp()) {
			ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), R.string.smile_selected_alert_title, R.string.smile_selected_alert_message_no_refer, R.string.smile_selected_alert_positive_button, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting opens the store and records the rating, so this prompt is
						// skipped on later successes.
						showRatingScreen();
						AppPrefs.getInstance().setHasRatedApp(true);
						closeAndInvokeCallback();
					}
				}, R.string.smile_selected_alert_negative_button, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeAndInvokeCallback();
					}
				});
			} else {
				closeAndInvokeCallback();
			}
		// Hides the success window on every path, including while the rating alert is still open.
		getDialog().hide();

    }
	
	/**
	 * Sends the feedback as a fire-and-forget POST: no progress message is shown, and both success
	 * and failure are ignored.
	 */
	public void storeCustomerExperience(String tranId, int frown, int value) {
		String baseUrl = InstanceManager.getBuildConfigs().getMobileServicesRestUrl();

		String targetUrlString = baseUrl + "CustomerExperience";

		final CustomerExperienceRequest requestObj = new CustomerExperienceRequest(tranId, frown, value);
		
		requestObj.showProgressMessage = false;


		BaseApiCallAsyncTaskCallback responseCallback = new BaseApiCallAsyncTaskCallback(getActivity()) {

			@Override
			protected void onSuccess(MobileStatusResponse responseObj) {}

			@Override
			protected void onFailure(MobileStatusResponse responseObj) {}

		};

		CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(responseCallback, requestObj, targetUrlString, false, false, "POST");
		
		((AbstractIngoActivity) getActivity()).executeAsyncTask(responseCallback, task);
		
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		yourCheckAmount = (IngoTextView)view.findViewById(R.id.dialog_success_your_check_approved);
		thumbsDown = (ImageView)view.findViewById(R.id.dialog_success_thumbs_down);
		thumbsUp = (ImageView)view.findViewById(R.id.dialog_success_thumbs_up);

		thumbsDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstanceManager.getGoogleAnalyticsHelper().negativeExperience(getActivity());

				if(SuccessDialogFragment.this.transactionResponse != null) {
					// transaction category 2, frowned 2
					storeCustomerExperience(SuccessDialogFragment.this.transactionResponse.transactionId, 2, 2);
				}
				// The experience record is sent before the survey choice, so it is stored
				// whichever button the user picks.
				if(isThereASurvey) {
					ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), R.string.frown_selected_alert_title, R.string.frown_selected_alert_message, R.string.frown_selected_alert_positive_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSurvey();
						}
					}, R.string.frown_selected_alert_negative_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAndInvokeCallback();
						}
					});
				} else {
					closeAndInvokeCallback();
				}
			}
		});

		thumbsUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstanceManager.getGoogleAnalyticsHelper().positiveExperience(getActivity());

				if(SuccessDialogFragment.this.transactionResponse != null) {
					// transaction category 2, smiled 1
					storeCustomerExperience(SuccessDialogFragment.this.transactionResponse.transactionId, 2, 1);
				}
				// Always follows the experience record; the rating prompt decides how the dialog
				// closes.
				selectivelyShowRating();
			}
		});
		
		// mutate gives each icon its own drawable state, so the branding tint does not carry over
		// to other uses of the same resource.
		thumbsUp.getDrawable().mutate().setColorFilter(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getAlertButtonColor()), PorterDuff.Mode.SRC_IN);
		thumbsDown.getDrawable().mutate().setColorFilter(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getAlertButtonColor()), PorterDuff.Mode.SRC_IN);

		// Without a response, as after recreation, the layout's default text stays.
		if(transactionResponse != null) {
			if(transactionType == 1) {
				yourCheckAmount.setText(getString(R.string.dialog_success_your_check_approved));
			} else if(transactionType == 2) {
				// Destination amounts are summed in pennies before formatting: destinations of
				// 1500 and 250 pass 1750 to the dollar formatter.
				long showMeTheMoneyAmount = 0;
				
				String likeYouSaidString = getString(R.string.dialog_success_your_check_approved_in_days);
				
				for(TransactionFundingDestination tfd : transactionResponse.fundingDestinations) {
					showMeTheMoneyAmount += tfd.destinationAmount;
				}
				
				yourCheckAmount.setText(String.format(likeYouSaidString, StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(), showMeTheMoneyAmount)));
			} else {
				logger.error("Transaction Type Unknown");
				yourCheckAmount.setText("");
			}
		}
	}
	
	/**
	 * Returns true at the first destination whose type is 3 and whose issuer is 6; a null response
	 * or destination list gives false.
	 */
	public boolean hasAmazonDestination() {
		if(transactionResponse != null) {
			if(transactionResponse.fundingDestinations != null) {
				for(TransactionFundingDestination tdf : transactionResponse.fundingDestinations) {
					if(tdf.fundingDestinationType == 3) {
						if(tdf.issuer == 6) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Reports to the inherited callback with this dialog's request code and true before
	 * dismissing. The dismiss call is skipped when the fragment is not visible.
	 */
	public void closeAndInvokeCallback() {
		callback.onDismiss(requestCode, true);
		if(isVisible()) {
			this.dismiss();
		}
	}
}
