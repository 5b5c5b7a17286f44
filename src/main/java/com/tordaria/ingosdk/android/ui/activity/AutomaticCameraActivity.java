/*
 * Captures one photo of a check side, an ID side, a voided item or a selfie, either by automatic
 * document detection or by a manual shutter, through a DocumentDetectorManager view hosted in a
 * frame layout. onCreate reads the picture type from the intent, builds the image processor and
 * restores the flash and capture mode from IngoPrefs. onStart attaches a new detector view,
 * onResume starts capture while isTakingPicture is set, and onPause stops it. The manager calls
 * back into documentCapture with JPEG bytes; these are shown, saved to the file for the picture
 * type, and then kept with "use" or retaken with "redo".
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.exif.ExifInterface;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageProcessor;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageProcessorFactory;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.DocumentDetectorManager;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.ImageProcessorConfigurationBuilder;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Implements DocumentDetectionCallback, so the detector manager reports captured JPEG bytes
 * through documentCapture and start failures through detectionError.
 */
@SuppressWarnings("deprecation")
public class AutomaticCameraActivity extends TransactionActivity implements DocumentDetectionCallback
{
	static private final Logger logger = new Logger(CameraActivity.class);
	
	/**
	 * Picture types arrive as an int intent extra and onCreate rejects any other value. Each type
	 * selects the file documentCapture writes and the category getCancellingWhere returns.
	 */
	public static final int PICTURE_FRONT_OF_CHECK = 0;
	public static final int PICTURE_BACK_OF_CHECK = 1;
	public static final int PICTURE_FRONT_OF_ID = 2;
	public static final int PICTURE_BACK_OF_ID = 3;
	public static final int PICTURE_VOID = 4;
	public static final int PICTURE_SELF = 5;

	private int pictureType;
	/**
	 * True while the preview should run. documentCapture clears it and redo sets it again, so
	 * onResume only restarts capture when no photo is waiting.
	 */
	private boolean isTakingPicture = true;
	
	private ImageProcessor imageProcessor;
	
	/**
	 * Persisted by ordinal through IngoPrefs, so reordering the constants changes what stored
	 * values mean. onFlashIconClicked cycles OFF to ON to AUTO and back to OFF.
	 */
	public enum FlashState {
        AUTO, 
        ON, 
        OFF
	}
	
	/**
	 * AUTO runs document detection and MANUAL shows the shutter. OFF is set only while a mode is
	 * being exited by stopDetection or stopCamera with isExit true. It is persisted by ordinal,
	 * and getStoredCameraState maps any stored value other than MANUAL, OFF included, to AUTO.
	 */
	public enum CameraState {
		AUTO,
		MANUAL,
		OFF
	}
	
	private CameraState cameraState = CameraState.AUTO;
	private FlashState flashState = FlashState.AUTO;
	
	
	//IMAGE MANAGEMENT
	private Camera camera;
	/**
	 * Bitmap decoded from the capture. It is recycled by redo and use, and for selfies it is
	 * replaced right away by a rotated, mirrored copy.
	 */
	private Bitmap previewBitmap;
	/**
	 * JPEG bytes that documentCapture writes to file. For selfies they are replaced by a
	 * re-encoding of the mirrored bitmap.
	 */
	private byte[] cameraBytes;
	
