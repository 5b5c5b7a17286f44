/*
 * Runs the check-image step of a deposit. The user captures the front and back of a check, each
 * side is uploaded as soon as it is captured, and Next asks the service to validate both images
 * before moving on to the amount. Tapping a preview asks for camera permission, then starts either
 * the image capture experience or AutomaticCameraActivity. onActivityResult shows the new image
 * and starts that side's upload task. A successful upload sets that side's uploaded flag, and both
 * flags must be true before Next will validate. The flags and file paths survive recreation
 * through onSaveInstanceState, and initUi restarts the upload for any side whose stored image
 * bytes exist but were not yet uploaded.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageMultipartAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.ValidateImagesResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.SourceCaptureView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.StringUtils;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The previews, the Next button and the two upload tasks live on the activity, so callbacks and
 * lifecycle methods all share one set of fields.
 */
public class SourceCaptureActivity extends TransactionActivity {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in initUi.
     */
    private static final String BACK_UPLOADED = "BACK_UPLOADED";
    private static final String FRONT_UPLOADED = "FRONT_UPLOADED";
    private static final String BACK_FILE = "BACK_FILE";
    private static final String FRONT_FILE = "FRONT_FILE";
    /**
     * Request codes passed to both capture paths, so onActivityResult can tell which side a
     * returned image belongs to.
     */
    private static final int REQUEST_FRONT_CHECK = 1;
    private static final int REQUEST_BACK_CHECK = 2;

    SourceCaptureView frontPreview;
    SourceCaptureView backPreview;
    IngoButton next;
    String frontFilePath;
    String backFilePath;
    /**
     * Kept so a newer upload for the same side can cancel a running one, and so onDestroy can
     * cancel unfinished uploads.
     */
    StoreImageMultipartAsyncTask frontTask;
    StoreImageMultipartAsyncTask backTask;
    /**
     * Set to true only by the upload task's onSuccess. Cleared when a new image for that side is
     * captured or when validation fails, so Next refuses to validate until that side is uploaded
     * again.
     */
    boolean frontFileUploaded;
    boolean backFileUploaded;
    View root;

    private static final Object A2IA_MEMORY_LOCK = new Object();

    public SourceCaptureActivity() {
    }

