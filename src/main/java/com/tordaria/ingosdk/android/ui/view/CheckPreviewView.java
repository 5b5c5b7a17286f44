/*
 * Compound view that inflates its own layout and shows a check image in one image view. Around the
 * image it has a progress indicator, a status icon, hint text, a border and a translucent overlay.
 * Images come from the FilesUtil front, back or void bytes, a Base64 string, raw bytes or a ready
 * bitmap, and the check loaders downsample large images to the view size. showProgress and
 * hideProgress keep the public inProgress and valid flags in step with the progress and status
 * views. The error and warning icons share the status view, so the last call wins.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.util.Base64Utils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.ImageUtils;

public class CheckPreviewView extends RelativeLayout {
	
	
	public boolean isIngoCamera = false;
	
	public boolean inProgress = false;
	public boolean valid = false;
	
	public CheckPreviewView(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
	}
	
	public CheckPreviewView(Context context){
		super(context);
		LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
	}
	
	public CheckPreviewView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
	}
	
	/**
	 * Recycle the bitmap backing the view
	 */
	public void recycle(){
		// Only a bitmap-backed drawable that is not yet recycled is freed. Afterwards the image
		// view needs a new image before it draws again, since a recycled bitmap cannot be drawn.
		ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
		if(imageView!=null && imageView.getDrawable()!=null && imageView.getDrawable() instanceof BitmapDrawable){
			BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Load the front check image from FilesUtil
	 */
	public void loadFrontCheckImage() {
		loadCheckImage(true);
	}
	
	/**
	 * Load the back check image from FilesUtil
	 */
	public void loadBackCheckImage() {
		loadCheckImage(false);
	}
	
	/**
	 * Load the void image from FilesUtil
	 */
	public void loadVoidImage() {
		byte[] bytes = FilesUtil.getVoidBytes(getContext());
		Bitmap bitmap = ImageUtils.createAPIFriendlyBitmapFromByteArray(bytes);

		ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show a pre-loaded bitmap
	 * @param bitmap
	 */
	public void showBitmap(Bitmap bitmap){
		
		ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
		imageView.setImageBitmap(bitmap);		
		imageView.setVisibility(View.VISIBLE);
	}
	
	public void loadCheckImage(final boolean front) {
		// Hiding the hint text and camera icon first leaves the image alone in the preview.
		hideTextAndCamera();
		//load the image in two steps - just measure it, then load it again using the sample size
		final byte[] checkBytes;
		if(front){
			checkBytes = FilesUtil.getFrontCheckBytes(getContext());
		}else{
			checkBytes = FilesUtil.getBackCheckBytes(getContext());
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(checkBytes, 0, checkBytes.length, options);

		// Posting defers the real decode until after layout, when getMeasuredWidth returns the
		// view's width.
		post(new Runnable(){
			public void run(){
				double scale = (double)options.outWidth * 1.00 / (double)getMeasuredWidth();
				options.inJustDecodeBounds = false;
				// The width ratio is truncated to the sample size. For example, a 3000 px wide
				// image in an 800 px view gives 3.75, so every third pixel is kept. Ratios below 1
				// decode at full size.
				options.inSampleSize = (int) scale;
				Bitmap bitmap = BitmapFactory.decodeByteArray(checkBytes, 0, checkBytes.length, options);
				ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void setPreviewFromBase64(String base64){
		ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
		imageView.setImageBitmap(Base64Utils.stringToImage(base64));
		imageView.setVisibility(View.VISIBLE);

	}
	
	public Bitmap setPreviewFromBytes(byte[] bytes){

		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		
		// Here the height ratio uses integer division, so 2400 over 700 gives 3. A view not yet
		// measured, with height 0, uses sample size 1.
		double scale = getMeasuredHeight() == 0 ? 1 : options.outHeight / getMeasuredHeight();
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) scale;
		
		ImageView imageView = (ImageView)findViewById(R.id.check_preview_image_view);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		
		// The decoded bitmap is returned so the caller can hold on to it or recycle it.
		return bitmap;
	}
	
	public void showProgress(){
		inProgress = true;
		findViewById(R.id.check_preview_progress).setVisibility(View.VISIBLE);	
		// Entering progress clears valid and hides the status icon, so an old error or warning
		// icon is not shown during the new check.
		valid = false;
		
		findViewById(R.id.check_preview_status).setVisibility(View.GONE);
		
		requestLayout();
		invalidate();
	}
	
	public void hideTextAndCamera(){
		findViewById(R.id.check_preview_text).setVisibility(View.GONE);
		findViewById(R.id.check_preview_camera_icon).setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * @param valid whether or not the image is valid
	 */
	public void hideProgress(boolean valid){
		this.valid = valid;
		inProgress = false;
		findViewById(R.id.check_preview_progress).setVisibility(View.GONE);
		// An invalid image shows the red error icon in the status view; a valid one hides that
		// view.
		if(!valid){
			findViewById(R.id.check_preview_status).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.check_preview_status)).setImageDrawable(getResources().getDrawable(R.drawable.red_error_icon_sm));
		}else {
			findViewById(R.id.check_preview_status).setVisibility(View.GONE);
		}
		
		requestLayout();
        invalidate();
	}
	
	public void hideRootBorder(){
		// Resource 0 removes the background, and the border with it.
		findViewById(R.id.check_preview_root).setBackgroundResource(0);
	}
	
	public void showRootBorder(){
		findViewById(R.id.check_preview_root).setBackgroundResource(R.drawable.check_preview_border);
	}
	
	public void hideTranslucentView(){
		// INVISIBLE hides the overlay but keeps its space in the layout.
		findViewById(R.id.check_preview_translucent_overlay).setVisibility(View.INVISIBLE);
	}
	
	public void showTranslucentView(){
		findViewById(R.id.check_preview_translucent_overlay).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the same status view as the error icon, replacing whatever icon it held with the yellow
	 * one.
	 */
	public void showWarningIcon() {
		((ImageView)findViewById(R.id.check_preview_status)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.check_preview_status)).setImageDrawable(getResources().getDrawable(R.drawable.yellow_error_icon_sm));
	}
	
	public void hideWarningIcon() {
		((ImageView)findViewById(R.id.check_preview_status)).setVisibility(View.GONE);
	}
	
	/**
	 * Setting text also makes the text view visible again after hideTextAndCamera.
	 */
	public void setText(String text){
		((TextView)findViewById(R.id.check_preview_text)).setText(text);
		((TextView)findViewById(R.id.check_preview_text)).setVisibility(View.VISIBLE);
	}
}
