/*
 * Fetches the bytes of one image in the background and hands them to a GetImageBytesCallback. The
 * image is either card art keyed by hashId or a transaction image. onPreExecute can show a
 * progress dialog. doInBackground runs doCall, under the class-wide LOCK when blocking is set.
 * doCall serves card art from the disk cache when it can and otherwise builds a URL, sends an
 * authenticated GET and either reads the body or deserializes the server's error, caching new card
 * art on disk. onPostExecute dismisses the dialog and sends a result with an error to onFailure
 * and any other result to onImageResult.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetImageBytesAsyncTask extends AsyncTask<Void, Void, GetImageBytesAsyncTask.GetImageBytesResult> {
		
	private static final Logger logger = new Logger(ApiCallAsyncTask.class);
	/**
	 * Shared by every instance of this class, so tasks built with blocking=true fetch one at a
	 * time while non-blocking tasks never take it; each task class declares its own LOCK, so tasks
	 * of different classes do not wait on each other.
	 */
	protected static final Object LOCK = new Object();
	
	/**
	 * isTransactionImage chooses between card art addressed by hashId and a transaction image
	 * addressed by transactionId, imageSide and imageType; constructUrl reads only the fields of
	 * the chosen kind.
	 */
	public static class GetImageBytesInfo extends BaseRequest
	{
		/**
		 * Throws on every call, so this request can be given to the progress dialog and read for
		 * URL parts but not passed anywhere that asks for a method name.
		 */
		@Override public String getMethodName() { throw new RuntimeException("GetImageBytesInfo should not have getMethodName invoked"); }

		public boolean isTransactionImage;
		public String hashId;
		public String transactionId;
		public int imageSide;
		public int imageType;
	}
	
	/**
	 * On a network success only image is set, and on a reply outside 200–202 only error is set;
	 * onPostExecute checks error first, so a result with an error never reaches onImageResult.
	 */
	public static class GetImageBytesResult
	{
		public byte[] image;
		public MobileStatusResponse error;
	}
	
	public static abstract class GetImageBytesCallback extends BaseApiCallAsyncTaskCallback
	{
		public GetImageBytesCallback(Activity activity)
		{
			super(activity);
		}

		/**
		 * Left empty because this task delivers images through onImageResult and errors through
		 * onFailure.
		 */
		@Override
		protected void onSuccess(MobileStatusResponse response) {}

		@Override
		protected void onFailure(MobileStatusResponse response)
		{
			super.onFailure(response);
		}
		
		/**
		 * Runs on the UI thread with a result whose error is null; image can be a zero-length
		 * array when a successful reply has an empty body.
		 */
		public abstract void onImageResult(GetImageBytesResult getImageBytesResult);
	}
	
	protected final boolean showDialog;
	protected final GetImageBytesCallback callback;
	protected final GetImageBytesInfo imageBytesInfo;
	protected final boolean blocking;
	
	/**
	 * Defaults to showing the progress dialog and not taking the shared lock.
	 */
	public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo baseRequest)
	{
		this(callback, baseRequest, true, false);
	}
	
	public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo baseRequest, boolean showDialog)
	{
		this(callback, baseRequest, showDialog, false);
	}
	
	public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo baseRequest, boolean showDialog, boolean blocking)
	{
		this.callback = callback;
		this.imageBytesInfo = baseRequest;
		this.showDialog = showDialog;
		this.blocking = blocking;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is shown on the UI thread before doInBackground starts.
		if( showDialog )
			callback.safeShowProgressDialogForBaseRequest(imageBytesInfo);
	}

	@Override
	protected GetImageBytesResult doInBackground(Void... params) 
	{
		if(!blocking)
			return doCall();
		else
		{
			synchronized( LOCK )
			{
				return doCall();
			}
		}
	}
	
	@Override
	protected void onPostExecute( GetImageBytesResult result )
	{
		// Dismissed on every outcome, even when showDialog was false.
		callback.safeDismissProgressDialog();
		if( result.error != null )
		{
			try
			{
				callback.onFailure(result.error);
			}
			catch( Exception e )
			{
				/* Handling the error failed; report a generic network error instead */
				logger.error("Error parsing response line");
				// Reached when the callback's own onFailure throws; it is called once more with
				// errorCode -1 and the network-disabled message, and an exception from that second
				// call is not caught here.
				MobileStatusResponse response = new MobileStatusResponse();
				response.errorCode = -1;
				response.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
				callback.onFailure(response);
			}
		}
		else
		{
			callback.onImageResult(result);
		}
	}
	
	/**
	 * The configured base is used as a prefix with no separator added, so it must end in a slash,
	 * and ids are appended as given. For example, hashId abc gives <base>Cards/CardArt/abc, and
	 * transactionId T9 with imageSide 1 and imageType 0 gives
	 * <base>Transaction/T9/Image?imageSide=1&imageType=0.
	 */
	public String constructUrl()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(InstanceManager.getBuildConfigs().getMobileServicesRestUrl());
		
		if( !imageBytesInfo.isTransactionImage )
		{
			builder.append("Cards/CardArt/");
			builder.append(imageBytesInfo.hashId);
		}
			
		else
		{
			builder.append("Transaction/");
			builder.append(imageBytesInfo.transactionId);
			builder.append("/Image?");
			builder.append("imageSide=");
			builder.append(imageBytesInfo.imageSide);
			builder.append("&");
			builder.append("imageType=");
			builder.append(imageBytesInfo.imageType);
		}
		
		String URLString = builder.toString();
		logger.debug("Constructed URL: " + URLString);
		return URLString;
	}
	
	private GetImageBytesResult doCall() 
	{
		/* Try to get the image from the disk */
		if( !(imageBytesInfo != null && imageBytesInfo.isTransactionImage == false && FilesUtil.isAccountArtCached( callback.getContext(), imageBytesInfo.hashId )) )
		{
			return getImageBytesResultFromNetwork();
		}

		// A cached file that loads as null or empty yields null here and falls through to a
		// network fetch.
		GetImageBytesResult result = getImageBytesFromDisk();
		if( result != null )
		{
			return result;
		}

		/* Something was faulty with the local file, so let's grab it from the network */
		return getImageBytesResultFromNetwork();
	}
	
	private GetImageBytesResult getImageBytesFromDisk()
	{
		GetImageBytesResult result = new GetImageBytesResult(); 
		byte[] image = FilesUtil.loadCardArt(callback.getContext(), imageBytesInfo.hashId );
		// A null or zero-length load counts as a miss, so no empty image is ever returned from
		// disk.
		if( image != null && image.length >= 1)
		{
			result.image = image;
			return result;
		}
		
		return null;
	}

	private GetImageBytesResult getImageBytesResultFromNetwork()
	{
		// Emulators skip the connectivity check. An offline device gets errorCode -1 with the
		// network-disabled message, which is separate from the network-issue message used when a
		// request throws.
		if( !(DeviceUtils.isEmulator()) && !NetworkUtil.isConnected(callback.getActivity()) )
		{
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
			
			GetImageBytesResult result = new GetImageBytesResult();
			
			result.error = response;
			return result;
		}
		
		InputStream connIS = null;
		HttpURLConnection conn = null;
		try 
		{
			IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
			URL url = new URL(constructUrl());
			conn =  (HttpURLConnection) url.openConnection();
            // Both timeouts are 70000 milliseconds.
            conn.setReadTimeout(70000);
            conn.setConnectTimeout(70000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.addRequestProperty("Content-Type", "text/plain");
            
            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
			// Each session header is sent only when the session holds a value for it.
			if( userSession.getSessionID() != null )
	        	conn.addRequestProperty("SessionId", userSession.getSessionID());
			
			if( userSession.getWelrovexBlackBox() != null )
				conn.addRequestProperty("WelrovexBlackBox", userSession.getWelrovexBlackBox());
			
			logger.debug("Connecting to URL: " + conn.getURL().toString());

			GetImageBytesResult result = new GetImageBytesResult();

            conn.connect();
         	
         	int responseCode = conn.getResponseCode();
         	// The response message is fetched and its value discarded.
         	conn.getResponseMessage();
         
            // Only 200, 201 and 202 count as success; every other code, including other 2xx codes,
            // goes to the error branch.
            if( responseCode >= 200 && responseCode <= 202)
            {
            	/* The server returned the image we are looking for */
            	connIS = conn.getInputStream();
            	
            	
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The body is copied in 4096-byte chunks until read returns -1, so an empty body
                // gives a zero-length array rather than null.
                int bufSize = 1024 * 4;
                byte[] buffer = new byte[bufSize];
                int len = 0;
                while ((len = connIS.read(buffer, 0, bufSize)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                result.image = outputStream.toByteArray();
                IOUtils.safeClose( outputStream );
                
            }
            
            else
            {
	            /* The server did not return what we expected, get the error */
	            IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
	            // The error body is read through the shared helper with a throwaway request whose
	            // method name is null.
	            String serverResponse = ingoAsyncTaskUtils.getServerResponse(conn, new BaseRequest() {
	            	@Override
	            	public String getMethodName() {
	            		return null;
	            	}
	            });
	            
	            /* Deserialize it */
	            JsonDeserializer deserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
	            MobileStatusResponse mobileStatusResponse = deserializer.deserializeJsonIntoType(serverResponse, MobileStatusResponse.class);
	            
	            // If the error body deserializes to null, both image and error stay null and
	            // onPostExecute passes the result to onImageResult.
	            result.error = mobileStatusResponse;
            }
         
            
            /* Release all acquired resources */
            IOUtils.safeClose( connIS );
            conn.disconnect();
			
			/* Write the image to disk */
            if( !imageBytesInfo.isTransactionImage && imageBytesInfo.hashId != null && imageBytesInfo.hashId.length() > 0 && result.image != null && result.image.length > 0)
            {
            	FilesUtil.writeCardArt(callback.getContext(), imageBytesInfo.hashId, result.image);
            }
            
			return result;
		}
		
		catch( Exception e )
		{
			// Any exception, such as a bad URL or a failed read, closes the stream, disconnects if
			// a connection was opened, and returns errorCode -1 with the network-issue message.
			logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
			IOUtils.safeClose( connIS );
			if( conn != null )
				conn.disconnect();
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
			GetImageBytesResult result = new GetImageBytesResult();
			result.error = response;
			return result;
		}
	}
}
