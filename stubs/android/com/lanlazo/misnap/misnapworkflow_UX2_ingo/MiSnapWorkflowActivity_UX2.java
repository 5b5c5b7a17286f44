// Stand-in for the MiSnap camera SDK's workflow activity (com.lanlazo.misnap, no registry serves it),
// started by IngoVideoImageCaptureExperience. It reads the job settings extra, shows the back
// camera's preview and, when the preview is tapped, takes one picture with android.hardware.Camera
// and returns it as JPEG bytes under "com.lanlazo.misnap.PICTURE" with RESULT_OK. Back returns
// RESULT_CANCELED. There is no document detection, glare check or tutorial.
package com.lanlazo.misnap.misnapworkflow_UX2_ingo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class MiSnapWorkflowActivity_UX2 extends Activity implements SurfaceHolder.Callback {

	public static final String JOB_SETTINGS = "misnap.lanlazo.com.JobSettings";
	public static final String PICTURE = "com.lanlazo.misnap.PICTURE";
	private static final String TAG = "MiSnapWorkflow_UX2";

	private JSONObject jobSettings;
	private SurfaceView preview;
	private Camera camera;
	private boolean isSurfaceCreated;
	private boolean isTakingPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String settings = getIntent().getStringExtra(JOB_SETTINGS);
			jobSettings = new JSONObject(settings == null ? "{}" : settings);
		} catch (JSONException e) {
			Log.e(TAG, "Invalid job settings", e);
			jobSettings = new JSONObject();
		}
		Log.d(TAG, "Capturing " + jobSettings.optString("MiSnapDocumentType"));

		preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Could not open camera", e);
			camera = null;
		}
		if (camera == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		camera.setDisplayOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
		if (isSurfaceCreated) {
			startPreview(preview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void takePicture() {
		if (camera == null || isTakingPicture) {
			return;
		}
		isTakingPicture = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				Intent result = new Intent();
				result.putExtra(PICTURE, data);
				setResult(RESULT_OK, result);
				releaseCamera();
				finish();
			}
		});
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Could not start preview", e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isTakingPicture = false;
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

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
