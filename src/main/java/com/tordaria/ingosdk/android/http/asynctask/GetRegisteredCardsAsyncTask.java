/*
 * Loads the user's registered cards in the background and hands the outcome to the callback's
 * onComplete. doCall sends an authenticated GET to the mobile services Cards endpoint. It
 * deserializes the reply into the response class named by the caller's GetRegisteredCardsRequest.
 * When the reply carries a cards list, doCall passes every card's hash id to the card art
 * directory cleanup. Offline devices and requests that throw produce a MobileStatusResponse with
 * errorCode -1 and a configured message.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.os.AsyncTask;

import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.request.GetRegisteredCardsRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class GetRegisteredCardsAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {
		
	private static final Logger logger = new Logger(ApiCallAsyncTask.class);
	/**
	 * Class-wide, so tasks built with blocking=true run doCall one at a time; non-blocking tasks
	 * never take it.
	 */
	protected static final Object LOCK = new Object();
	
	protected final boolean showDialog;
	protected final BaseApiCallAsyncTaskCallback callback;
	protected final boolean blocking;

	/**
	 * Supplied per task; it is given to the progress dialog and the response reader, and its
	 * response class decides the deserialized type.
	 */
	protected final GetRegisteredCardsRequest baseRequest;
	
	public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest)
	{
		this(callback, baseRequest, true, false);
	}
	
	public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest, boolean showDialog)
	{
		this(callback, baseRequest, showDialog, false);
	}
	
	public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest, boolean showDialog, boolean blocking)
	{
		this.callback = callback;
		this.baseRequest = baseRequest;
		this.showDialog = showDialog;
		this.blocking = blocking;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		if( showDialog )
			callback.safeShowProgressDialogForBaseRequest(baseRequest);
	}

	@Override
	protected MobileStatusResponse doInBackground(Object... params) 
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
	
	private String constructUrl( String serverURL )
	{
		StringBuilder builder = new StringBuilder();
		builder.append(InstanceManager.getBuildConfigs().getMobileServicesRestUrl());
		
		/* Construct the endpoint URI */
		builder.append("/Cards");
		
		String URLString = builder.toString();
		logger.debug("Constructed URL: " + URLString);
		return URLString;
	}
	
	private MobileStatusResponse doCall() 
	{
		// Emulators skip the connectivity check, and offline devices get errorCode -1 with the
		// network-disabled message.
		if( !(DeviceUtils.isEmulator()) && !NetworkUtil.isConnected(callback.getActivity()) )
		{
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
			
			return response;
		}
		
		try 
		{
			IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
			URL url = new URL(constructUrl(buildConfigs.getServerURL()));
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(70000); //Millis
            conn.setConnectTimeout(70000); //Millis
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.addRequestProperty("Content-Type", "application/json");
            
            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
			if( userSession.getSessionID() != null )
	        	conn.addRequestProperty("SessionId", userSession.getSessionID());
			
			if( userSession.getWelrovexBlackBox() != null )
				conn.addRequestProperty("WelrovexBlackBox", userSession.getWelrovexBlackBox());
			
			/* Read the server response */
            IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            String serverResponse = ingoAsyncTaskUtils.getServerResponse(conn, baseRequest);
            
            /* Deserialize it */
            JsonDeserializer deserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            // The cast is unchecked; if the request's response class is not a MobileCardResponse,
            // the assignment throws and the catch below returns a network-issue response.
            MobileCardResponse cardResponse = deserializer.deserializeJsonIntoType(serverResponse, (Class<MobileCardResponse>)baseRequest.getResponseClass());
            
         	/* Make a list of card art base-names to store on disk */
         	LinkedList<String> baseNames = new LinkedList<String>();
         	// A response without cards is returned as is, so the server's error code and message
         	// reach the caller and the card art on disk is left untouched.
         	if( cardResponse.cards == null )
         		return cardResponse;
         	// An empty cards list still reaches the cleanup below, with an empty list of names.
         	for( Card c : cardResponse.cards )
         		baseNames.add(c.hashId);
         	
         	/* Clean up the directory on disk */
			FilesUtil.cleanCardArtDirectory( callback.getContext(), baseNames );
			
			// Returned without consulting errorCode, so the caller must check it.
			return cardResponse;
		}
		
		catch( Exception e )
		{
			// Any exception, such as a bad URL, a missing session or a failed read, becomes
			// errorCode -1 with the network-issue message.
			logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
			return response;
		}
	}
	
    @Override
    protected void onPostExecute( MobileStatusResponse result )
    {
    	// Success and failure both reach onComplete, and no progress dialog is dismissed here.
    	callback.onComplete(result);
    }
    
    /**
     * Hands the body writing to the shared IngoAsyncTaskUtils helper.
     */
    protected void writeDataForRequestObject( HttpURLConnection connection, Object requestObject ) throws IOException
    {

		IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
		ingoAsyncTaskUtils.writeDataForRequestObject(connection, requestObject);
    }
}
