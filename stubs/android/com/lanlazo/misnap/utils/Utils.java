// Stand-in for the MiSnap SDK class com.lanlazo.misnap.utils.Utils (no registry serves it): only the
// two orientation helpers that OrientationUtils and MiSnapHybridFragment call.
package com.lanlazo.misnap.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class Utils {

    /**
     * The device's natural orientation: Configuration.ORIENTATION_PORTRAIT for phones,
     * ORIENTATION_LANDSCAPE for devices whose unrotated screen is wider than tall.
     */
    public static int getDeviceBasicOrientation(Context context) {
        int rotation = getDisplayRotation(context);
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isRotatedQuarter = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        if ((!isRotatedQuarter && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (isRotatedQuarter && orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Degrees (0, 90, 180 or 270) the back camera's frames must turn clockwise to appear upright on
     * the display in its current rotation.
     */
    public static int getCameraRotationDegrees(Context context) {
        int displayDegrees = getDisplayRotation(context) * 90;
        int sensorOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
                break;
            }
        }
        return (sensorOrientation - displayDegrees + 360) % 360;
    }

    private static int getDisplayRotation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
}
