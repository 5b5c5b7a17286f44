/*
 * Shows the captured check image and polls the transaction status on a timer until it reaches an
 * end state. When the status calls for it, the screen switches to a void step: the user captures a
 * void image, uploads it, and polling resumes. Each poll response goes to ReviewStatusApiCallback,
 * which routes to one of three outcomes: voidFlow (switch to the void step), approvedWithDialog or
 * errorWithDialog (both end the screen), or another delayed poll. A handful of boolean flags,
 * partly saved across recreation, decide when polling may run, which back dialog appears and
 * whether the Go button does anything. A chain of slide animations swaps the disclosure text, the
 * sample image and the reviewed-void text in and out.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.DepositType;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.ui.view.SourceCaptureView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ReviewActivity extends TransactionActivity {
    /**
     * Bundle keys for the three flags that onSaveInstanceState writes and onCreate reads back; no
     * other field survives recreation.
     */
    private static final String ARG_VOID_SUBMITTED = "void_submitted";
    private static final String ARG_VOID_TAKEN = "void_taken";
    private static final String ARG_VOID_UPLOAD_COMPLETE = "void_uploaded";
    /**
     * Request code of the void image capture, used by the camera launch and onActivityResult.
     */
    private static final int REQUEST_VOID = 1;
    /**
     * Static so that a recreated instance can reach the upload started by the previous one and
     * point its callback at itself.
     */
    private static StoreImageBytesApiCallAsyncTask frankingTask;
    TextView checkStatus;
    SourceCaptureView example;
    /**
     * Set only by approvedWithDialog and errorWithDialog, and it stops onStart from restarting
     * polling after a final status.
     */
    private boolean exitConditionReached;
    IngoButton goButton;
    TextView headerText;
    private boolean isCheckFrankingReview;
    /**
     * Gate read when a delayed poll fires: poll sets it true, and stopPolling or a final status
     * sets it false.
     */
    private boolean isSafeForNetworkActivity;
    /**
     * Advanced by stopPolling; replies and delayed polls from an earlier generation are ignored.
     */
    private int pollGeneration;
    ImageView previewImage;
    ProgressBar progressBar;
    /**
     * True only after a void capture returns RESULT_OK; a franking error resets it, so Go does
     * nothing until a new capture.
     */
    private boolean readyToUpload;
    IngoTextView reviewDisclosureText;
    View root;
    boolean submittedVoid;
    ImageView successCheckmark;
    View voidLayout;
    IngoTextView voidReviewedText;
    SourceCaptureView voidSource;
    boolean voidUploaded;
    /**
     * True while the void step is shown but not yet uploaded; it stops onStart polling and makes
     * Back show the before-franking dialog.
     */
    private boolean waitingForFrankedCheckUpload;

    /**
     * First step of showFrankingUI: the disclosure text slides out to the left, and when it ends
     * the void layout and the sample slide in from the right.
     */
    private Animation reviewTextslideOffScreenToLeftAnimation() {
        // Type 2 is Animation.RELATIVE_TO_PARENT, so X moves from 0 to minus one full parent
        // width, and Y stays fixed.
        Animation slideOffScreenToLeft = new TranslateAnimation(2, 0.0f, 2, -1.0f, 2, 0.0f, 2, 0.0f);
        slideOffScreenToLeft.setDuration(1000);
        slideOffScreenToLeft.setInterpolator(new AccelerateInterpolator());
        slideOffScreenToLeft.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the text stops taking layout space before the
                // void views appear.
                ReviewActivity.this.reviewDisclosureText.setVisibility(8);
                ReviewActivity.this.reviewDisclosureText.clearAnimation();
                // Each view gets its own new Animation instance, and both start before being made
                // visible so they appear already moving in.
                ReviewActivity.this.voidLayout.startAnimation(ReviewActivity.this.buildInFromRightAnimation());
                ReviewActivity.this.example.startAnimation(ReviewActivity.this.buildInFromRightAnimation());
                ReviewActivity.this.voidLayout.setVisibility(0);
                ReviewActivity.this.example.setVisibility(0);
            }
        });
        return slideOffScreenToLeft;
    }

    /**
     * Moves a view from one parent width to the right back to its place in one second; at the end
     * both void views stay visible with their animations cleared.
     */
    private Animation buildInFromRightAnimation() {
        Animation slideInFromRightAnimation = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        slideInFromRightAnimation.setDuration(1000);
        slideInFromRightAnimation.setInterpolator(new AccelerateInterpolator());
        slideInFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ReviewActivity.this.voidLayout.setVisibility(0);
                ReviewActivity.this.voidLayout.clearAnimation();
                ReviewActivity.this.example.setVisibility(0);
                ReviewActivity.this.example.clearAnimation();
            }
        });
        return slideInFromRightAnimation;
    }

    /**
     * Same motion as buildInFromRightAnimation, but its end handler settles only voidReviewedText.
     */
    private Animation slideInFromRightAnimation() {
        Animation slideInFromRightAnimation = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        slideInFromRightAnimation.setDuration(1000);
        slideInFromRightAnimation.setInterpolator(new AccelerateInterpolator());
        slideInFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ReviewActivity.this.voidReviewedText.setVisibility(0);
                ReviewActivity.this.voidReviewedText.clearAnimation();
            }
        });
        return slideInFromRightAnimation;
    }

    /**
     * Played on the sample when the void is submitted; at its end the sample is removed and
     * voidReviewedText slides in from the right in its place.
     */
    private Animation slideOffScreenToLeftAnimation() {
        Animation slideOffScreenToLeft = new TranslateAnimation(2, 0.0f, 2, -1.0f, 2, 0.0f, 2, 0.0f);
        slideOffScreenToLeft.setDuration(1000);
        slideOffScreenToLeft.setInterpolator(new AccelerateInterpolator());
        slideOffScreenToLeft.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ReviewActivity.this.example.setVisibility(8);
                ReviewActivity.this.example.clearAnimation();
                ReviewActivity.this.voidReviewedText.startAnimation(ReviewActivity.this.slideInFromRightAnimation());
                ReviewActivity.this.voidReviewedText.setVisibility(0);
            }
        });
        return slideOffScreenToLeft;
    }

    /**
     * Reverses the submit transition: voidReviewedText leaves to the right, then the sample
     * returns from the left; voidFlow plays it on status 14.
     */
    private Animation slideOffScreenToRightAnimation() {
        Animation slideOffScreenToRight = new TranslateAnimation(2, 0.0f, 2, 1.0f, 2, 0.0f, 2, 0.0f);
        slideOffScreenToRight.setDuration(1000);
        slideOffScreenToRight.setInterpolator(new AccelerateInterpolator());
        slideOffScreenToRight.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ReviewActivity.this.voidReviewedText.setVisibility(8);
                ReviewActivity.this.voidReviewedText.clearAnimation();
                ReviewActivity.this.example.startAnimation(ReviewActivity.this.slideOnScreenFromLeftAnimation());
                ReviewActivity.this.example.setVisibility(0);
            }
        });
        return slideOffScreenToRight;
    }

    /**
     * Brings the sample back from one parent width to the left and leaves it visible once it
     * arrives.
     */
    private Animation slideOnScreenFromLeftAnimation() {
        Animation slideOnScreenFromLeftAnimation = new TranslateAnimation(2, -1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        slideOnScreenFromLeftAnimation.setDuration(1000);
        slideOnScreenFromLeftAnimation.setInterpolator(new AccelerateInterpolator());
        slideOnScreenFromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ReviewActivity.this.example.setVisibility(0);
                ReviewActivity.this.example.clearAnimation();
            }
        });
        return slideOnScreenFromLeftAnimation;
    }

    /**
     * onCreate reads these fields right after setContentView, so they must be bound by then or
     * those calls fail with a NullPointerException.
     */
    protected void gatherViews() {
        this.previewImage = (ImageView) findViewById(R.id.activity_review_check_image_preview);
        this.successCheckmark = (ImageView) findViewById(R.id.activity_review_success_check_image);
        this.progressBar = (ProgressBar) findViewById(R.id.activity_review_progress);
        this.voidSource = (SourceCaptureView) findViewById(R.id.activity_review_void_source_capture);
        this.example = (SourceCaptureView) findViewById(R.id.activity_review_void_example);
        this.voidLayout = findViewById(R.id.activity_review_void_layout);
        this.goButton = (IngoButton) findViewById(R.id.activity_review_next_button);
        this.checkStatus = (TextView) findViewById(R.id.activity_review_check_status_text);
        this.voidReviewedText = (IngoTextView) findViewById(R.id.activity_review_void_reviewed_text);
        this.reviewDisclosureText = (IngoTextView) findViewById(R.id.activity_review_disclosure_text);
        this.headerText = (TextView) findViewById(R.id.activity_review_header_text);
        this.root = findViewById(R.id.activity_review_root);
    }

    public String getCancellingWhere() {
        return "CANCEL_ON_FRANKING";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the screen waits between status polls.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActionBarTitle(getString(R.string.activity_review_title));
        setContentView((int) R.layout.activity_review);
        // The preview is set only when a bitmap exists and has not been recycled, because drawing
        // a recycled bitmap throws.
        if (!(TransactionManager.getInstance().getImageBitmap() == null || TransactionManager.getInstance().getImageBitmap().isRecycled())) {
            this.previewImage.setImageBitmap(TransactionManager.getInstance().getImageBitmap());
        }
        // Go is disabled before the upload starts, so a second tap cannot launch a second upload;
        // the failure dialog and voidFlow enable it again.
        this.goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReviewActivity.this.isReadyToSubmit()) {
                    ReviewActivity.this.goButton.setEnabled(false);
                    ReviewActivity.this.submitFrankedCheck();
                }
            }
        });
        this.voidSource.setText(getString(R.string.void_text));
        this.example.setText(getString(R.string.sample_text));
        this.voidSource.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The camera permission comes first. Then either the pluggable capture experience
                // (doctype front) or the built-in camera (picture type 4, orientation 0) starts
                // with request code 1, and both deliver to onActivityResult.
                ReviewActivity.this.getCameraPermissionAndProceed(new Function1<PermissionGrantedResponse, Unit>() {
                    public Unit invoke(PermissionGrantedResponse response) {
                        if (ReviewActivity.this.isImageCaptureExperienceEnabled()) {
                            Map<String, Object> hashMap = new LinkedHashMap<>();
                            hashMap.put("doctype", "front");
                            ReviewActivity.this.getImageCaptureExperience().startImageCapture(ReviewActivity.this, REQUEST_VOID, hashMap);
                            return null;
                        }
                        Intent intent = new Intent(ReviewActivity.this, AutomaticCameraActivity.class);
                        intent.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_VOID);
                        intent.putExtra("com.zentavo.ingo.android.extra.orientation", 0);
                        ReviewActivity.this.startActivityForResult(intent, REQUEST_VOID);
                        return null;
                    }
                });
            }
        });
        this.example.loadSampleCheckImage();
        // After recreation, restores the saved flags and rebuilds the visible state from them.
        if (savedInstanceState != null) {
            this.submittedVoid = savedInstanceState.getBoolean(ARG_VOID_SUBMITTED);
            this.readyToUpload = savedInstanceState.getBoolean(ARG_VOID_TAKEN);
            this.voidUploaded = savedInstanceState.getBoolean(ARG_VOID_UPLOAD_COMPLETE);
            if (isReadyToSubmit()) {
                this.goButton.setVisibility(0);
                this.voidSource.loadVoidImage();
            }
            // If an upload had already started, the UI stays locked and the static task's callback
            // is pointed at this instance so its result reaches live views; if the upload had also
            // finished, polling resumes.
            if (this.submittedVoid) {
                this.voidSource.setClickable(false);
                this.goButton.setEnabled(false);
                if (frankingTask != null) {
                    frankingTask.callback = getCallback();
                }
                if (this.voidUploaded) {
                    poll();
                }
            }
        }
    }

    /**
     * Readiness depends only on whether a void capture succeeded and has not since been marked as
     * an error.
     */
    public boolean isReadyToSubmit() {
        return this.readyToUpload;
    }

    /**
     * Request 1114, when confirmed, finishes with RESULT_OK (-1); every other dismissal goes to
     * the superclass.
     */
    public void onDismiss(int requestCode, boolean confirmed) {
        if (requestCode != REQUEST_SUCCESS_DIALOG || !confirmed) {
            super.onDismiss(requestCode, confirmed);
            return;
        }
        setResult(-1);
        finish();
    }

    public void onStart() {
        super.onStart();
        // Polling restarts on every start unless a void upload is pending, the inherited
        // missing-value flag is set, or a final status was reached.
        if (!this.waitingForFrankedCheckUpload && !this.isMissingNeccessaryValue && !this.exitConditionReached) {
            poll();
        }
    }

    public void onStop() {
        // The gate is closed and the poll generation advanced: a request already in flight still
        // completes but its reply is ignored, and a pending delayed poll will not fire another.
        super.onStop();
        stopPolling();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_VOID_SUBMITTED, this.submittedVoid);
        outState.putBoolean(ARG_VOID_TAKEN, this.readyToUpload);
        outState.putBoolean(ARG_VOID_UPLOAD_COMPLETE, this.voidUploaded);
    }

    /**
     * Locks the void capture view, runs the submit animation, and starts the void image upload on
     * the static task.
     */
    private void submitFrankedCheck() {
        this.voidSource.setClickable(false);
        if (!this.isCheckFrankingReview) {
            this.example.startAnimation(slideOffScreenToLeftAnimation());
        }
        // The upload sends the void file from FilesUtil with the current transaction id, marked as
        // void and color, image format 0.
        StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo info = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
        info.isVoid = true;
        info.isColor = true;
        info.imageFormat = 0;
        info.imageFile = FilesUtil.getVoidCheckFile(this);
        info.transactionId = TransactionManager.getInstance().getTransactionId();
        frankingTask = new StoreImageBytesApiCallAsyncTask(getCallback(), info);
        // The task takes its input through the constructor, so execute gets an empty array.
        frankingTask.execute(new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo[0]);
        // Set after execute, so any later saved state records an upload already in progress.
        this.submittedVoid = true;
    }

    /**
     * On success the void counts as uploaded, voidSource shows progress, and polling restarts. On
     * failure a full-screen error is shown; dismissing it marks the franking error and enables Go.
     * voidSource becomes clickable at once so a retake is possible.
     */
    private BaseApiCallAsyncTaskCallback getCallback() {
        return new BaseApiCallAsyncTaskCallback(this) {
            public void onSuccess(MobileStatusResponse response) {
                ReviewActivity.this.waitingForFrankedCheckUpload = false;
                ReviewActivity.this.voidUploaded = true;
                frankingTask = null;
                ReviewActivity.this.isSafeForNetworkActivity = true;
                ReviewActivity.this.voidSource.showProgress();
                ReviewActivity.this.voidSource.showCenterText();
                ReviewActivity.this.voidSource.hideIcon();
                ReviewActivity.this.poll();
            }

            public void onFailure(MobileStatusResponse response) {
                ReviewActivity.this.submittedVoid = false;
                frankingTask = null;
                ReviewActivity.this.showErrorMessageFullScreen(response.errorMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ReviewActivity.this.showFrankingError();
                        ReviewActivity.this.goButton.setEnabled(true);
                    }
                });
                ReviewActivity.this.voidSource.setClickable(true);
            }
        };
    }

    /**
     * Forces a new capture (readyToUpload false) and keeps the screen in the waiting-for-upload
     * state that onStart and onBackPressed check.
     */
    public void showFrankingError() {
        this.voidSource.showErrorIcon();
        this.readyToUpload = false;
        this.waitingForFrankedCheckUpload = true;
    }

    /**
     * Makes one status request and opens the gate; ReviewStatusApiCallback decides whether another
     * follows through polling().
     */
    public void poll() {
        this.isSafeForNetworkActivity = true;
        getTransaction(TransactionManager.getInstance().getTransactionId(), new ReviewStatusApiCallback(), false);
    }

    public void stopPolling() {
        this.isSafeForNetworkActivity = false;
        this.pollGeneration++;
    }

    public void onBackPressed() {
        // Before the void is uploaded, leaving gets a different dialog than after.
        if (this.waitingForFrankedCheckUpload) {
            showLeaveReviewBeforeFrankingDialog();
        } else {
            showLeaveReviewAfterFrankingDialog();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button is treated exactly like Back.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public void showCheckmark() {
        this.successCheckmark.setVisibility(0);
        // INVISIBLE hides the spinner but keeps its space, so the checkmark and status text do not
        // shift.
        this.progressBar.setVisibility(4);
        this.checkStatus.setText(getString(R.string.activity_review_check_approved));
        this.checkStatus.setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getHeaderColor()));
    }

    public void showFrankingUI() {
        // Starts the animation chain that replaces the disclosure text with the void views and
        // retitles the screen.
        this.reviewDisclosureText.startAnimation(reviewTextslideOffScreenToLeftAnimation());
        setActionBarTitle(getString(R.string.activity_review_approved));
        this.headerText.setText(R.string.activity_review_void);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here; a cancelled capture (any result other than -1)
        // leaves every flag unchanged.
        if (requestCode != REQUEST_VOID) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == -1) {
            if (isImageCaptureExperienceEnabled()) {
                // The capture experience returns the image bytes inside the intent, so they are
                // written to the void file that loadVoidImage and the upload both read.
                FilesUtil.writeVoidBytes(this, data.getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey()));
            }
            this.voidSource.loadVoidImage();
            this.readyToUpload = true;
            this.goButton.setVisibility(0);
        }
    }

    /**
     * Schedules one poll 8000 ms later on the main thread. The gate is checked when the delay
     * ends, so stopPolling called during the wait cancels it. Each response schedules at most one
     * more poll, giving a loop of one request every 8 seconds.
     */
    private void polling() {
        final int generation = this.pollGeneration;
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (ReviewActivity.this.isSafeForNetworkActivity && generation == ReviewActivity.this.pollGeneration) {
                    ReviewActivity.this.poll();
                }
            }
        }, 8000);
    }

    /**
     * Runs for status 12 or 14. It reopens the void step and does not schedule a poll, so polling
     * waits until an upload succeeds and calls poll.
     */
    private void voidFlow(TransactionResponse response) {
        this.isCheckFrankingReview = false;
        // Session-wide flag; approvedWithDialog and errorWithDialog clear it again.
        InstanceManager.getUserSession().getCustomerWebApi().hasTransactionsThatRequireFranking = true;
        this.voidSource.hideProgress();
        hideLeaveTransactionDialog();
        showCheckmark();
        this.voidSource.setClickable(true);
        this.goButton.setClickable(true);
        this.goButton.setEnabled(true);
        // A new void upload is needed, so a restored instance will not resume polling on its own.
        this.voidUploaded = false;
        // The void layout is hidden only the first time, so the franking transition plays once and
        // later responses skip it.
        if (this.voidLayout.getVisibility() != 0) {
            this.waitingForFrankedCheckUpload = true;
            showFrankingUI();
        }
        // Status 14 also marks the void as an error and shows the declined dialog; if the reviewed
        // text is showing, the sample slides back in its place.
        if (response.transactionStatus == TransactionStatus.CHECK_FRANKING_RESET) {
            this.waitingForFrankedCheckUpload = true;
            this.voidSource.showErrorIcon();
            StringBuilder sb = new StringBuilder();
            sb.append("Show Decline 1 ");
            sb.append(response == null ? "null" : response.toString());
            this.logger.debug(sb.toString());
            showDeclinedDialog(response);
            if (this.voidReviewedText.getVisibility() == 0) {
                this.voidReviewedText.startAnimation(slideOffScreenToRightAnimation());
            }
        }
    }

    /**
     * Final failure path: the gate and the exit flag stop every further poll, including the one
     * onStart would start.
     */
    private void errorWithDialog(TransactionResponse response) {
        this.voidSource.hideProgress();
        this.exitConditionReached = true;
        this.isSafeForNetworkActivity = false;
        hideLeaveTransactionDialog();
        StringBuilder sb = new StringBuilder();
        sb.append("Show Decline 2 ");
        sb.append(response == null ? "null" : response.toString());
        this.logger.debug(sb.toString());
        showDeclinedDialog(response);
        if (InstanceManager.getUserSession().getCustomerWebApi().hasTransactionsThatRequireFranking) {
            InstanceManager.getUserSession().getCustomerWebApi().hasTransactionsThatRequireFranking = false;
        }
    }

    /**
     * Final success path: polling stops, the checkmark shows, and the detail screen opens with the
     * response before this activity finishes.
     */
    private void approvedWithDialog(TransactionResponse response) {
        this.isSafeForNetworkActivity = false;
        this.exitConditionReached = true;
        showCheckmark();
        this.voidSource.hideProgress();
        if (InstanceManager.getUserSession().getCustomerWebApi().hasTransactionsThatRequireFranking) {
            InstanceManager.getUserSession().getCustomerWebApi().hasTransactionsThatRequireFranking = false;
        }
        Intent detailActivityIntent = new Intent(this, HistoryTransactionDetailActivityPivot.class);
        detailActivityIntent.putExtra("com.zentavo.ingo.android.extra.transaction.summary", response);
        detailActivityIntent.putExtra("com.zentavo.ingo.android.extra.showNav", true);
        startActivityForResult(detailActivityIntent, GENERIC_REQUEST_CODE);
        finish();
    }

    protected void initListView() {
    }

    /**
     * Maps each polled transactionStatus to the next action; only some branches keep the polling
     * loop going.
     */
    private class ReviewStatusApiCallback extends BaseApiCallAsyncTaskCallback {
        private final int generation = ReviewActivity.this.pollGeneration;

        public ReviewStatusApiCallback() {
            super(ReviewActivity.this);
        }

        protected void onSuccess(MobileStatusResponse response) {
            if (this.generation != ReviewActivity.this.pollGeneration) {
                return;
            }
            TransactionResponse transactionResponse = (TransactionResponse) response;
            switch (transactionResponse.transactionStatus) {
                // Status 1 hands off to the inherited processTransaction and keeps polling.
                case TransactionStatus.READY_TO_PROCESS:
                    ReviewActivity.this.processTransaction();
                    ReviewActivity.this.polling();
                    return;
                case TransactionStatus.CREDIT_PENDING:
                    // Status 2 keeps polling when depositType is 1; for any other deposit type it
                    // is treated as approved.
                    if (transactionResponse.depositType == DepositType.MONEY_IN_MINUTES) {
                        ReviewActivity.this.polling();
                        return;
                    }
                    ReviewActivity.this.approvedWithDialog(transactionResponse);
                    return;
                case TransactionStatus.COMPLETED:
                case TransactionStatus.CREDIT_INITIATED:
                    ReviewActivity.this.approvedWithDialog(transactionResponse);
                    return;
                // Status 4 schedules nothing, so polling stops until poll is called again, for
                // example by onStart.
                case TransactionStatus.NEW:
                    return;
                case TransactionStatus.CANCELLED:
                case TransactionStatus.RETURNED:
                case TransactionStatus.LOAD_FAILED:
                case TransactionStatus.DECLINED:
                    ReviewActivity.this.errorWithDialog(transactionResponse);
                    return;
                case TransactionStatus.CHECK_FRANKING_PENDING:
                case TransactionStatus.CHECK_FRANKING_RESET:
                    ReviewActivity.this.voidFlow(transactionResponse);
                    return;
                // Any status not listed keeps the 8-second loop running.
                default:
                    ReviewActivity.this.polling();
                    return;
            }
        }
    }
}
