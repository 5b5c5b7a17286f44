package com.lanlazo.misnaphybridcontroller;

import android.content.Context;
import android.content.res.Configuration;

import com.lanlazo.misnap.utils.Utils;

public class OrientationUtils {
    private static final int MISNAP_ORIENTATION_COUNT = 4;

    /**
     * Get the document orientation of a document within a camera frame based on the intended
     * capture orientation (landscape or portrait) and the device rotation relative to its basic state
     * @param context
     * @return documentOrientation
     * 0, MIC_ORIENTATION_PORTRAIT
     * 1, MIC_ORIENTATION_LANDSCAPE
     * 2, MIC_ORIENTATION_PORTRAIT_UPSIDEDOWN
     * 3, MIC_ORIENTATION_LANDSCAPE_RIGHT
     */
    public static int getDlDocumentOrientation(Context context, int intendedOrientation) {

        // Starts from the current camera rotation, e.g. 270 degrees gives 3.
        int documentOrientation = cameraRotationToNativeOrientation(Utils.getCameraRotationDegrees(context));

        if (shouldRotateOrientation90(context, intendedOrientation)) {
            // If intended orientation is landscape and device is in portrait-basic,
            // then rotate camera frame 90 degrees
            documentOrientation++;
            documentOrientation %= MISNAP_ORIENTATION_COUNT;
        }

        return documentOrientation;
    }

    /**
     * Get indication of non-basic rotation of device
     * For example, natural mode on a tablet is landscape. When the device is rotated 90 degrees
     * (relative to its natural mode) this returns MIC_ORIENTATION_LANDSCAPE_RIGHT or
     * MIC_ORIENTATION_LANDSCAPE
     * @param context
     * @return deviceOrientation
     * 0, MIC_ORIENTATION_PORTRAIT
     * 1, MIC_ORIENTATION_LANDSCAPE
     * 2, MIC_ORIENTATION_PORTRAIT_UPSIDEDOWN
     * 3, MIC_ORIENTATION_LANDSCAPE_RIGHT
     */
    public static int getDlDeviceOrientation(Context context) {
        return cameraRotationToNativeOrientation(Utils.getCameraRotationDegrees(context));
    }

    /**
     * If intendedOrientation is one of the two landscape modes (2 or 3), this returns true
     * if the device is in portrait-basic, or false if the device is in landscape-basic
     * @param context
     * @return rotateOrientation
     */
    public static boolean shouldRotateOrientation90(Context context, int intendedOrientation) {
        // Only 2 and 3 count as landscape requests; every other value, including 0 and 1, never
        // causes a rotation.
        boolean isRotationLandscape = (intendedOrientation == 2)
                || (intendedOrientation == 3);

        // The device basic orientation is only checked when a landscape capture was requested.
        boolean isNaturalPortrait = isRotationLandscape
                && Utils.getDeviceBasicOrientation(context) == Configuration.ORIENTATION_PORTRAIT;

        return isRotationLandscape && isNaturalPortrait;
    }

    /**
     * Get the orientation of a document within a camera frame based on the intended
     * capture orientation (landscape or portrait) and the device basic orientation.
     *
     * @param context
     * @return Configuration.ORIENTATION_PORTRAIT (1) or Configuration.ORIENTATION_LANDSCAPE (2)
     */
    public static int getBarcodeDocumentOrientation(Context context, int intendedOrientation) {
        // Landscape is the default; portrait is returned only for a landscape request (2 or 3) on
        // a device whose basic orientation is portrait.
        int documentOrientation = Configuration.ORIENTATION_LANDSCAPE;

        boolean isDeviceBasicOrientationPortrait = Utils.getDeviceBasicOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        boolean isRotatePortrait = (intendedOrientation == 2)
                || (intendedOrientation == 3);

        if (isDeviceBasicOrientationPortrait && isRotatePortrait) {
            // Rotate camera frame from landscape to portrait
            documentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        return documentOrientation;
    }

    /**
     * Returns the basic orientation of the device.
     */
    public static int getBarcodeDeviceOrientation(Context context) {
        return Utils.getDeviceBasicOrientation(context);
    }

    /**
     * This function converts a camera rotation in degrees into a MiSnap native orientation:
     *
     * MIC_ORIENTATION_PORTRAIT            = 0 : Portrait
     * MIC_ORIENTATION_LANDSCAPE           = 1 : Landscape
     * MIC_ORIENTATION_PORTRAIT_UPSIDEDOWN = 2 : Reverse Portrait
     * MIC_ORIENTATION_LANDSCAPE_RIGHT     = 3 : Reverse Landscape
     *
     * @param cameraRotation
     * @return nativeOrientation
     */
    public static int cameraRotationToNativeOrientation(final int cameraRotation) {
        // Only exact multiples 0, 90, 180 and 270 are mapped; any other angle, including 360 or a
        // negative one, falls back to portrait (0).
        switch (cameraRotation) {
            case 0:
                return 0; // MIC_ORIENTATION_PORTRAIT

            case 90:
                return 1; // MIC_ORIENTATION_LANDSCAPE

            case 180:
                return 2; // MIC_ORIENTATION_PORTRAIT_UPSIDEDOWN

            case 270:
                return 3; // MIC_ORIENTATION_LANDSCAPE_RIGHT

            default:
                return 0;
        }
    }

    public static int deviceOrientationToNativeOrientation(final int deviceOrientation) {
        // Maps 0, 1, 8 and 9 to 0 to 3 in order; any other value gives 0.
        switch (deviceOrientation) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 8:
                return 2;
            case 9:
                return 3;
            default:
                return 0;
        }
    }
}
