package com.tordaria.ingosdk.android.ui.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device camera for the tests: it focuses at once and a picture is a real JPEG (Robolectric's camera delivers empty bytes). */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	/** Focusing succeeds at once. */
	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, camera);
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		try {
			if (shutter != null) {
				shutter.onShutter();
			}
			jpeg.onPictureTaken(DepositTestCase.jpeg(), null);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