    /**
     * Asks the service to validate the uploaded check images.
     */
    public void validateImages() {
        // onLocationErrorRetry calls validateImages again from the top, so each retry builds a
        // fresh request, task and callback.
        LocationRequiredApiCallAsyncTaskCallback callback = new LocationRequiredApiCallAsyncTaskCallback(this) {

            @Override
            protected void onLocationErrorRetry() {
                validateImages();
            }

            @Override
            protected void onSuccess(MobileStatusResponse response) {
                ValidateImagesResponse r = (ValidateImagesResponse) response;
                // Three outcomes. If the images are valid and OCR read a positive amount, the user
                // confirms it in a dialog (for example, ocrAmount 12345 is shown as a dollar
                // string). If they are valid but ocrAmount is 0 or less, the user goes straight to
                // manual amount entry. If they are invalid, the service message is replaced and
                // the response goes through this callback's onFailure.
                if (r.isValid) {
                    if (r.ocrAmount > 0) {
                        showOcrAmountDialog(r);
                    } else {
                        goToAddAmountActivityAndDeleteFiles();
                    }
                } else {
                    //custom message for not valid image
                    r.errorMessage = "Cannot read the bottom of your check. Please try again.";
                    onFailure(r);
                }
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                // An invalid transaction state cannot be fixed by recapturing, so dismissing the
                // dialog sends a cancel request tagged with getCancellingWhere(). Any other error
                // marks both previews, clears both uploaded flags and re-enables Next, which the
                // Next handler disabled before calling this method.
                if (response.errorCode == ErrorCode.INVALID_TRANSACTION_STATE) {
                    ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
                            null, response.errorMessage, R.string.dialog_attention_dismiss_action,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(android.content.DialogInterface dialog, int button) {
                                    sendCancelTransactionRequest(getCancellingWhere(), null);
                                }
                            }, 0, null);
                } else {
                    super.onFailure(response);
                    frontPreview.showErrorIcon();
                    backPreview.showErrorIcon();
                    backFileUploaded = false;
                    frontFileUploaded = false;
                    enableNextButton();
                }
            }
        };

        // Builds the POST target webApiUrl + "/customers/" + customerId + "/transactions/" +
        // transactionId + "/images/validate". For example, customer "c1" and transaction "t9" give
        // ".../customers/c1/transactions/t9/images/validate". The customer comes from the user
        // session and the transaction from TransactionManager, so both must already be set.
        String webApiUrl = InstanceManager.getBuildConfigs().getWebApiURL();
        String customerId = InstanceManager.getUserSession().getCustomer().customerId;
        String transactionId = TransactionManager.getInstance().getTransactionId();
        GenericRestRequest validateImagesRequest = new GenericRestRequest(ValidateImagesResponse.class);

        CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, validateImagesRequest, webApiUrl + "/customers/" + customerId + "/transactions/" + transactionId + "/images/validate", "POST");

        executeAsyncTask(callback, task);
    }

    private void disableNextButton(){
        toggleNextEnabled(false);
    }

    /**
     * ocrAmount is in pennies and is formatted as dollars, then appended to the dialog body with a
     * trailing "?" so the question reads naturally.
     */
    public void showOcrAmountDialog(final ValidateImagesResponse response) {
        String dialogMessage = getString(R.string.confirm_check_amount_dialog_title);
        String dialogBody = getString(R.string.confirm_check_amount_dialog_message);

        String correctDollarAmount = StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, response.ocrAmount);
        ShowAlertDialog.showAlertDialog(this, SourceCaptureActivity.class, dialogMessage, dialogBody + correctDollarAmount + "?",
                R.string.dialog_cancel_transaction_yes, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog, int button) {
                        // Confirming stores the OCR amount on the shared transaction before
                        // putTransactionAmount runs, so that call works with this value.
                        TransactionManager.getInstance().setAmount(response.ocrAmount);
                        putTransactionAmount(SourceCaptureActivity.class);
                    }
                }, R.string.dialog_cancel_transaction_no, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog, int button) {
                        // Declining lets the user type the amount instead, on the same screen the
                        // zero-amount case uses.
                        goToAddAmountActivityAndDeleteFiles();
                    }
                });
    }

    /**
     * Starts amount entry, deletes the captured images, then finishes this activity, so pressing
     * back from amount entry does not return to capture.
     */
    final void goToAddAmountActivityAndDeleteFiles() {
        Intent intent = new Intent(this, AddSourceAmountActivity.class);
        startActivityForResult(intent, GENERIC_REQUEST_CODE);
        deleteImageFiles();
        finish();
    }

    private void enableNextButton(){
        toggleNextEnabled(true);
    }

    /**
     * true enables Next and false disables it; both wrappers above route through here.
     */
    private void toggleNextEnabled(boolean disableOrEnable) {
        next.setEnabled(disableOrEnable);
    }

    /**
     * The drawer list and layout fields are inherited and are filled here along with this screen's
     * own views; later methods use all of them without null checks.
     */
    @Override
    protected void gatherViews() {
        navigationListView = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        frontPreview = (SourceCaptureView) findViewById(R.id.activity_source_capture_front_capture);
        backPreview = (SourceCaptureView) findViewById(R.id.activity_source_capture_back_capture);
        next = (IngoButton) findViewById(R.id.activity_source_capture_next);
        root = findViewById(R.id.activity_source_capture_root);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyBranding() {
        super.applyBranding();
        // The branding colour is a string and is converted to an int colour before being applied
        // to the root view.
        root.setBackgroundColor(
                ColorUtils.convertStringColorToInt(IngoBranding.getInstance()
                        .getContentBackgroundColor()));
    }

    @Override
    protected void initListView() {
        // The item click listener receives this activity's class, so a navigation choice can be
        // handled relative to this screen.
        navigationDrawerAdapter = new NavigationAdapter(this, 2);
        navigationListView.setAdapter(navigationDrawerAdapter);
        navigationListView.setOnItemClickListener(new NavigationAdapter.NavigationItemClickListener(this,
                drawerLayout, navigationDrawerAdapter, SourceCaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("SourceCaptureActivity onCreate - savedInstanceState?" + (savedInstanceState == null ? "null" : savedInstanceState.toString()));
        // The superclass onCreate runs first. The layout, title and drawer are then set up before
        // initUi, which attaches listeners and may restore saved state into the previews.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_source_capture);
        setActionBarTitle(getString(R.string.activity_source_capture_title));

        initDrawer();
        initUi(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    public void initUi(Bundle savedInstanceState) {
        logger.debug("SourceCaptureActivity initUi savedInstance?" + (savedInstanceState == null ? "Null" : savedInstanceState.toString()));
        // The front handler requests permission first and calls System.gc afterwards; the back
        // handler calls System.gc before its request. System.gc is only a hint to the runtime.
        frontPreview.setText("Front");

        frontPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCameraPermissionAndProceed( new Function1<PermissionGrantedResponse, Unit>() {
                    @Override
                    public Unit invoke(PermissionGrantedResponse response) {
                        // The launch is posted to the preview's message queue rather than run
                        // inside the permission callback. The "doctype" attribute and the
                        // picture-type extra (0 for front, 1 for back) tell the capture screen
                        // which side it is taking. Both paths use REQUEST_FRONT_CHECK, so the
                        // result is handled the same way either way.
                        frontPreview.post(new Runnable() {

                            @Override
                            public void run() {
                                if (isImageCaptureExperienceEnabled()) {
                                    Map<String, Object> attributes = new LinkedHashMap<>();
                                    attributes.put("doctype", "front");
                                    getImageCaptureExperience()
                                            .startImageCapture(SourceCaptureActivity.this, REQUEST_FRONT_CHECK, attributes);
                                } else {
                                    Intent intent = new Intent(SourceCaptureActivity.this,
                                            AutomaticCameraActivity.class);
                                    intent.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type",
                                            0);
                                    intent.putExtra("com.zentavo.ingo.android.extra.orientation",
                                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    startActivityForResult(intent, REQUEST_FRONT_CHECK);
                                }
                            }
                        });
                        return null;
                    }
                });
                System.gc();
            }
        });

        backPreview.setText("Back");

        backPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.gc();
                getCameraPermissionAndProceed(new Function1<PermissionGrantedResponse, Unit>() {
                             @Override
                             public Unit invoke(PermissionGrantedResponse response) {
                                 // Mirrors the front handler with doctype "back", picture type 1
                                 // and REQUEST_BACK_CHECK; the camera activity is locked to
                                 // landscape in both cases.
                                 backPreview.post(new Runnable() {

                                     @Override
                                     public void run() {
                                         if (isImageCaptureExperienceEnabled()) {
                                             Map<String, Object> attributes = new LinkedHashMap<String, Object>();
                                             attributes.put("doctype", "back");
                                             getImageCaptureExperience()
                                                     .startImageCapture(SourceCaptureActivity.this,
                                                             REQUEST_BACK_CHECK, attributes);
                                         } else {
                                             Intent intent = new Intent(SourceCaptureActivity.this,
                                                     AutomaticCameraActivity.class);
                                             intent.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type",
                                                     1);
                                             intent.putExtra("com.zentavo.ingo.android.extra.orientation",
                                                     ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                             startActivityForResult(intent, REQUEST_BACK_CHECK);
                                         }
                                     }
                                 });
                                 return null;
                             }
                         }
                );
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logger.debug("User Clicked Go");

                // The back image is checked before the front, so when neither is uploaded the user
                // sees the back-image alert first. Next is disabled before validation so repeated
                // taps cannot send a second request. It comes back on through the validation
                // failure path or in onPause.
                synchronized (SourceCaptureActivity.this) {
                    if (!backFileUploaded) {
                        ShowAlertDialog.showAlertDialog(SourceCaptureActivity.this, SourceCaptureActivity.class, null,
                                getString(R.string.activity_deposit_funds_back_image), R.string.dialog_attention_dismiss_action,
                                null, 0, null);

                        return;
                    }

                    if (!frontFileUploaded) {
                        ShowAlertDialog.showAlertDialog(SourceCaptureActivity.this, SourceCaptureActivity.class,
                                null, getString(R.string.activity_deposit_funds_front_image),
                                R.string.dialog_attention_dismiss_action, null, 0, null);

                        return;
                    }

                    disableNextButton();
                    validateImages();
                }
            }
        });

        // Restoration runs only on recreation. The flags and paths come from the bundle, but
        // whether a side is shown depends on the stored image bytes having a length greater than
        // zero. A side with bytes but no completed upload gets a progress indicator and a fresh
        // upload.
        if (null != savedInstanceState) {
            logger.debug("SourceCaptureActivity Saved Instance Not Null!");
            backFilePath = savedInstanceState.getString(BACK_FILE);
            frontFilePath = savedInstanceState.getString(FRONT_FILE);
            frontFileUploaded = savedInstanceState.getBoolean(FRONT_UPLOADED);
            backFileUploaded = savedInstanceState.getBoolean(BACK_UPLOADED);

            byte[] data = FilesUtil.getBackCheckBytes(this);

            logger.debug("FRONT BYTES LENGTH " + data.length);

            // The image load is posted so it runs after the preview has been laid out, while the
            // upload starts immediately.
            if (data.length > 0) {
                backPreview.post(new Runnable() {

                    @Override
                    public void run() {
                        backPreview.loadBackCheckImage();
                    }
                });

                if (!backFileUploaded) {
                    backPreview.showProgress();
                    storeBackImageJpg();
                }
            }


            byte[] frontData = FilesUtil.getFrontCheckBytes(this);

            logger.debug("FRONT BYTES LENGTH " + frontData.length);

            if (frontData.length > 0) {
                frontPreview.post(new Runnable() {

                    @Override
                    public void run() {
                        frontPreview.loadFrontCheckImage();
                    }
                });

                if (!frontFileUploaded) {
                    frontPreview.showProgress();
                    storeFrontImageJpg();
                }
            }
        }
    }

    /**
     * Re-enables Next whenever the activity pauses, so a user coming back can press it again even
     * if validation disabled it and then left the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        enableNextButton();
    }

    /**
     * Saves only the paths and upload flags; the image bytes are read back through FilesUtil
     * during restoration.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(BACK_FILE, backFilePath);
            outState.putString(FRONT_FILE, frontFilePath);
            outState.putBoolean(FRONT_UPLOADED, frontFileUploaded);
            outState.putBoolean(BACK_UPLOADED, backFileUploaded);
        }
    }

    /**
     * Records where the drawer navigation wanted to go and whether it signs out, then asks the
     * user to confirm cancelling instead of leaving at once. The inherited fields carry that
     * choice to the dialog handling.
     */
    public void navigationEvent(Class clazz, boolean signOut) {
        navigationClass = clazz;
        this.signOut = signOut;
        showCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.debug("SourceCaptureActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("SourceCaptureActivity DESTROYED");

        // An unfinished upload, running or still queued, is cancelled here so its callback cannot
        // touch the preview views after the activity is gone; a task that has already finished is
        // left alone.
        if (frontTask != null && !frontTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            frontTask.cancel(true);
        }

        if (backTask != null && !backTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            backTask.cancel(true);
        }

        // Runs after the upload tasks are cancelled, so a cancelled back callback does not reach a
        // recycled preview.
        backPreview.recycle();
    }

    @Override
    public String getCancellingWhere() {
        // Identifies this step in the cancel request that the invalid-transaction-state dialog
        // sends.
        return "CANCEL_BEFORE_CHECK";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("requestCode " + requestCode + " resultCode " + resultCode
                + " data " + (data == null ? "null" : data.toString()));
        // Only successful captures are handled here; any other result code goes to the superclass
        // unchanged.
        if (resultCode == RESULT_OK) {
            logger.debug("SourceCaptureActivity result ok");
            System.gc();
            if (requestCode == REQUEST_BACK_CHECK) {
                logger.debug("SourceCaptureActivity request back");
                // The flag is cleared before the new upload starts, so Next blocks validation
                // until this image, not an earlier one, has been stored.
                backFileUploaded = false;

                // With the capture experience, the image arrives as bytes in the result intent
                // under that experience's key and is written to the back-check file here. The
                // camera activity path does not write it here.
                if (isImageCaptureExperienceEnabled()) {
                    FilesUtil.writeBackCheckBytes(this, data
                            .getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey()));
                    logger.debug("SourceCaptureActivity wrote back bytes");
                }

                // Loads the saved image into the preview, shows progress, then uploads. The upload
                // reads the image from app storage, not from the bitmap.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap b = backPreview.loadBackCheckImage();
                        logger.debug("Got Bitmap " + b);
                        backPreview.showProgress();
                        storeBackImageJpg();
                    }
                });
            } else if (requestCode == REQUEST_FRONT_CHECK) {
                logger.debug("request front");
                frontFileUploaded = false;

                // Same handling as the back side, except the front bitmap is also stored in
                // TransactionManager.
                if (isImageCaptureExperienceEnabled()) {
                    FilesUtil.writeFrontCheckBytes(this, data
                            .getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey()));
                    logger.debug("SourceCaptureActivity wrote front bytes");
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap b = frontPreview.loadFrontCheckImage();
                        logger.debug("Got Bitmap " + b);
                        //store bitmap to memory
                        TransactionManager.getInstance().setImageBitmap(b);
                        frontPreview.showProgress();
                        storeFrontImageJpg();
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only a task that is RUNNING is cancelled; a task still PENDING is left as it is. A new task
     * always replaces the field afterwards.
     */
    public void storeFrontImageJpg() {
        logger.debug("STORE FRONT IMAGE CALLED");
        frontPreview.hideIcon();

        if (frontTask != null && frontTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            frontTask.cancel(true);
        }

        StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo sibi = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
        // Side 0 marks the front (the back uses 1). Both sides send format 0, colour and not-void
        // with the current transaction and attempt ids. The file is front.jpg in the app's files
        // directory.
        sibi.imageSide = 0;
        sibi.imageFormat = 0;
        sibi.isColor = true;
        sibi.isVoid = false;
        sibi.transactionAttemptId = TransactionManager.getInstance()
                .getCurrentTransactionAttemptId();
        sibi.transactionId = TransactionManager.getInstance().getTransactionId();
        sibi.imageFile = new File(getFilesDir() + File.separator + "front.jpg");

        frontTask = new StoreImageMultipartAsyncTask(new BaseApiCallAsyncTaskCallback(this) {

            @Override
            protected void onSuccess(MobileStatusResponse response) {
                // Success is the only place the front flag becomes true; it also ends the progress
                // display.
                frontFileUploaded = true;

                logger.debug("STORE FRONT IMAGE ONSUCCESS");
                frontPreview.hideProgress();
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                // On failure the flag stays false, so Next keeps refusing to validate until the
                // user recaptures or the upload is retried through restoration.
                super.onFailure(response);

                logger.debug("STORE FRONT IMAGE FAILURE");
                frontPreview.hideProgress();
                frontPreview.showErrorIcon();
            }
        }, sibi, false, false);
        frontTask.execute();
    }

    /**
     * Same flow as the front upload, but for side 1 and back.jpg, and without debug logging.
     */
    public void storeBackImageJpg() {
        backPreview.hideIcon();

        if (backTask != null && backTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            backTask.cancel(true);
        }

        StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo sibi = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
        sibi.imageSide = 1;
        sibi.imageFormat = 0;
        sibi.isColor = true;
        sibi.isVoid = false;
        sibi.transactionAttemptId = TransactionManager.getInstance()
                .getCurrentTransactionAttemptId();
        sibi.transactionId = TransactionManager.getInstance().getTransactionId();
        sibi.imageFile = new File(getFilesDir() + File.separator + "back.jpg");

        backTask = new StoreImageMultipartAsyncTask(new BaseApiCallAsyncTaskCallback(this) {

            @Override
            protected void onSuccess(MobileStatusResponse response) {
                // Success is the only place the back flag becomes true; on failure it stays false
                // and the preview shows an error icon.
                backFileUploaded = true;

                backPreview.hideProgress();
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                super.onFailure(response);

                backPreview.hideProgress();
                backPreview.showErrorIcon();
            }
        }, sibi, false, false);
        backTask.execute();
    }
}
