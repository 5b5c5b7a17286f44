/*
 * Runs the screen where the user accepts an agreement, captures a void image of a check, uploads
 * it and then asks for the transaction's review status. Ticking the checkbox cross-fades the
 * agreement out and the check preview in. Tapping the preview gets camera permission and starts a
 * capture with REQUEST_VOID. onActivityResult stores the image and enables submit. Submit uploads
 * the image, and once the upload succeeds it sets shouldBePolling so that onResume and later
 * submit clicks ask for the status again through the shared loopingReviewStatusCallback. The
 * fields submitCount, shouldBePolling and reviewStatusResponse decide what the back button, submit
 * and dialog dismissals do.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GetReviewStatusRequest;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.fragment.NotNowDialogFragment;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CheckFrankingActivity extends TransactionActivity {
    /**
     * 8 * 1000, so 8000 milliseconds.
     */
    public static final int POLLING_INTERVAL_MILLIS = 8*1000;
    /**
     * Used as the fade-out delay and as both fade durations, so the whole cross-fade takes about
     * 333 + 333 + 333 = 999 ms.
     */
    public static final int ANIMATION_DURATION = 333;

    ImageView logo;
    CheckBox checkbox;
    View root;
    View agreement;
    CheckPreviewView checkPreview;
    IngoButton submit;
    IngoButton dismiss;

    private boolean isSafeForNetworkActivity;
    /**
     * Becomes true only after an upload succeeds and never goes back to false here. onResume and
     * the submit click read it.
     */
    private boolean shouldBePolling;

    /**
     * Built once in onCreate and passed to every status request, so all replies go to the same
     * handler.
     */
    BaseApiCallAsyncTaskCallback loopingReviewStatusCallback;

    /**
     * Holds the latest status reply, and stays null until the first successful one.
     */
    ReviewStatusResponse reviewStatusResponse;

    /**
     * Counts every submit click, including clicks that only ask for the status again. Any value
     * above zero changes what the back button shows.
     */
    int submitCount;

    /**
     * Both capture paths use this request code, so onActivityResult handles their results the same
     * way.
     */
    private final static int REQUEST_VOID = 1;

    @Override
    public String getCancellingWhere() {
        return "CANCEL_ON_FRANKING";
    }

    @Override
    public void onDismiss(int requestId, boolean isPositive) {
        // reviewStatusResponse is set by the looping status callback; until then the 1016 branch
        // is skipped on a negative answer to dialog 1115.
        if (requestId == 1115) {
            if (isPositive) {
                // Passes the current transaction id so the history screen gets this transaction,
                // and then closes this screen.
                Intent intent = new Intent(CheckFrankingActivity.this, HistoryActivity.class);
                intent.putExtra("com.zentavo.ingo.android.extratransactionId", TransactionManager.getInstance().getTransactionId());
                startActivityForResult(intent, GENERIC_REQUEST_CODE);
                finish();
            } else if (reviewStatusResponse != null && reviewStatusResponse.transactionData.processingStatus == 1016) {
                checkPreview.hideProgress(false);
                checkPreview.setText(getString(R.string.activity_frank_check_retake_void));
                checkPreview.setClickable(true);
                submit.setEnabled(true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestId == REQUEST_SUCCESS_DIALOG) {
            // Only a positive answer closes the screen with RESULT_OK. A negative one leaves it
            // open.
            if (isPositive) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestId == 1121) {
            doItLater();
        } else {
            super.onDismiss(requestId, isPositive);
        }
    }

    /**
     * Locks the preview and submit button before the upload starts, so a second tap can't start
     * another upload while this one runs. Only the callbacks below unlock them.
     */
    private void submitFrankedCheck() {
        // Display the progress with text
        checkPreview.showTranslucentView();
        checkPreview.showProgress();
        checkPreview.setText(getString(R.string.activity_frank_check_approving));
        checkPreview.setClickable(false);
        submit.setEnabled(false);

        StoreImageBytesInfo storeImageBytesInfo = new StoreImageBytesInfo();
        storeImageBytesInfo.isVoid = true;
        storeImageBytesInfo.isColor = true;
        storeImageBytesInfo.imageFormat = 0;
        storeImageBytesInfo.transactionId = TransactionManager.getInstance().getTransactionId();
        storeImageBytesInfo.imageFile = FilesUtil.getVoidCheckFile(this);

        BaseApiCallAsyncTaskCallback frankedCheckStatusCallback = new BaseApiCallAsyncTaskCallback(this) {
            @Override
            public void onSuccess(MobileStatusResponse mobileStatusResponse) {
                // Sends the first status request, then sets shouldBePolling so that later resumes
                // and submit clicks send more. The preview stays unclickable, so the image can't
                // be retaken after an upload succeeds.
                getReviewStatus(loopingReviewStatusCallback);

                CheckFrankingActivity.this.shouldBePolling = true;
                CheckFrankingActivity.this.dismiss.setText(CheckFrankingActivity.this.getString(R.string.close));
                CheckFrankingActivity.this.checkPreview.setClickable(false);
            }

            @Override
            public void onFailure(MobileStatusResponse mobileStatusResponse) {
                // The base failure handling runs first. After that the screen goes back to the
                // retake state so the user can capture again or resubmit.
                super.onFailure(mobileStatusResponse);

                // Re-enable the things that we disabled
                checkPreview.hideProgress(false);
                checkPreview.setClickable(true);
                checkPreview.setText(getString(R.string.activity_frank_check_retake_void));
                submit.setEnabled(true);
            }
        };

        StoreImageBytesApiCallAsyncTask storeImageBytesApiCallAsyncTask = new StoreImageBytesApiCallAsyncTask(frankedCheckStatusCallback, storeImageBytesInfo, false);
        // The upload data goes in through the constructor, so the empty array passed to execute
        // carries nothing.
        storeImageBytesApiCallAsyncTask.execute(new StoreImageBytesInfo[0]);
    }

    /**
     * Sends exactly one status request per call and hides the progress message, so status checks
     * don't block the screen. The transaction id is read when the call is made.
     */
    public void getReviewStatus(BaseApiCallAsyncTaskCallback callback) {
        isSafeForNetworkActivity = true;

        GetReviewStatusRequest reviewStatusRequest = new GetReviewStatusRequest();
        reviewStatusRequest.showProgressMessage = false;
        reviewStatusRequest.transactionId = TransactionManager.getInstance().getTransactionId();

        executeApiCallAsyncTask(callback, reviewStatusRequest);
    }

    public void stopPolling() {
        // Only clears the flag. It doesn't cancel a running request and leaves shouldBePolling
        // alone, so onResume still sends the next request.
        isSafeForNetworkActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop polling when user isn't interacting with activity
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only when the user comes back do we kickoff the next round of polling
        if (this.shouldBePolling) {
            getReviewStatus(loopingReviewStatusCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VOID) {
            // If the capture is cancelled nothing changes, and submit stays disabled.
            if (resultCode == RESULT_OK) {

                // Save the captured void image bytes
                if (isImageCaptureExperienceEnabled()) {
                    byte[] voidBytes = data.getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey());
                    FilesUtil.writeVoidBytes(this, voidBytes);
                }

                checkPreview.loadVoidImage();
                checkPreview.hideTextAndCamera();
                checkPreview.hideTranslucentView();

                // This is the only place submit is enabled before a first upload, so there must be
                // an image before anything can be submitted.
                submit.setEnabled(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frank_check);

        // Relies on gatherViews having filled the view fields before this line.
        checkPreview.hideRootBorder();

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking does nothing, so once the preview is shown it stays even if the box
				// is cleared.
				if (isChecked) {
					// Cross-fade from the agreement to the check preview
					
					final Animation hideAnim = new AlphaAnimation(1.0f, 0.0f);
					hideAnim.setInterpolator(new AccelerateInterpolator());
					// The agreement stays fully visible for one ANIMATION_DURATION, then fades out
					// over the next one.
					hideAnim.setStartOffset(ANIMATION_DURATION);
					hideAnim.setDuration(ANIMATION_DURATION);
					hideAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							
							Animation showAnim = new AlphaAnimation(0.0f, 1.0f);
							showAnim.setInterpolator(new DecelerateInterpolator());
							showAnim.setDuration(ANIMATION_DURATION);
							showAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									// The preview becomes VISIBLE only when the fade-in ends.
									checkPreview.setVisibility(View.VISIBLE);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationStart(Animation animation){
								}
							});
							
							// INVISIBLE rather than GONE, so the agreement keeps its layout space.
							agreement.setVisibility(View.INVISIBLE);
							checkPreview.startAnimation(showAnim);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					
					// Hidden right away so the preview doesn't show through while the agreement
					// fades.
					checkPreview.setVisibility(View.INVISIBLE);
					agreement.startAnimation(hideAnim);
				}
			}
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCount++;
                // Clicks submit the check until an upload succeeds, later clicks re-check the review status
                if (submitCount > 1 && shouldBePolling) {
                    getReviewStatus(new BaseApiCallAsyncTaskCallback(CheckFrankingActivity.this) {
						@Override
						protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
						}
                    });
                } else {
                    submitFrankedCheck();
                }
            }
        });
        // Stays disabled until onActivityResult has a captured image.
        submit.setEnabled(false);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dismiss button acts like back, so it shows a dialog instead of finishing
            	// directly.
            	onBackPressed();
            }
        });

        checkPreview.setText(getString(R.string.activity_frank_check_take_void));
        checkPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCameraPermissionAndProceed(permissionGrantedResponse -> {
                    if (isImageCaptureExperienceEnabled()) {
                        Map<String, Object> optionalParameters = new LinkedHashMap<String, Object>();
                        // Asks the capture experience for the front of the document.
                        optionalParameters.put("doctype", "front");
                        getImageCaptureExperience().startImageCapture(CheckFrankingActivity.this, REQUEST_VOID, optionalParameters);
                    }
                    else {
                        Intent intent = new Intent(CheckFrankingActivity.this, AutomaticCameraActivity.class);
                        // Tells the camera screen to take the void picture type.
                        intent.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_VOID);
                        startActivityForResult(intent, REQUEST_VOID);
                    }

                    // Returning null satisfies the Kotlin Function1 returning Unit.
                    return null;
                });
            }
        });

        // Reused for every poll. Its success handler only keeps the latest status reply, so any
        // other follow-up to a status reply has to come from the base callback.
        loopingReviewStatusCallback = new BaseApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                if (mobileStatusResponse instanceof ReviewStatusResponse) {
                    reviewStatusResponse = (ReviewStatusResponse) mobileStatusResponse;
                }
            }
        };
    }

    public void doItLater() {
        // Finishes with RESULT_OK even though nothing was submitted, which is the same result as a
        // success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
	public void onBackPressed() {
    	// After any submit click, back shows the leave-review dialog. Before that, it shows the
    	// not-now dialog, and dismissing that ends through doItLater.
    	if (submitCount > 0) {
    		showLeaveReviewAfterFrankingDialog();
    	} else {
    	    showNotNowDialog();
    	}
	}

	@Override
    protected void initListView() {
    }

    @Override
    protected void gatherViews() {
        // These fields must be filled before onCreate and applyBranding use them.
        logo = (ImageView) findViewById(R.id.activity_frank_check_logo);
        checkbox = (CheckBox) findViewById(R.id.activity_frank_check_agreement_box);
        root = findViewById(R.id.activity_frank_check_root);
        agreement = findViewById(R.id.activity_frank_check_agreement);
        checkPreview = (CheckPreviewView) findViewById(R.id.activity_frank_check_preview);
        submit = (IngoButton) findViewById(R.id.activity_frank_check_submit);
        dismiss = (IngoButton) findViewById(R.id.activity_frank_check_do_it_later);
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();

        // fetch IngoBranding instance
        IngoBranding ingoBranding = IngoBranding.getInstance();

        // The color is set first as a fallback. The drawable below replaces it only if it is
        // found.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));

        //Set background of the root view
        try {
            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
            // throws, so the color background stays.
            int d = getResources().getIdentifier(ingoBranding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName());
            Drawable background = getResources().getDrawable(d);

            root.setBackgroundDrawable(background);
        } catch (Exception e) {
            logger.warn("Could not find partner background", e);
        }

        // Set the partner logo
        try {
            // Only Resources.NotFoundException is caught here. A missing logo leaves the layout's
            // own image in place.
            int l = getResources().getIdentifier(ingoBranding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName());
            Drawable partnerLogo = getResources().getDrawable(l);

            logo.setImageDrawable(partnerLogo);
        } catch (Resources.NotFoundException e) {
            logger.warn("Could not find partner logo", e);
        }
    }

    public void showNotNowDialog() {
        // Removes any fragment already tagged "dialog" in the same transaction, so only one such
        // dialog is shown. addToBackStack lets back pop the dialog.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        fragmentTransaction.addToBackStack(null);
        NotNowDialogFragment newInstance = NotNowDialogFragment.newInstance(1121);
        newInstance.show(fragmentTransaction, "dialog");


    }

}
