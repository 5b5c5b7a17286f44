/*
 * Launches the capture activity MiSnapWorkflowActivity_UX2 for a check or ID on behalf of a host
 * Activity. startImageCapture stores the caller's map, translates its document type into the
 * workflow's type name, and drops that key. It then hands the map to startMiSnapWorkflow, which
 * builds JSON job settings from fixed defaults plus every remaining map entry and starts the
 * activity for a result. The stored map is shared with isLoggingEnabled, and mTime keeps a launch
 * within one second of the last one from starting a second workflow.
 */
package com.tordaria.ingosdk.android.ingo_image_processor_video;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.lanlazo.misnap.misnapworkflow_UX2_ingo.MiSnapWorkflowActivity_UX2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IngoVideoImageCaptureExperience extends ImageCaptureExperience {

    //Constants
    private static final long PREVENT_DOUBLE_CLICK_TIME_MS = 1000;           //!< Minimum time between consecutive clicks

    private static int mUxWorkflow = 2;
    /**
     * Starts at 0, so the first launch always passes the double-press check; only accepted
     * launches update it.
     */
    private long mTime;                         //!< Prevents double-clicks


    private Map<String, Object> params;


    /**
     * Starts Image Capture for either front of back images depending on value set for
     * key {@link ImageCaptureExperience#KEY_DOCUMENT_TYPE} in {@param parameters} map.
     *
     * @param host       - some Activity
     * @param parameters - a map with the following possible information:
     *                   {@link ImageCaptureExperience#KEY_DOCUMENT_TYPE} - value is {@link String} that
     *                   represents the document type being captured. Value must be equal to one of
     *                   {@link IngoVideoImageCaptureExperience#VALUE_DOCUMENT_CHECK_FRONT} or
     *                   {@link IngoVideoImageCaptureExperience#VALUE_DOCUMENT_CHECK_BACK}
     */
    @Override
    public void startImageCapture(Activity host, int requestCode, Map<String, Object> parameters) {
        params = parameters;

        String docType = getDocumentType(params);
        if (docType != null) {
            // Removes the key from the caller's own map, so it is not copied into the job settings
            // as a custom entry; a caller that reuses the map must set the type again. A missing
            // or unrecognised type leaves the map untouched and starts nothing.
            params.remove(ImageCaptureExperience.KEY_DOCUMENT_TYPE);
            startMiSnapWorkflow(host, requestCode, docType, parameters);
        }
    }

    @Override
    public String getPictureDataIntentKey() {
        // Fixed Intent extra name under which the picture data is looked up.
        return "com.lanlazo.misnap.PICTURE";
    }

    /**
     * Translates the document type string value to one of the types expected by the image processor
     * video API.
     *
     * @param params - map which should contain a value associated with {@link ImageCaptureExperience#KEY_DOCUMENT_TYPE}
     * @return - A String of the MiSnap constant that corresponds to the document type
     * or null if the no key is present in params
     */
    private String getDocumentType(Map<String, Object> params) {
        String docType = null;
        Object doctype = params.get(ImageCaptureExperience.KEY_DOCUMENT_TYPE);
        // A non-String value, such as a Boolean, gives null just as a missing key does.
        if (doctype instanceof String) {
            if (ImageCaptureExperience.VALUE_DOCUMENT_CHECK_BACK.equals(doctype)) {
                docType = "CheckBack";
            } else if (ImageCaptureExperience.VALUE_DOCUMENT_CHECK_FRONT.equals(doctype) || ImageCaptureExperience.VALUE_DOCUMENT_CHECK_VOID.equals(doctype)) {
                docType = "CheckFront";
            } else if (ImageCaptureExperience.VALUE_DOCUMENT_ID_FRONT.equals(doctype)) {
                docType = "ID_CARD_FRONT";
            } else if (ImageCaptureExperience.VALUE_DOCUMENT_ID_BACK.equals(doctype)) {
                docType = "ID_CARD_BACK";
            }
        }

        return docType;
    }

    /**
     * Returns true if logging is enabled by value provided for {@link ImageCaptureExperience#KEY_LOGGING_ENABLED}
     *
     * @return - {@code true} is logging is enabled; {@code false} otherwise
     */
    private boolean isLoggingEnabled() {
        if (params == null) {
            return false;
        }

        Object enabled = params.get(ImageCaptureExperience.KEY_LOGGING_ENABLED);

        // Only a Boolean true enables logging; the String "true" or any other type counts as
        // disabled.
        if (enabled == null) {
            return false;
        } else if (enabled instanceof Boolean) {
            return (Boolean) enabled;
        } else {
            return false;
        }
    }

    private void startMiSnapWorkflow(Activity host, int requestCode, String documentType, Map<String, Object> params) {

        //Prevent Accidental Double-Press
        if ((System.currentTimeMillis() - mTime) < PREVENT_DOUBLE_CLICK_TIME_MS) {
            if (isLoggingEnabled()) {
                Log.e("UxStateMachine", "Double-press detected");
            }
            return;
        }
        // The timestamp is taken only after the check passes, so blocked presses do not extend the
        // window.
        mTime = System.currentTimeMillis();

        //Configure the Job Settings
        JSONObject jobSettings = new JSONObject();

        try {
            // Defaults are written first so the loop below can override any of them: because
            // JSONObject.put replaces an existing key, a map entry "MiSnapFocusMode" replaces the
            // 3 set here.
            jobSettings.put("MiSnapDocumentType", documentType);
            jobSettings.put("config.geo", 0);                                                //Geo Settings
            jobSettings.put("MiSnapAllowScreenshots", 1);                                    //Allow ScreenShots
            jobSettings.put("MiSnapTrackGlare", "1");                                        //Detect Glare
            jobSettings.put("MiSnapFocusMode", 3);

            //Apply Any Custom Settings Here
            for (String key : params.keySet()) {
                // Copies every remaining caller entry, including the logging flag, into the job
                // settings.
                jobSettings.put(key, params.get(key));
            }
        } catch (JSONException e) {
            // A failing put is only printed, and the activity still starts with whatever settings
            // were added before the failure.
            e.printStackTrace();
        }

        //Run the Image Capture
        Intent intent = new Intent(host, MiSnapWorkflowActivity_UX2.class);
        // The settings travel as a JSON string extra, and the request code comes back to the
        // host's onActivityResult.
        intent.putExtra("misnap.lanlazo.com.JobSettings", jobSettings.toString());
        host.startActivityForResult(intent, requestCode);
    }
}
