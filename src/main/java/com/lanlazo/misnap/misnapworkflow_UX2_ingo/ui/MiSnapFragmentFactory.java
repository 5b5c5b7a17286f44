/*
 * Turns a controller key into its MiSnap UI fragment by creating the matching class from its fully
 * qualified name through reflection, so this class needs none of those controller modules at
 * compile time. loadControllerFragment picks the class name for each known key and loadFragment
 * creates the instance. Either step yields null on failure, so callers must check the result.
 */
package com.lanlazo.misnap.misnapworkflow_UX2_ingo.ui;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Using the controller name and the helper function
 * loadFragment, create the correct MiSnap UI Fragment.
 */

public class MiSnapFragmentFactory {
    // Keys to load fragments
    public static final String MISNAP_CONTROLLER =  "MISNAP_CONTROLLER";
    public static final String MISNAP_BARCODE_CONTROLLER = "MISNAP_BARCODE_CONTROLLER";
    public static final String MISNAP_CREDIT_CARD_CONTROLLER = "MISNAP_CREDIT_CARD_CONTROLLER";
    public static final String MISNAP_HYBRID_BARCODE_CONTROLLER = "MISNAP_HYBRID_BARCODE_CONTROLLER";
    public static final String MISNAP_EXTRACTION_CONTROLLER = "MISNAP_EXTRACTION_CONTROLLER";

    /**
     * controllerName must be non-null, because switching on a null String throws
     * NullPointerException. It must also equal one of the key constants exactly.
     */
    public static Fragment loadControllerFragment(String controllerName) {

        switch (controllerName) {
            case MISNAP_CONTROLLER:
                return loadFragment("com.lanlazo.misnapcontroller.MiSnapFragment");
            case MISNAP_HYBRID_BARCODE_CONTROLLER:
                return loadFragment("com.lanlazo.misnaphybridcontroller.MiSnapHybridFragment");
            case MISNAP_BARCODE_CONTROLLER:
                return loadFragment("com.lanlazo.misnap.barcode.BarcodeFragment");
            case MISNAP_EXTRACTION_CONTROLLER:
                return loadFragment("com.lanlazo.misnapextractioncontroller.MiSnapExtractionFragment");
            case MISNAP_CREDIT_CARD_CONTROLLER:
                return loadFragment("com.lanlazo.creditcardcontroller.CreditCardFragment");
        }
        // Reached for any unrecognised key, so an unknown name gives null rather than an
        // exception.
        return null;
    }


    // Instantiate the fragment class by name; this fails unless its
    // module is selected in the app build.gradle file
    private static Fragment loadFragment(String classname) {
        try {
            // newInstance needs an accessible no-argument constructor. A missing class, a missing
            // constructor or a failure inside the constructor all land in the catch below.
            Object fragment = Class.forName(classname).newInstance();
            // If the loaded class is not a Fragment, the cast throws ClassCastException, which the
            // catch also handles, so the result becomes null.
            return (Fragment) fragment;
        } catch (Exception e){
            Log.e("MiSnapFragmentFactory", "Unable to load fragment! Did you include it's module in the build.gradle file?", e);
        }

        return null;
    }
}
