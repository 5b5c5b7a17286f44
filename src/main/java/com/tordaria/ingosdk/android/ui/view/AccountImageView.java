/*
 * Shows an account's card art. It first sets a placeholder chosen from the account type and
 * issuer, then loads the art bitmap from the local cache or, if it is not cached, from a
 * background download. loadAccountArt is the entry point and may be called again on the same view.
 * Each call cancels any pending download held in imageTask and clears the image before starting
 * over. The download callback sets isImageLoaded: true when a result arrives, false on failure.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

public class AccountImageView extends ImageView {
	
	private final static Logger logger = new Logger(AccountImageView.class);
	
	public AccountImageView(Context context) {
		super(context);
	}
	
	public AccountImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AccountImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public boolean isImageLoaded = false;
	
	public GetImageBytesAsyncTask imageTask = null;
	
	public void loadAccountArt(final Account account){	

		//cancel existing
		if(imageTask != null) {
			// Cancelling first stops an earlier account's download from finishing later and
			// overwriting the art for the account now shown.
			imageTask.cancel(true);
			imageTask = null;
		}
		
		this.setImageDrawable(null);
		
		//don't show if we don't have a context
		if(getContext()==null) {
			logger.debug("Not showing card image, no context available");
			return;
		}
		
		// Only types 1 and 2 get a placeholder. Issuers 1 and 2 pick specific drawables and any
		// other issuer gets the generic card. Other types keep the cleared image until art loads.
		if(account.accountType == 1 || account.accountType == 2) {
			switch(account.accountIssuer) {
			case 1:
				setImageResource(R.drawable.default_visa);
				break;
			case 2:
				setImageResource(R.drawable.default_mastercard);
				break;
			default:
				setImageResource(R.drawable.default_card);
				break;
			}
		}
		
		if(FilesUtil.isAccountArtCached(getContext(), account.accountArtHashId)) {
			byte[] bytes = FilesUtil.loadCardArt(getContext(), account.accountArtHashId);
			// A null bitmap means the cached bytes did not decode, and the placeholder then stays.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			
			if(bitmap != null)
				setImageBitmap(bitmap);
			
		}
		else {
		
			GetImageBytesAsyncTask.GetImageBytesInfo info = new GetImageBytesAsyncTask.GetImageBytesInfo();
			info.isTransactionImage = false;
			info.hashId = account.accountArtHashId;
			
			// The callback is built from the view's context cast to Activity, so this path
			// requires the view to live in an Activity context.
			GetImageBytesAsyncTask.GetImageBytesCallback callback = new GetImageBytesAsyncTask.GetImageBytesCallback((Activity)getContext() ){
				
				@Override
				public void onImageResult(GetImageBytesAsyncTask.GetImageBytesResult result) {
					if(result!=null){
						isImageLoaded = true;
						Bitmap bitmap = BitmapFactory.decodeByteArray(result.image, 0, result.image.length);
						setImageBitmap(bitmap);
					}
				}
				
				@Override
				protected void onFailure(MobileStatusResponse errorResponse){
					isImageLoaded = false;
					logger.error("Error Downloading Image for Hash ID " + account.accountArtHashId);
				}
			};
			
			imageTask = new GetImageBytesAsyncTask(callback, info, false, false);
			// The thread pool executor lets several views download at once instead of queuing on
			// AsyncTask's serial default.
			imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		}
	}
}
