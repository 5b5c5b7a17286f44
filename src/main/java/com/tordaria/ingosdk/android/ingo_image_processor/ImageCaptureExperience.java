/*
 * Base contract for launching a document image capture from a host Activity and reading the
 * captured picture back. Callers fill the parameter map with the keys and values declared here and
 * call startImageCapture. They then look up the picture in the result Intent under the name given
 * by getPictureDataIntentKey.
 */
package com.tordaria.ingosdk.android.ingo_image_processor;

import android.app.Activity;

import java.util.Map;

public abstract class ImageCaptureExperience {
    //param keys
    public static final String KEY_DOCUMENT_TYPE = "doctype";
    public static final String KEY_LOGGING_ENABLED = "logging";

    //param values
    public static final String VALUE_DOCUMENT_CHECK_FRONT = "front";
    public static final String VALUE_DOCUMENT_CHECK_BACK = "back";
    /**
     * IngoVideoImageCaptureExperience maps this value to the same capture as a check front.
     */
    public static final String VALUE_DOCUMENT_CHECK_VOID = "void";
    public static final String VALUE_DOCUMENT_ID_FRONT = "id_front";
    public static final String VALUE_DOCUMENT_ID_BACK = "id_back";

    /**
     *
     * @param host - some Activity
     * @param requestCode - request code for the Intent's startActivityForResult call
     * @param parameters - a map with the following possible information:
     *                     {@link #KEY_DOCUMENT_TYPE} - value is {@link String}
     */
    public abstract void startImageCapture(Activity host, int requestCode, Map<String, Object> parameters);

    public abstract String getPictureDataIntentKey();
}
