package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tordaria.ingosdk.android.ingo_image_processor.ImageProcessor;
import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity.FlashState;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface of AutomaticCameraActivity. In manual mode it only shows the preview and
 * takes a picture on request; in detection mode it also passes every preview frame to the image
 * processor's document detector and takes the picture itself once a document is detected. The JPEG
 * goes to the callback's documentCapture, failures of the detector to detectionError.
 */
@SuppressWarnings("deprecation")
public class DocumentDetectorManager extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final Logger logger = new Logger(DocumentDetectorManager.class);

	private Camera camera;
	private DocumentDetectionCallback callback;
	private ImageProcessor.DocumentDetector documentDetector;
	private boolean isSurfaceCreated = false;
	private boolean isTakingPicture = false;

	public DocumentDetectorManager(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setDetectionCallback(DocumentDetectionCallback callback) {
		this.callback = callback;
	}

	/**
	 * Starts the camera and feeds its preview frames to the processor's document detector.
	 */
	public void startDetection(FlashState flashState, ImageProcessor imageProcessor) throws Exception {
		if (imageProcessor == null) {
			throw new IllegalStateException("No image processor for document detection");
		}
		ImageProcessor.DocumentDetector detector = imageProcessor.getDocumentDetector();
		if (detector == null) {
			throw new IllegalStateException("Image processor does not support document detection");
		}
		startCamera(flashState);
		if (camera == null) {
			throw new IllegalStateException("Camera could not be opened");
		}
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		int displayRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		detector.init(previewSize.width, previewSize.height, displayRotation);
		documentDetector = detector;
		camera.setPreviewCallback(this);
	}

	public void stopDetection() {
		stopCamera();
		if (documentDetector != null) {
			documentDetector.clean();
			documentDetector = null;
		}
	}

	/**
	 * Opens the back camera with the given flash mode and starts the preview once the surface exists.
	 */
	public void startCamera(FlashState flashState) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			logger.error("Could not open camera", e);
			camera = null;
			return;
		}
		if (camera == null) {
			logger.error("No back facing camera");
			return;
		}
		isTakingPicture = false;

		Camera.Parameters params = camera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		applyFlashMode(params, flashState);
		camera.setParameters(params);
		// The back camera is mounted in landscape, so a portrait screen turns the preview 90 degrees.
		camera.setDisplayOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);

		if (isSurfaceCreated) {
			startPreview(getHolder());
		}
	}

	public void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isTakingPicture = false;
	}

	/**
	 * Takes one JPEG and hands it to the callback's documentCapture; a second call while a picture is
	 * being taken is ignored.
	 */
	public void takePicture() {
		if (camera == null || isTakingPicture) {
			return;
		}
		isTakingPicture = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				isTakingPicture = false;
				if (callback != null) {
					callback.documentCapture(data);
				}
			}
		});
	}

	public void setFlashMode(FlashState flashState) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			applyFlashMode(params, flashState);
			camera.setParameters(params);
		}
	}

	/**
	 * Releases the camera and the detector and stops listening to the surface.
	 */
	public void clean() {
		stopDetection();
		callback = null;
		getHolder().removeCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (documentDetector == null || isTakingPicture) {
			return;
		}
		try {
			ImageProcessor.DocumentDetector.DocumentDetectorResult result = documentDetector.processCameraData(data);
			if (result != null && result.isDetected()) {
				logger.debug("Document detected");
				takePicture();
			}
		} catch (Exception e) {
			// The detector is dropped, so the error is reported once.
			cam.setPreviewCallback(null);
			documentDetector.clean();
			documentDetector = null;
			if (callback != null) {
				callback.detectionError(e);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceCreated = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			logger.error("Could not start camera preview", e);
		}
	}

	private static void applyFlashMode(Camera.Parameters params, FlashState flashState) {
		String mode;
		switch (flashState) {
			case ON:
				mode = Camera.Parameters.FLASH_MODE_ON;
				break;
			case OFF:
				mode = Camera.Parameters.FLASH_MODE_OFF;
				break;
			default:
				mode = Camera.Parameters.FLASH_MODE_AUTO;
				break;
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mode)) {
			params.setFlashMode(mode);
		}
	}
}
