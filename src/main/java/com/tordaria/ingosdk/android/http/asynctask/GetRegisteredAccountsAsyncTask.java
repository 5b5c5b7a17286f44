/*
 * Loads the signed-in customer's registered accounts in the background and hands the outcome to
 * the callback's onComplete. doCall sends an authenticated GET to Customers/{customerId}/Accounts
 * and deserializes the reply through the static baseRequest. When the reply has a zero errorCode,
 * doCall moves bill-pay accounts to the end of the list and passes every account's art hash id to
 * the card art directory cleanup. Offline devices and requests that throw produce a
 * MobileStatusResponse with errorCode -1 and a configured message instead of a thrown exception.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.os.AsyncTask;

import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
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

public class GetRegisteredAccountsAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {
		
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
	 * A single request object shared by all instances; it names GetRegisteredAccountsResponse as
	 * the reply type and is also passed to the progress dialog and the response reader.
	 */
	protected static final GenericRestRequest baseRequest = new GenericRestRequest( GetRegisteredAccountsResponse.class );
	
	public GetRegisteredAccountsAsyncTask(BaseApiCallAsyncTaskCallback callback)
	{
		this(callback, true, false);
	}
	
	public GetRegisteredAccountsAsyncTask(BaseApiCallAsyncTaskCallback callback, boolean showDialog)
	{
		this(callback, showDialog, false);
	}
	
	public GetRegisteredAccountsAsyncTask(BaseApiCallAsyncTaskCallback callback, boolean showDialog, boolean blocking)
	{
		this.callback = callback;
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
		// The web API base must end in a slash; customerId 42 gives <base>Customers/42/Accounts.
		// With no customer in the session this line throws, and doCall turns that into a
		// network-issue response.
		builder.append(InstanceManager.getBuildConfigs().getWebApiURL());
		
		/* Construct the endpoint URI */
		builder.append("Customers/");
		builder.append(InstanceManager.getUserSession().getCustomer().customerId);
		builder.append("/Accounts" );
		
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

            IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            String serverResponse = ingoAsyncTaskUtils.getServerResponse(conn, baseRequest);
            
            /* Deserialize it */
            JsonDeserializer deserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            // The cast only informs the compiler; baseRequest was built with
            // GetRegisteredAccountsResponse, so the types agree.
            GetRegisteredAccountsResponse accountsResponse = deserializer.deserializeJsonIntoType(serverResponse, (Class<GetRegisteredAccountsResponse>)baseRequest.getResponseClass());
            
         	// A non-zero errorCode is returned unchanged, leaving the account order and the card
         	// art directory untouched.
         	if( accountsResponse.errorCode != 0 )
         	{
         		return accountsResponse;
         	}
         	
         	/* Make a list of account art base-names to store on disk, and also organize the list so that bill pay accounts are last */
         	LinkedList<Account> billPayAccounts = new LinkedList<Account>();
         	LinkedList<String> baseNames = new LinkedList<String>();
         	// Every account's art hash id is collected, bill-pay or not; a null accounts list
         	// throws here and comes back as a network-issue response.
         	for( Account a : accountsResponse.accounts )
         	{
         		baseNames.add(a.accountArtHashId);
         		if( a.supportsBillPay )
         		{
         			billPayAccounts.add(a);
         		}
         	}
         	
         	// Removing and then appending the bill-pay accounts moves them to the end and keeps
         	// the order within each group, so [A (bill pay), B, C (bill pay)] becomes [B, A, C].
         	for( Account a : billPayAccounts )
         	{
         		accountsResponse.accounts.remove(a);
         	}
         	accountsResponse.accounts.addAll(billPayAccounts);
         	
         	/* Clean up the directory on disk */
			FilesUtil.cleanCardArtDirectory( callback.getContext(), baseNames );

			return accountsResponse;
		}
		
		catch( Exception e )
		{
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
    	// Success and failure both reach onComplete, and the callback tells them apart by
    	// errorCode.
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
