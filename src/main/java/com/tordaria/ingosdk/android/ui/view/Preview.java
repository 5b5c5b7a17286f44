/*
 * Hosts a camera preview surface inside a layout, and picks preview and picture sizes that fit the
 * view. setCamera stores the camera, reads its supported preview sizes, picks a focus mode and
 * calls requestLayout. onMeasure then sorts the size lists and chooses mPreviewSize and
 * mPictureSize. onLayout centres the first child at the preview's aspect ratio. The SurfaceHolder
 * callbacks attach the camera to the surface, apply the chosen sizes and orientation in
 * surfaceChanged, and stop the preview when the surface goes away. Sizes must be chosen in
 * onMeasure before surfaceChanged reads them.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Preview extends ViewGroup implements SurfaceHolder.Callback {

	private final String TAG = "Preview";

	private static final Logger logger = new Logger(Preview.class);

	/**
	 * The surface the camera draws into; its holder reports surface events back to this class.
	 */
	SurfaceView mSurfaceView;
	SurfaceHolder mHolder;
	List<Camera.Size> mSupportedPreviewSizes;

	/**
	 * May be null; every camera call below is guarded by a null check except inside onMeasure's
	 * picture-size step.
	 */
	Camera mCamera;
	Camera.Size mPreviewSize;
	Camera.Size mPictureSize;
	boolean isOrientationPortrait;
	int rotation;
	/**
	 * Upper bounds on each side of a picture size, applied in isMemorySafe.
	 */
	private static int MAX_WIDTH = 2048;
	private static int MAX_HEIGHT = 2048;

	public Preview(Context context, SurfaceView sv, boolean isOrientationPortrait, int rotation) {
		super(context);
		this.rotation = rotation;

		mSurfaceView = sv;

		this.isOrientationPortrait = isOrientationPortrait;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Registering before the surface exists makes sure surfaceCreated and surfaceChanged reach
		// this object.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		MAX_HEIGHT = 2048;
		MAX_WIDTH = 2048;
	}

	public void setCamera(Camera camera) {
		mCamera = camera;

		// Reading the preview sizes here and calling requestLayout makes onMeasure run again, so
		// the sizes are chosen for the new camera.
		if (mCamera != null) {

			Camera.Parameters cameraParams = mCamera.getParameters();
			mSupportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
			requestLayout();
			Camera.Parameters params = mCamera.getParameters();
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			// Auto focus is preferred; continuous picture focus is used only when auto is missing,
			// and if neither is supported the camera keeps its default mode.
			if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}else if( supportedFocusModes.contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) ) {
				params.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
			}
			mCamera.setParameters(params);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The lock is on this view, so measuring does not overlap other code synchronized on the
		// same object.
		synchronized (this) {
			int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			setMeasuredDimension(width, height);

			if (mSupportedPreviewSizes != null) {
				// Sorts in place, ascending by width and then by height, so later loops see sizes
				// from smallest to largest.
				Collections.sort(mSupportedPreviewSizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size newWidth, Camera.Size previousWidth) {
						if (newWidth.width < previousWidth.width)
							return -1;
						else if(newWidth.width > previousWidth.width)
							return 1;
						else {
							if (newWidth.height < previousWidth.height)
								return -1;
							else if(newWidth.height > previousWidth.height)
								return 1;
							else
								return 0;
						}
					}
				});
				// In portrait the view's width and height are swapped when matching, because
				// camera sizes are reported landscape.
				mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height, isOrientationPortrait);
			}
			if (mCamera != null) {
				List<Camera.Size> pictureSizes = mCamera.getParameters().getSupportedPictureSizes();
				Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size newWidth, Camera.Size previousWidth) {
						if (newWidth.width < previousWidth.width)
							return -1;
						else if(newWidth.width > previousWidth.width)
							return 1;
						else {
							if (newWidth.height < previousWidth.height)
								return -1;
							else if(newWidth.height > previousWidth.height)
								return 1;
							else
								return 0;
						}
					}
				});
				// The picture size is matched to the chosen preview size, not to the view, so
				// captured images keep the preview's shape.
				mPictureSize = getOptimalPictureSize(pictureSizes, mPreviewSize.width, mPreviewSize.height, isOrientationPortrait);
			}
			if( mPictureSize != null ) {
				Log.d(TAG,"mPreviewSize w="+mPreviewSize.width+" h="+mPreviewSize.height);
			}
			Log.d(TAG,"measuredHeight="+this.getMeasuredHeight()+" measuredWidth="+this.getMeasuredWidth());
			if( mPictureSize != null ) {
				Log.d(TAG,"pictureSize w="+mPictureSize.width+" h="+mPictureSize.height);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			if (mPreviewSize != null) {
				previewWidth = mPreviewSize.width;
				previewHeight = mPreviewSize.height;
			}

			// Compares aspect ratios by cross-multiplying to avoid division: if the view is wider
			// than the preview, the child fills the height and is centred horizontally. Otherwise
			// it fills the width and is centred vertically. Example: view 1080x1920 with preview
			// 1920x1080 takes the else branch, where scaledChildHeight = 1080*1080/1920 = 607 and
			// the child spans 656 to 1263.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledChildWidth) / 2, 0,
						(width + scaledChildWidth) / 2, height);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledChildHeight) / 2,
						width, (height + scaledChildHeight) / 2);
			}
		}
	}

	/**
	 * If the camera is set after this call, no display is attached until a later surfaceCreated.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Counts two bytes per pixel. Example: 1920x1080 needs 4,147,200, which must not exceed
	 * DeviceUtils.getFreeHeapMemory(), and neither side may exceed 2048.
	 */
	public boolean isMemorySafe(Camera.Size previewSize) {
		boolean isSafe = false;
		if(previewSize.height <= MAX_HEIGHT && previewSize.width <= MAX_WIDTH && previewSize.width*previewSize.height*2 <= DeviceUtils.getFreeHeapMemory())
			isSafe = true;
		return isSafe;
	}

    /**
     * Keeps sizes whose width/height lies within 0.2 of the target ratio and takes the one whose
     * height is closest to the target. Example in portrait, view 1080x1920: target ratio 1920/1080
     * ≈ 1.78 and target height 1080, so 1920x1080 (difference 0) beats 1280x720 (difference 360).
     * The strict less-than keeps the first, smaller size on ties.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, boolean shouldLast) {
		logger.debug( "Get Optimal Preview Size" );
		final double ASPECT_TOLERANCE = 0.2;
		double targetRatio = shouldLast ? ((double) h) / w : ((double) w) / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = shouldLast ? w : h;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;

			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			logger.debug("Could not find optimal preview size! Finding closest match!");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;

	}

	/**
	 * Measures only the ratio gap. Because the test is <=, a later and larger size with an equal
	 * gap wins, so the largest memory-safe size of the best ratio is chosen. Example in portrait,
	 * preview 1920x1080: target 1080/1920 = 0.5625, and each size is compared by height/width.
	 */
	private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int w, int h, boolean shouldLast) {
		logger.debug( "Get Optimal Picture Size" );
		final double ASPECT_TOLERANCE = 0.2;
		double targetRatio = shouldLast ? ((double) h) / w : ((double) w) / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		double myDiff;
		double ratio;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			if( shouldLast )
				ratio = (double)size.height / size.width;
			else
				ratio = (double)size.width / size.height;

			myDiff = Math.abs(ratio - targetRatio);
			logger.debug("" + minDiff + "=minDiff  Size " + size.width + "w " + size.height + "h " + ratio + "=ratio " + targetRatio + "=targetRatio " + myDiff +"=myDiff " + (size.height*size.width*2) + "=memUsage" + " isMemSafe?" + isMemorySafe(size));
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (myDiff <= minDiff && isMemorySafe(size)) {
				logger.debug( "Size " + size.width + "w " + size.height + "h is optimal so far" );
				optimalSize = size;
				minDiff = myDiff;
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			logger.debug("Could not find optimal picture size! Finding closest match!");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				ratio = shouldLast ? (double)size.height / size.width : (double)size.width / size.height;
				myDiff = Math.abs(ratio - targetRatio);
				logger.debug("" + minDiff + "=minDiff  Size " + size.width + "w " + size.height + "h " + ratio + "=ratio " + targetRatio + "=targetRatio " + myDiff +"=myDiff " + (size.height*size.width*2) + "=memUsage" + " isMemSafe?" + isMemorySafe(size));
				if (myDiff <= minDiff && isMemorySafe(size)) {
					logger.debug( "Size " + size.width + "w " + size.height + "h is optimal so far" );
					minDiff = Math.abs(myDiff);
					optimalSize = size;
				}
			}
		}

		// When no size passes the memory check, the first entry is returned; after the ascending
		// sort this is the smallest size.
		if( optimalSize == null && sizes.size() > 0 ) {
			logger.error("Could Not Find Optimal Size, returning smallest size");
			return sizes.get(0);
		}

		logger.debug("Returning " + optimalSize.width + "w " + optimalSize.height + "h" );
		return optimalSize;
	}

	public boolean isAutoFocusAvailable() {
		if(mCamera != null){
			List<String> supportedFocusModes = mCamera.getParameters().getSupportedFocusModes();
			if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return true;
			} else if(supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				return true;
			}
		}
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		logger.debug("Surface Changed!");
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		if (mCamera != null) {

			// Parameters are changed with the preview stopped, then the preview is restarted with
			// the new sizes.
			mCamera.stopPreview();

			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
			logger.debug( "Setting Picture Size to " + mPictureSize.width +"w " + mPictureSize.height + "h" );
			parameters.setPictureSize(mPictureSize.width, mPictureSize.height );
			// In portrait, captured pictures are tagged with rotation 270, and the on-screen
			// preview is turned 90 degrees.
			if(isOrientationPortrait){
				parameters.setRotation(270);
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 270);
				mCamera.setDisplayOrientation(90);

			}
			requestLayout();
			mCamera.setParameters(parameters);

			// Important: Call startPreview() to start updating the preview.
			mCamera.startPreview();
		}
	}
}