	//UI COMPONENTS
	private ImageView cancel, image, flashControl, modeControl;
	private TextView use, redo;
	private FrameLayout previewFrameLayout;
	private View shutter;
	private RelativeLayout header;
	private RelativeLayout footer;
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
	}

	@Override
	protected void gatherViews() {
		cancel = (ImageView) findViewById(R.id.activity_camera_cancel);
		use = (TextView) findViewById(R.id.activity_camera_use);
		redo = (TextView) findViewById(R.id.activity_camera_redo);
		image = (ImageView) findViewById(R.id.activity_camera_image);
		flashControl = (ImageView) findViewById(R.id.activity_camera_flash);
		modeControl = (ImageView) findViewById(R.id.activity_camera_mode);
		shutter = (View) findViewById(R.id.activity_camera_shutter);
		header = (RelativeLayout) findViewById(R.id.activity_camera_header);
		footer = (RelativeLayout) findViewById(R.id.activity_camera_footer);
	}

	@Override
	protected void initListView() {
		
	}
	
	/**
	 * ID and selfie types give "CANCEL_ON_KYC", which makes the cancel button show a dialog and
	 * the back button do nothing. For example, PICTURE_VOID (4) gives "CANCEL_ON_FRANKING", and
	 * types 0 and 1 give "CANCEL_BEFORE_CHECK".
	 */
	@Override
	public String getCancellingWhere() 
	{
		if(pictureType==PICTURE_BACK_OF_ID || pictureType==PICTURE_FRONT_OF_ID || pictureType==PICTURE_SELF)
		{
			return "CANCEL_ON_KYC";
		}
		else if (pictureType==PICTURE_VOID)
		{
			return "CANCEL_ON_FRANKING";
		}
		else
		{
			return "CANCEL_BEFORE_CHECK";
		}
	}
	
	/**
	 * Stops whichever mode is active without marking it OFF, so onResume can restart the same
	 * mode. If the state is OFF, as between a swap's stop and its delayed start, neither branch
	 * runs.
	 */
	@Override
    public void onPause() 
	{
		super.onPause();
		if( this.cameraState == CameraState.AUTO )
		{
			stopDetection( false );
		}
		else if( this.cameraState == CameraState.MANUAL )
		{
			stopCamera(false);
		}
		
	}
	
	/**
	 * A fresh manager is created each time the activity starts and replaces any earlier view in
	 * the frame, so the start calls made in onResume act on this instance.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		this.documentDetectorManager = new DocumentDetectorManager(this);
		this.previewFrameLayout.removeAllViews();
		this.previewFrameLayout.addView(this.documentDetectorManager);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(isTakingPicture){
			// MANUAL starts the plain camera; AUTO, and OFF too, start detection.
			if( this.cameraState == CameraState.MANUAL )
			{
				startCamera();
			}
			else
			{
				startDetection();
			}
		}
	}
	
	private DocumentDetectorManager documentDetectorManager;

	/**
	 * The callback is registered before detection starts so that captures reach documentCapture. A
	 * start failure goes to detectionError, which swaps to manual. The posted startCamera then
	 * replaces the auto-on icon set below with the auto-off icon.
	 */
	private void startDetection()
	{
		IngoPrefs.setAutoCaptureSetting( CameraState.AUTO.ordinal() );
		this.cameraState = CameraState.AUTO;
		
		
		this.documentDetectorManager.setDetectionCallback(this);
		try {
			this.documentDetectorManager.startDetection( flashState, imageProcessor );
		} catch (Exception e) {
			detectionError(e);
		}
		Drawable resource = getResources().getDrawable(R.drawable.ic_auto_on);
		resource.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		modeControl.setImageDrawable(resource);

	}

	private void stopDetection( boolean isExit )
	{
		// Only an explicit mode switch (isExit) marks the state OFF; onPause passes false so the
		// current mode is kept and restored in onResume.
		if( isExit )
		{
			IngoPrefs.setAutoCaptureSetting( CameraState.OFF.ordinal() );
			this.cameraState = CameraState.OFF;
		}
		if( documentDetectorManager != null )
		{
			this.documentDetectorManager.stopDetection();
		}
		if( documentDetectorManager != null )
		{
			this.documentDetectorManager.setDetectionCallback(null);
		}
		System.gc();
	}
	
	/**
	 * Same setup as startDetection, but capture waits for the shutter, which is shown only in this
	 * mode.
	 */
	private void startCamera()
	{
		IngoPrefs.setAutoCaptureSetting( CameraState.MANUAL.ordinal() );
		this.cameraState = CameraState.MANUAL;
		
		
		this.documentDetectorManager.setDetectionCallback(this);
		this.documentDetectorManager.startCamera( flashState );
		shutter.setVisibility(View.VISIBLE);
		Drawable resource = getResources().getDrawable(R.drawable.ic_auto_off);
		resource.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		modeControl.setImageDrawable(resource);
	}
	
	/**
	 * Clears the callback before stopping, so no capture arrives after this point, and hides the
	 * shutter.
	 */
	private void stopCamera( boolean isExit )
	{
		if( isExit )
		{
			IngoPrefs.setAutoCaptureSetting( CameraState.OFF.ordinal() );
			this.cameraState = CameraState.OFF;
		}
		this.documentDetectorManager.setDetectionCallback(null);
		this.documentDetectorManager.stopCamera();
		shutter.setVisibility(View.INVISIBLE);
		
		System.gc();
	}
	

	/**
	 * Stops the active mode first so no further capture arrives, then hides the preview so the
	 * still image view is seen.
	 */
	@Override
	public void documentCapture( byte[] image ) 
	{
		if( this.cameraState == CameraState.AUTO )
		{
			this.documentDetectorManager.stopDetection();
		}
		else
		{
			this.documentDetectorManager.stopCamera();
			shutter.setVisibility(View.GONE);
		}
		this.previewFrameLayout.setVisibility( View.INVISIBLE );
		this.cameraBytes = image;
		previewBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		
		logger.debug("Captured Bitmap Size w" + previewBitmap.getWidth() + " x h" + previewBitmap.getHeight());
		
		ExifInterface exif = new ExifInterface();
		try {
			exif.readExif(this.cameraBytes);
		} 
		catch (Exception e) 
		{
			logger.error("IOException reading EXIF", e);
		}
		
		// The EXIF orientation tag maps to a rotation: 6 gives 90, 8 gives 270 and 3 gives 180.
		// Any other value, or no tag, leaves 0.
		Integer rotation = 0;
		Integer orienation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
		if( orienation != null)
		{
			if( orienation == 6  )
				rotation = 90;
			else if( orienation == 8  )
				rotation = 270;
			else if( orienation == 3  )
				rotation = 180;
		
			logger.debug("EXIF " + rotation + " " + orienation);
		}
		else 
		{
			logger.debug("EXIF NULL");
		}
		
		// Only selfies are transformed. For example, orientation 6 rotates the image 90 degrees
		// about its centre, then postScale(-1, 1) mirrors it horizontally. Other types are shown
		// and saved with their original bytes and EXIF.
		if( this.pictureType == PICTURE_SELF )
		{
			//rotate image, mirror image
			((ImageView)findViewById(R.id.activity_camera_image)).setImageBitmap(this.previewBitmap);
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation, this.previewBitmap.getWidth()/2, this.previewBitmap.getHeight()/2);
			matrix.postScale (-1, 1);

			Bitmap rotatedBitmap = Bitmap.createBitmap(this.previewBitmap, 0, 0, this.previewBitmap.getWidth(), this.previewBitmap.getHeight(), matrix, true);
			// The source bitmap is recycled once copied. previewBitmap becomes null, so the null
			// checks in redo and use skip it.
			previewBitmap.recycle();
			previewBitmap = null;
			
			((ImageView)findViewById(R.id.activity_camera_image)).setImageBitmap(rotatedBitmap);
			if( rotatedBitmap.isRecycled() == false )
			{
				// Re-encoded at JPEG quality 100 so that the saved selfie matches the mirrored
				// image shown on screen.
				ByteArrayOutputStream newBytes = new ByteArrayOutputStream();
				rotatedBitmap.compress( Bitmap.CompressFormat.JPEG, 100, newBytes );
				cameraBytes = newBytes.toByteArray();
			}
		}
		else
		{
			((ImageView)findViewById(R.id.activity_camera_image)).setImageBitmap(this.previewBitmap);
		}
		boolean success;
		
		findViewById(R.id.activity_camera_image).setVisibility(View.VISIBLE);
		
		// Picks the target file from the picture type. The default leaves success false, which
		// would show the save error below.
		switch(pictureType)
		{
			case PICTURE_FRONT_OF_CHECK: success = FilesUtil.writeFrontCheckBytes(this, cameraBytes); break;
			case PICTURE_BACK_OF_CHECK: success = FilesUtil.writeBackCheckBytes(this, cameraBytes); break;
			case PICTURE_FRONT_OF_ID: success = FilesUtil.writeFrontIdBytes(this, cameraBytes); break;	
			case PICTURE_BACK_OF_ID: success = FilesUtil.writeBackIdBytes(this, cameraBytes); break;
			case PICTURE_VOID: success = FilesUtil.writeVoidBytes(this, cameraBytes); break;
			case PICTURE_SELF: success = FilesUtil.writeByteFile(this, FilesUtil.SELFIE_FILE_NAME, cameraBytes); break;
			default: success = false;
		}
		// On failure, dismissing the alert triggers the redo button so capture starts again.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				use.setVisibility(View.VISIBLE);
				redo.setVisibility(View.VISIBLE);
				flashControl.setVisibility(View.GONE);
				modeControl.setVisibility(View.GONE);	
				if(!success){
						
					ShowAlertDialog.showAlertDialog(AutomaticCameraActivity.this, CameraActivity.class, null,"Could not save photo. Please check space available on the device",R.string.dialog_attention_dismiss_action, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							redo.performClick();
						}
					},0 , null );
					logger.error("Error saving photo!!!");
				}
			}
		});
		
		// Cleared so that onResume, when the activity comes back, does not restart the preview
		// over a photo awaiting use or redo.
		logger.debug("onPictureTaken - jpeg");
		// Cleared so that onResume, when the activity comes back, does not restart the preview over
		// a photo awaiting use or redo.
		isTakingPicture = false;
	}

	/**
	 * Falls back to manual capture and tells the user with a toast.
	 */
	@Override
	public void detectionError(Exception e) 
	{
		e.printStackTrace();
		logger.error("Detection Error!", e);
		swapToManual();
		Toast.makeText(getApplicationContext(), "Error Starting Auto Detection, Please Try Again Later", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy()
	{
		
		if( documentDetectorManager != null )
		{
			documentDetectorManager.clean();
		}
		
		super.onDestroy();
	}
	
	private Context ctx;
	private Activity act;

	/**
	 * For KYC types the back press is ignored entirely, unlike the cancel button, which offers a
	 * dialog. Otherwise the orientation is reset to portrait before finishing with
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() 
	{
		if(!"CANCEL_ON_KYC".equals(getCancellingWhere()))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Set on the first accepted tap of "use" and never reset, so a second tap cannot finish the
	 * activity again.
	 */
	private boolean useClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageProcessorFactory factory = InstanceManager.getInstance().retrieveInstance(ImageProcessorFactory.class);
		if( factory != null )
		{
			// The configuration takes the stored license and a "parms" folder under the app files
			// directory. Without a registered factory, imageProcessor stays null and
			// isAutoCaptureEnabled returns false.
			imageProcessor = factory.createImageProcessor( ImageProcessorConfigurationBuilder.getConfiguration(AppPrefs.getInstance().getA2iALicense(), getFilesDir().getAbsolutePath() + File.separator + "parms" + File.separator));
		}

		
		ctx = this;
		act = this;
		
		// Long.parseLong throws NumberFormatException if the stored minimum is not a number.
		long minMem = Long.parseLong( AppPrefs.getInstance().getMinMemoryForA2ia() );
		long avaMem = DeviceUtils.getFreeMemory( this );

		logger.debug("Min Mem: "+minMem+" avail mem: "+avaMem );

		if( minMem > avaMem )   
		{
			logger.debug("Passed A2ia Mem Check");
		}
		
		if(getSupportActionBar()!=null)
			getSupportActionBar().hide();
		
		setContentView(R.layout.activity_automatic_camera);
		
		previewFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		((TextView)findViewById(R.id.activity_camera_void_text)).setVisibility(View.GONE);
		
		// A missing extra defaults to -1 and, like any unknown value, makes the switch throw.
		pictureType = getIntent().getIntExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type", -1);
		switch(pictureType)
		{
			case PICTURE_FRONT_OF_CHECK: break;
			case PICTURE_VOID: 
				// The size is 58 times the display density; for example, at density 2.0 the value
				// passed is 116.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((TextView)findViewById(R.id.activity_camera_void_text)).setTextSize(58*getResources().getDisplayMetrics().density);
						findViewById(R.id.activity_camera_void_text).setVisibility(View.VISIBLE);
					}

				});
				break;
			case PICTURE_BACK_OF_CHECK: break;
			case PICTURE_FRONT_OF_ID: break;
			case PICTURE_BACK_OF_ID: break;
			case PICTURE_SELF: break;			
			default:
				throw new RuntimeException("Unknown Picture Type");
		}
		

		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if("CANCEL_ON_KYC".equals(getCancellingWhere()))
				{
					showCancelDialog();
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
		// Manual capture; the picture comes back through documentCapture.
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				documentDetectorManager.takePicture();
			}
		});
		
		// Cycles the state, persists its ordinal, then applies it to the running manager.
		flashControl.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				onFlashIconClicked();
				
				IngoPrefs.setFlashSetting( flashState.ordinal() );
				
				documentDetectorManager.setFlashMode(flashState);
			}
		});
		
		modeControl.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// No case handles OFF, so a tap during a pending swap is ignored.
				switch( cameraState )
				{
					case AUTO:
						swapToManual();
						break;
					case MANUAL:
						swapToAutomatic();
						break;
						
				}
				
			}
		});
		
		// Undoes documentCapture: it shows the preview again, recycles the bitmap and restores the
		// controls. The mode icon returns only when auto capture is enabled. An analytics failure
		// is logged and ignored. It then restarts in the current mode.
		redo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				try {
					InstanceManager.getGoogleAnalyticsHelper().retakeCheckImage(AutomaticCameraActivity.this);
				} catch (Exception e) {
					logger.error("Error reporting event");
				}
				previewFrameLayout.setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.activity_camera_image)).setImageBitmap(null);
				
				if( previewBitmap != null && previewBitmap.isRecycled() == false )
				{
					previewBitmap.recycle();
				}
				previewBitmap = null;
				
				flashControl.setVisibility(View.VISIBLE);
				if( isAutoCaptureEnabled() )
					modeControl.setVisibility(View.VISIBLE);
				else
					modeControl.setVisibility(View.GONE);
				redo.setVisibility(View.INVISIBLE);
				use.setVisibility(View.INVISIBLE);
				System.gc();
				isTakingPicture = true;
				
				if( cameraState == CameraState.AUTO)
					startDetection();
				else
					startCamera();
			}

		});
		
		// Requires a valid session. The photo file was already written in documentCapture, so this
		// only releases the bitmap and finishes with RESULT_OK.
		use.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				if(!useClicked && isSessionValid())
				{
					useClicked= !useClicked;
					image.setImageBitmap(null);
					if( previewBitmap != null )
						previewBitmap.recycle();
					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		flashState = getStoredFlashState();

		switch (flashState){
			case OFF:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
				break;
			case ON:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
				break;
			case AUTO:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_white_36dp));
				break;
		}
		
		// The stored mode is overridden to MANUAL, and persisted, when auto capture is disabled or
		// free memory is below the minimum. For example, a minimum of 200 with 150 free forces
		// manual mode.
		cameraState = getStoredCameraState();
		
		if( !isAutoCaptureEnabled() || Long.parseLong( AppPrefs.getInstance().getMinMemoryForA2ia() ) > DeviceUtils.getFreeMemory( this ))
		{
			modeControl.setVisibility(View.GONE);
			cameraState = CameraState.MANUAL;
			IngoPrefs.setAutoCaptureSetting( cameraState.ordinal() );
		}

		// BOTTOM_TOP puts the first colour at the bottom, so the header is opaque black at the top
		// edge and transparent below. The footer mirrors this, opaque black at the bottom edge.
		header.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {0x00000000,0xFF000000}));
		footer.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0x00000000,0xFF000000}));
	}
	
	/**
	 * Stopping with isExit true sets the state to OFF, and detection starts 20 ms later through a
	 * post on the use view. In that gap, onPause and the mode button do nothing.
	 */
	private void swapToAutomatic()
	{
		stopCamera(true);
		use.postDelayed(new Runnable() {

				@Override
				public void run() {
					startDetection();
				}
		}, 20);
	}
	
	/**
	 * Mirror of swapToAutomatic. Also used by detectionError, so a failed start ends up in manual
	 * mode.
	 */
	private void swapToManual()
	{
		stopDetection(true);
		use.postDelayed(new Runnable() {

				@Override
				public void run() {
					startCamera();
				}
		}, 20);
	}
	
	/**
	 * The flag must equal "true", compared case-insensitively, and the processor must exist and
	 * support auto detection.
	 */
	private boolean isAutoCaptureEnabled()
	{
		if( !AppPrefs.getInstance().getIsA2iaAutoCaptureEnabled().equalsIgnoreCase("true") )
			return false;
		
		return imageProcessor != null && imageProcessor.isAutoDetectionSupported();
	}
	
	private CameraState getStoredCameraState(){
		
		if( IngoPrefs.getAutoCaptureSetting() == CameraState.MANUAL.ordinal() )
			return CameraState.MANUAL;
		else
			return CameraState.AUTO;
	}
	
	/**
	 * Advances the flash state one step and shows the icon for the new state.
	 */
	private void onFlashIconClicked() {
		switch (flashState){
			case OFF:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
				flashState = FlashState.ON;
				break;
			case ON:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_white_36dp));
				flashState = FlashState.AUTO;
				break;
			case AUTO:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
				flashState = FlashState.OFF;
				break;
		}
	}
	
	/**
	 * Any stored ordinal other than OFF or ON, including an unset value, gives AUTO.
	 */
	public FlashState getStoredFlashState (){
	    int ordinal = IngoPrefs.getFlashSetting();
	    if (ordinal == FlashState.OFF.ordinal()){
	        return FlashState.OFF;
        } else if (ordinal == FlashState.ON.ordinal()){
	        return FlashState.ON;
        } else return FlashState.AUTO;
    }
	
	/**
	 * Returns true when the orientation extra holds anything other than ROTATION_0. A missing
	 * extra counts as ROTATION_0 and gives false.
	 */
	private boolean isPortrait(){
		return getIntent().getIntExtra("com.zentavo.ingo.android.extra.orientation", Surface.ROTATION_0) != Surface.ROTATION_0;
	}
}
