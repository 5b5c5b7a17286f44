/*
 * Captures one photo for a picture type chosen by the caller, shows it for review, then either
 * returns it or uploads it. onCreate reads the type from the intent and wires the views. onResume
 * opens a camera and attaches it to the Preview. A tap on the screen focuses and shoots.
 * jpegCallback decodes the JPEG, rotates and mirrors selfies, and saves the bytes through
 * FilesUtil. Use then finishes with RESULT_OK, or for identity types uploads the image and starts
 * the next screen in the chain: front of ID, then back of ID, then selfie. The flags
 * waitingForUser and useClicked, shared by the listeners, block repeated taps and uploads until
 * resetCamera clears them.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.exif.ExifInterface;
import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.KycStatus;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.KycDocument;
import com.tordaria.ingosdk.android.http.json.request.UploadKYCDocumentRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.Preview;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.ByteArrayOutputStream;

public class CameraActivity extends TransactionActivity implements AutoFocusCallback
{
	private static final Logger	logger	= new Logger(CameraActivity.class);

	/**
	 * Picture type codes, passed in the intent extra that onCreate reads. Types 2, 3 and 5 form
	 * the identity chain, and type 4 shows the void overlay.
	 */
	public static final int PICTURE_FRONT_OF_CHECK = 0;
	public static final int PICTURE_BACK_OF_CHECK = 1;
	public static final int PICTURE_FRONT_OF_ID = 2; // for kyc 
	public static final int PICTURE_BACK_OF_ID = 3; // for kyc 
	public static final int PICTURE_VOID = 4; // for void photo
	public static final int PICTURE_SELF = 5; // for kyc 	

	private Context		ctx;
	private Activity	act;

	private Camera				camera;
	/**
	 * Stays true until the first tap sets it to false. Later taps are then ignored, and
	 * onAutoFocus only shoots while it is false.
	 */
	private boolean waitingForUser = true;
	/**
	 * Holds the JPEG from the last shot. For selfies it is replaced by the rotated, mirrored
	 * re-encode, and that is what gets uploaded.
	 */
	private byte[] cameraBytes;

	private TextView cancel;
	private TextView tapAnywhere;
	private TextView use;
	private TextView redo;
	private ImageView image;
	private TextView title;

	private int pictureType;
	private Preview preview;
	private Bitmap previewBitmap;
	/**
	 * Set by the first accepted Use click so that a second click cannot start another upload.
	 * resetCamera clears it after a failed upload.
	 */
	private boolean useClicked;

	@Override
	protected void gatherViews()
	{
		cancel = (TextView) findViewById( R.id.activity_camera_cancel );
		tapAnywhere = (TextView) findViewById( R.id.activity_camera_tap_anywhere );
		use = (TextView) findViewById( R.id.activity_camera_use );
		redo = (TextView) findViewById( R.id.activity_camera_redo );
		title = (TextView) findViewById( R.id.activity_camera_title );
		image = (ImageView) findViewById( R.id.activity_camera_image );
	}
	
	@Override
	protected void initListView()
	{

	}

	@Override
	protected void applyBranding()
	{
		
	}

	@Override
	public String getCancellingWhere()
	{
		// The type is mapped to a cancel location, which decides how cancel and back behave. Types
		// 2, 3 and 5 give "CANCEL_ON_KYC", type 4 gives "CANCEL_ON_FRANKING", and every other type
		// gives "CANCEL_BEFORE_CHECK".
		return ( pictureType == PICTURE_BACK_OF_ID || pictureType == PICTURE_FRONT_OF_ID || pictureType == PICTURE_SELF ) ?
				"CANCEL_ON_KYC":
					( pictureType == PICTURE_VOID ) ? 
						"CANCEL_ON_FRANKING":
							"CANCEL_BEFORE_CHECK";
	}
	
	@Override
	public void onBackPressed()
	{
		
		// Back does nothing during the identity chain. Other types leave at once with
		// RESULT_CANCELED after restoring portrait.
		if( !"CANCEL_ON_KYC".equals( getCancellingWhere() ) ) {
			
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			setResult( RESULT_CANCELED );
			finish();
		
		}
		
	}
	
	public void onCreate( Bundle savedInstanceState )
	{
		// The orientation requested here is the value that onResume reads back to choose the front
		// or the default camera.
		if (!isPortrait())
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		// hide title and bar
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// requestWindowFeature must run before any content view is set, and setContentView only
		// happens inside the runnable below.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		super.onCreate( savedInstanceState );

		ctx = this;
		act = this;

		/* Hide action bar */
		if( this.getActionBar() != null ) this.getActionBar().hide();
		
		// onCreate already runs on the UI thread, so this runnable executes immediately. The views
		// it needs therefore exist before onResume.
		runOnUiThread( new Runnable()
		{
			public void run()
			{
				setContentView( R.layout.activity_camera_pivot );
				preview = new Preview( CameraActivity.this, (SurfaceView)findViewById( R.id.surfaceView ) , isPortrait(), getWindowManager().getDefaultDisplay().getRotation() ); 
				preview.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		
				// add the preview to the layout
				FrameLayout previewLayout = (FrameLayout) findViewById( R.id.layout );
				previewLayout.addView( preview );
				preview.setKeepScreenOn( true );
				
				findViewById( R.id.activity_camera_root ).setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						if( waitingForUser )
						{
							// The flag is cleared before focusing, because onAutoFocus only takes
							// the picture when waitingForUser is false.
							waitingForUser = !waitingForUser;
							// if autofocus, I want to focus first
							if( preview.isAutoFocusAvailable() )
							{
								// Autofocus reports back to this activity's onAutoFocus, which
								// triggers the shot whether or not focus succeeded.
								camera.autoFocus( CameraActivity.this );
							}
							// if no autofocus, I will take picture as soon as it is clicked
							else
							{
								camera.takePicture( shutterCallback, rawCallback, jpegCallback );
							}
						}

					}
				} );

				// this activity was opened with a specific picture parameter?
				pictureType = getIntent().getIntExtra( "com.zentavo.ingo.android.extraactivity_camera_picture_type", -1 );
				// A missing extra yields -1, which reaches the default branch and throws. Every
				// launch must therefore pass one of the six types.
				switch( pictureType )
				{
				case PICTURE_FRONT_OF_CHECK:
					title.setText( getString( R.string.activity_camera_title_check_front ));
					break;
				case PICTURE_BACK_OF_CHECK:
					title.setText( getString( R.string.activity_camera_title_check_back ));
					break;
				case PICTURE_FRONT_OF_ID:
					title.setText( getString( R.string.activity_camera_title_id_front ));
					break;
				case PICTURE_BACK_OF_ID:
					title.setText( getString( R.string.activity_camera_title_id_back ));
					break;
				case PICTURE_SELF:
					title.setText( getString( R.string.activity_camera_photo_of_you ));
					break;
				case PICTURE_VOID:
					title.setText( getString( R.string.activity_camera_title_void ));
					TextView voidText = (TextView) findViewById( R.id.activity_camera_void_text );
					
					// Scale the void text by the screen density
				    voidText.setTextSize( getResources().getDisplayMetrics().density * 58f );
					findViewById( R.id.activity_camera_void_text ).setVisibility( View.VISIBLE );
					
					break;
				default:
					throw new RuntimeException( "Unknown Picture Type" );
				}
		
				cancel.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// Identity types confirm through a dialog instead of leaving at once. The
						// other types leave with RESULT_CANCELED.
						if( "CANCEL_ON_KYC".equals( getCancellingWhere() ) ) 
						{
							showCancelDialog();
						}
						else
						{	
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
							setResult( RESULT_CANCELED );
							finish();
						}
					}
				} );
		
				redo.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// Redo restarts the preview and restores the tap prompt. A failure to
						// report the analytics event is only logged, so the retake still happens.
						resetCamera();
						
						try {
							
							InstanceManager.getGoogleAnalyticsHelper().retakeCheckImage(CameraActivity.this);
							
						} catch (Exception e) {
							
							logger.error("Error reporting event");
							
						}
					}
				} );
		
				use.setOnClickListener( new OnClickListener()
				{
		
					@Override
					public void onClick( View v )
					{
						// Use acts only on the first click and only while the session is valid.
						// After a successful upload the activity finishes, so the flag never needs
						// clearing.
						if( !useClicked && isSessionValid() )
						{
							useClicked = !useClicked;
							// clean up check preview image
							image.setImageBitmap( null );
							// The image view is cleared before the bitmap is recycled, so the view
							// never draws a recycled bitmap. For selfies previewBitmap is already
							// null, so nothing is recycled.
							if(previewBitmap != null) previewBitmap.recycle();
		
							switch( pictureType )
							{
							case PICTURE_FRONT_OF_ID:
								
								// upload the front of id image, then start back
								UploadKYCDocumentRequest request = new UploadKYCDocumentRequest();
								request.kycDocument = new KycDocument();
								request.kycDocument.contentType = 0;
								request.kycDocument.documentType = 2;
								request.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_id_front";
								// The front ID bytes are read back from the file that jpegCallback
								// wrote with writeFrontIdBytes. NO_WRAP keeps the Base64 text on
								// one line.
								request.kycDocument.documentContent = Base64.encodeToString(FilesUtil.getFrontIdBytes(CameraActivity.this), Base64.NO_WRAP);

								executeApiCallAsyncTask( new BaseApiCallAsyncTaskCallback( CameraActivity.this ) {

									@Override
									protected void onSuccess(final MobileStatusResponse response) {

											// start back of id image capture
											Intent i = new Intent(CameraActivity.this, CameraActivity.class);
											// The back of ID screen gets no orientation extra, so
											// isPortrait is false there and it opens the default
											// camera in landscape.
											i.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type",
													PICTURE_BACK_OF_ID);
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											startActivityForResult(i, REQUEST_CAMERA_ACTIVITY);

											// report to calling activity that upload is done
											
											setResult(RESULT_OK);
											// This screen closes with RESULT_OK right after
											// starting the next capture screen.
											finish();
									}

									@Override
									protected void onFailure(final MobileStatusResponse response) {

										// After the base callback handles the failure, resetCamera
										// lets the user retake and clears useClicked so Use works
										// again.
										super.onFailure(response);
										
										// reset camera
										resetCamera();
									}
								}, request);
								
								
								break;
								
							case PICTURE_BACK_OF_ID:
								
								// upload the back of id image, then start self
								request = new UploadKYCDocumentRequest();
								request.kycDocument = new KycDocument();
								request.kycDocument.contentType = 0;
								request.kycDocument.documentType = 3;
								request.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_id_back";
								request.kycDocument.documentContent = Base64.encodeToString(FilesUtil.getBackIdBytes(CameraActivity.this), Base64.NO_WRAP);

								executeApiCallAsyncTask( new BaseApiCallAsyncTaskCallback( CameraActivity.this ) {

									@Override
									protected void onSuccess(final MobileStatusResponse response) {

											// start self portrait image capture
											Intent i = new Intent(CameraActivity.this, CameraActivity.class);
											i.putExtra("com.zentavo.ingo.android.extraactivity_camera_picture_type",
													PICTURE_SELF);
											// The portrait orientation extra makes the selfie
											// screen request portrait, and onResume then tries the
											// front camera.
											i.putExtra("com.zentavo.ingo.android.extra.orientation",
													ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											startActivityForResult(i, REQUEST_CAMERA_ACTIVITY);

											// report to calling activity that upload is done
											
											setResult(RESULT_OK);
											finish();
									}

									@Override
									protected void onFailure(final MobileStatusResponse response) {

										super.onFailure(response);
										
										// reset camera
										resetCamera();
									}
								}, request);
								
								
								break;
							case PICTURE_SELF:
								// asynch upload selfie
								request = new UploadKYCDocumentRequest();
								request.kycDocument = new KycDocument();
								// The selfie is never written to a file, so the in-memory
								// re-encoded bytes are uploaded directly.
								request.kycDocument.documentContent = Base64.encodeToString(cameraBytes, Base64.NO_WRAP);
								request.kycDocument.contentType = 0;
								request.kycDocument.documentType = 1;
								request.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_self_portrait";
								
								executeApiCallAsyncTask( new BaseApiCallAsyncTaskCallback( CameraActivity.this ) {

									@Override
									protected void onSuccess(final MobileStatusResponse response) {
										
										// we are good
										InstanceManager.getUserSession().getCustomer().kycStatus = KycStatus.MANUAL_VERIFICATION_SUBMITTED;
										
										// documents are in review
										showKycDocumentsInReviewDialog();
									}

									@Override
									protected void onFailure(final MobileStatusResponse response) {

										super.onFailure(response);
										
										// reset camera
										resetCamera();
									}
								}, request);
								
								break;
							default:					
								// Check and void photos were already saved to files in
								// jpegCallback, so only RESULT_OK is returned.
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
								setResult( RESULT_OK );
								finish();
								break;
							}
						}
					}
				} );
		
			}
		} );
		
	}

	private boolean isPortrait()
	{
		// The result is true only when the extra is present and differs from landscape. A missing
		// extra defaults to landscape and gives false.
		return getIntent().getIntExtra( "com.zentavo.ingo.android.extra.orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? false : true; 
		
	}

	private void resetCamera()
	{
		// resetCam needs camera to be non-null, which holds between onResume and onPause.
		resetCam();
		image.setVisibility( View.INVISIBLE );
		image.setImageBitmap( null );					
								
			if(previewBitmap != null) previewBitmap.recycle();
			waitingForUser = true;
			useClicked = false;
			tapAnywhere.setVisibility( View.VISIBLE );
			redo.setVisibility( View.INVISIBLE );
			use.setVisibility( View.INVISIBLE );
	}

	public void onAutoFocus( boolean success, Camera camera )
	{
		// onAutoFocus ignores the success flag and shoots only if a tap started this focus.
		if( !waitingForUser )
		{
			camera.takePicture( shutterCallback, rawCallback, jpegCallback );
		}
	}

	/**
	 * Both callbacks do nothing and only fill the takePicture arguments. The JPEG callback does
	 * all the work.
	 */
	ShutterCallback shutterCallback = new ShutterCallback()
	{
		public void onShutter()
		{

		}
	};

	PictureCallback rawCallback = new PictureCallback()
	{
		public void onPictureTaken( byte[] _data, Camera _camera )
		{

		}
	};

	PictureCallback jpegCallback = new PictureCallback()
	{
		public void onPictureTaken( byte[] data, Camera _camera )
		{
			// save a reference
			cameraBytes = data;

			// for preview
			previewBitmap = BitmapFactory.decodeByteArray( cameraBytes, 0, cameraBytes.length );

			ExifInterface exif = new ExifInterface();
			try
			{
				exif.readExif( cameraBytes );
			}
			catch( Exception e )
			{
				logger.error( "IOException reading EXIF", e );
			}
			// Standard EXIF orientation codes are turned into degrees: 6 becomes 90, 8 becomes
			// 270, 3 becomes 180. Any other value, or a missing tag, leaves 0.
			Integer orientTag = exif.getTagIntValue( ExifInterface.TAG_ORIENTATION );
			int rotation = 0;
			if( orientTag != null )
			{
				if( orientTag.intValue() == 6 )
				{
					rotation = 90;
				}
				else if( orientTag.intValue() == 8 )
				{
					rotation = 270;
				}
				else if( orientTag.intValue() == 3 )
				{
					rotation = 180;
				}
				logger.debug( "EXIF " + rotation + " " + orientTag.intValue() );
			}
			else
			{
				logger.debug( "EXIF NULL" );
			}
			if( PICTURE_SELF == pictureType )
			{
				((ImageView) findViewById( R.id.activity_camera_image )).setImageBitmap( previewBitmap );
				// create new Bitmap rotated by the EXIF orientation, mirrored horizontally and compressed in jpg
				Matrix mtx = new Matrix();
				// The bitmap is rotated about its centre and then scaled by -1 on x to mirror it.
				// For example, a 640×480 shot with tag 6 becomes a mirrored 480×640 bitmap.
				mtx.postRotate( rotation, previewBitmap.getWidth() / 2, previewBitmap.getHeight() / 2 );
				mtx.postScale( -1, 1 );
				Bitmap swapImage = Bitmap.createBitmap( previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), mtx, true );
				// The source bitmap is recycled and the field nulled. Later code skips it, and the
				// view shows swapImage instead.
				previewBitmap.recycle();
				previewBitmap = null;
				((ImageView) findViewById( R.id.activity_camera_image )).setImageBitmap( swapImage );
				if( !swapImage.isRecycled() )
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Quality 100 re-encodes the corrected image, so the upload matches what the
					// user saw.
					swapImage.compress( Bitmap.CompressFormat.JPEG, 100, stream );
					cameraBytes = stream.toByteArray();
				}
			}
			else
			{
				((ImageView) findViewById( R.id.activity_camera_image )).setImageBitmap( previewBitmap );
			}

			findViewById( R.id.activity_camera_image ).setVisibility( View.VISIBLE );

			final boolean success;
					
			// Each type is written to its own file through FilesUtil. A selfie counts as saved
			// without a write, and an unknown type counts as a failure.
			switch( pictureType )
			{
			case PICTURE_FRONT_OF_CHECK:
				success = FilesUtil.writeFrontCheckBytes( CameraActivity.this, cameraBytes );
				break;
			case PICTURE_FRONT_OF_ID:
				success = FilesUtil.writeFrontIdBytes( CameraActivity.this, cameraBytes );
				break;
			case PICTURE_BACK_OF_ID:
				success = FilesUtil.writeBackIdBytes( CameraActivity.this, cameraBytes );
				break;
			case PICTURE_BACK_OF_CHECK:
				success = FilesUtil.writeBackCheckBytes( CameraActivity.this, cameraBytes );
				break;
			case PICTURE_VOID:
				success = FilesUtil.writeVoidBytes( CameraActivity.this, cameraBytes );
				break;
			case PICTURE_SELF:
				success = true;
				break;				
			default:
				success = false;
			}
			
			// The UI updates are posted to the UI thread. Use and Redo appear even when saving
			// failed.
			runOnUiThread( new Runnable()
			{
				public void run()
				{
					tapAnywhere.setVisibility( View.INVISIBLE );
					use.setVisibility( View.VISIBLE );
					redo.setVisibility( View.VISIBLE );
					if( !success )
					{
						ShowAlertDialog.showAlertDialog( CameraActivity.this, CameraActivity.class, null, 
								"Could not save photo. Please check space available on the device", 
								R.string.dialog_attention_dismiss_action, 
								new DialogInterface.OnClickListener() {
									
						    		public void onClick(DialogInterface dialog, int which) {
						    			// Dismissing the save-failure dialog simulates a Redo
						    			// click, which resets the camera for another shot.
						    			redo.performClick();
						    		}
						    	}, 
								0, 
								null );												
						logger.error("Error saving photo!!!");
					}
				}
			} );
			logger.debug( "onPictureTaken - jpeg" );
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		runOnUiThread( new Runnable()
		{
			public void run()
			{
				// open camera: front camera in portrait
				if( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
				{
					findViewById( R.id.activity_camera_guidelines ).setVisibility( View.INVISIBLE );
					try
					{
						camera = Camera.open( Camera.CameraInfo.CAMERA_FACING_FRONT );
					}
					catch( Exception e )
					{
						logger.error( "Error opening front camera, trying rear camera" );
					}
					if( camera == null )
					{
						// If the front camera fails to open, the default camera is used as a
						// fallback.
						camera = Camera.open();
					}
					// Rotates the preview by 90 degrees so it appears upright on the portrait
					// screen.
					camera.setDisplayOrientation( 90 );
				}
				// default camera in landscape
				else
				{
					try
					{
						// If this open fails, camera stays null and the screen is closed below.
						camera = Camera.open();
					}
					catch( Exception e )
					{
						logger.error( "Error opening camera.  Error: " + e.getMessage() );
					}
				}
				// If no camera could be opened, the screen closes with RESULT_CANCELED instead of
				// showing a dead preview.
				if( camera == null )
				{
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
					setResult( RESULT_CANCELED );
					finish();
					return;
				}
				// start preview
				camera.startPreview();
				// set camera to the preview 
				preview.setCamera( camera );

			}
		} );
	}

	@Override
	public void onDismiss(int requestCode, boolean confirmCancel) {
		
		// Only request code 1113 is handled here. A confirmed cancel returns RESULT_OK, and every
		// other code goes to the superclass.
		if (requestCode == 1113) {
			
			if(confirmCancel)
			{
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				setResult( RESULT_OK );
				finish();
			}
			
		}
		else {
			
			super.onDismiss(requestCode, confirmCancel);
		}
	}
	
	
	@Override
	protected void onPause()
	{
		// releasing the camera is important
		if( camera != null )
		{
			camera.stopPreview();
			// The camera is detached from the Preview before release, so the preview never holds a
			// released camera. Nulling the field makes onResume open a fresh one.
			if( preview != null )
				preview.setCamera( null );
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void resetCam()
	{
		camera.startPreview();
		preview.setCamera( camera );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// release unused bytes
		if( previewBitmap != null && !previewBitmap.isRecycled() )
		{
			previewBitmap.recycle();
		}
		cameraBytes = null;
	}

}
