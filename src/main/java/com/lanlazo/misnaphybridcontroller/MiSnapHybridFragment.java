/*
 * Runs document and PDF417 barcode analysis on the same camera feed. initializeController builds a
 * document analyzer, a barcode analyzer and a barcode detector from the shared params and hands
 * them to a MiSnapHybridController. Each non-null controller result becomes a return Intent, which
 * is posted as an OnCapturedFrameEvent. Capture-mode events start or stop the document analyzer,
 * and deinit ends the controller and releases all three analysis objects.
 */
package com.lanlazo.misnaphybridcontroller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.lanlazo.misnap.ControllerFragment;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzer;
import com.lanlazo.misnap.barcode.analyzer.BarcodeAnalyzer;
import com.lanlazo.misnap.barcode.analyzer.MiSnapBarcodeDetector;
import com.lanlazo.misnap.camera.MiSnapCamera;
import com.lanlazo.misnap.events.OnCapturedFrameEvent;
import com.lanlazo.misnap.events.SetCaptureModeEvent;
import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/** A controller fragment that runs document analysis and barcode analysis together. */
public class MiSnapHybridFragment extends ControllerFragment {

    private static final String TAG = MiSnapHybridFragment.class.getName();

    /**
     * Created in initializeController and set back to null in deinit, so a second deinit does not
     * end it again.
     */
    private MiSnapHybridController controller;
    private MiSnapAnalyzer miSnapAnalyzer;
    private BarcodeAnalyzer barcodeAnalyzer;
    private MiSnapBarcodeDetector miSnapBarcodeDetector;


    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void deinit() {
        super.deinit();
        if (null != controller) {
            // The controller is ended before the analyzers it was given are deinitialized.
            controller.end();
            controller = null;
        }
        if (null != miSnapAnalyzer) {
            miSnapAnalyzer.deinit();
        }
        if (null != barcodeAnalyzer) {
            barcodeAnalyzer.deinit();
        }
        if (null != miSnapBarcodeDetector) {
            miSnapBarcodeDetector.deinit();
        }
    }

    /** Sets up the analyzers and the hybrid controller, observes its results and attaches the camera preview.*/
    @Override
    public void initializeController() {
        try {
            final MiSnapCamera miSnapCamera = cameraMgr.getMiSnapCamera();
            // Without a camera nothing is built and the fragment reports the SDK state error
            // instead.
            if (null != miSnapCamera) {
                FragmentActivity activity = requireActivity();
                Context context = activity.getApplicationContext();
                // The requested capture orientation is what OrientationUtils receives as
                // intendedOrientation; values 2 and 3 count as landscape there.
                int cameraFacing = new CameraParamMgr(miSnapParams).getRequestedOrientation();
                miSnapAnalyzer = new MiSnapAnalyzer(context, miSnapParams,
                        OrientationUtils.getDlDocumentOrientation(activity, cameraFacing),
                        OrientationUtils.getDlDeviceOrientation(activity),
                        false);
                // Parsing the params text yields a separate JSONObject, so forcing the document
                // type to PDF417 affects only the barcode analyzer, not miSnapParams.
                JSONObject barcodeParams = new JSONObject(miSnapParams.toString());
                barcodeParams.put("MiSnapDocumentType", "PDF417");
                barcodeAnalyzer = new BarcodeAnalyzer(context, barcodeParams, Utils.getDeviceBasicOrientation(activity), OrientationUtils.getBarcodeDocumentOrientation(activity, cameraFacing));
                miSnapBarcodeDetector = new MiSnapBarcodeDetector();
                // All three analysis objects are initialized before the controller that uses them
                // is constructed.
                miSnapAnalyzer.init();
                barcodeAnalyzer.init();
                miSnapBarcodeDetector.init();
                controller = new MiSnapHybridController(activity, miSnapCamera, miSnapAnalyzer, barcodeAnalyzer, miSnapBarcodeDetector, miSnapParams);
                // Observing with this fragment as lifecycle owner limits delivery of results to
                // the fragment's active lifecycle.
                controller.getResult().observe(this, new Observer<MiSnapHybridControllerResult>() {
                    @Override
                    public void onChanged(MiSnapHybridControllerResult result) {
                        if (result == null) {
                            Log.w(TAG, "empty result");
                            return;
                        }
                        handleFinalFrame(result);
                        // cameraMgr is checked again because the callback can run after the field
                        // has changed since setup.
                        if (null != cameraMgr) {
                            cameraMgr.receivedGoodFrame();
                        }
                    }
                });
                controller.start();
                // A null view or one that is not a ViewGroup throws, and the catch below turns
                // that into the same error state.
                ViewGroup miSnapView = (ViewGroup) getView();
                miSnapView.addView(cameraMgr.getSurfaceView());
            } else {
                handleErrorState("RESULT_ERROR_SDK_STATE_ERROR");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            handleErrorState("RESULT_ERROR_SDK_STATE_ERROR");
        }
    }

    @Override
    public void onEvent(SetCaptureModeEvent event) {
        int newMode = event.mode;

        // The mode check runs before super.onEvent, so isCurrentModeVideo still reports the old
        // mode. Switching to 1 from video deinitializes the document analyzer, and switching to 2
        // from non-video initializes it again.
        if (1 == newMode && camParamsMgr.isCurrentModeVideo()) {
            miSnapAnalyzer.deinit();
        } else if (2 == newMode && !camParamsMgr.isCurrentModeVideo()) {
            miSnapAnalyzer.init();
        }

        super.onEvent(event);
    }


    private void handleFinalFrame(MiSnapHybridControllerResult result) {
        boolean videoMode = camParamsMgr.isCurrentModeVideo();
        String successMode;
        if (videoMode) {
            // Accumulated warnings are discarded only for a video-mode success.
            mWarnings.clear();
            successMode = "SuccessVideo";
        } else {
            successMode = "SuccessStillCamera";
        }
        // A result code of -1 equals Activity.RESULT_OK.
        Intent returnIntent = buildReturnIntent(-1, result.getFinalFrame(), successMode, result.getFourCorners());

        // Barcode extras are added only when text was extracted, so a document-only capture
        // carries just the frame and corners.
        if (! result.getExtractedBarcode().isEmpty()) {
            returnIntent.putExtra("com.lanlazo.misnap.PDF417", result.getExtractedBarcode());
            returnIntent.putExtra("com.lanlazo.misnap.BARCODE_RAW_DATA", result.getRawBarcode());
        }
        EventBus.getDefault().post(new OnCapturedFrameEvent(returnIntent));
    }

    /**
     * Maps camera rotation degrees to native orientation codes; for example 270 gives 3, and any
     * value other than 0, 90, 180 or 270, such as 45, falls back to 0.
     */
    protected int cameraRotationToNativeOrientation(int rotation) {
        int result;
        switch (rotation) {
            case 0:
                result = 0; // MIC_ORIENTATION_PORTRAIT
                break;

            case 90:
                result = 1; // MIC_ORIENTATION_LANDSCAPE
                break;

            case 180:
                result = 2; // MIC_ORIENTATION_PORTRAIT_UPSIDEDOWN
                break;

            case 270:
                result = 3; // MIC_ORIENTATION_LANDSCAPE_RIGHT
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Inputs 0 and 1 map to themselves, 8 maps to 2 and 9 maps to 3; every other input gives 0.
     */
    protected int deviceOrientationToNativeOrientation(int deviceOrientation) {
        int result;
        switch (deviceOrientation) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 8:
                result = 2;
                break;
            case 9:
                result = 3;
                break;
            default:
                result = 0;
        }
        return result;
    }
}
