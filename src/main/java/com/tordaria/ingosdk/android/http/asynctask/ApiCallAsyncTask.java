/*
 * Sends one JSON POST to the configured server URL joined with the request's method name, on an
 * AsyncTask background thread, and hands the parsed reply to the callback. onPreExecute may show a
 * progress dialog. doInBackground builds the connection with session, device and client headers,
 * writes the body, and parses the reply into the request's response class. onPostExecute then
 * delivers it on the main thread. No network, I/O failures and parse failures are reported as a
 * MobileStatusResponse carrying an error code and message, and a static lock lets tasks marked
 * blocking run one at a time.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.ClientInfo;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiCallAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {

    private final static Logger logger = new Logger(ApiCallAsyncTask.class);
    /**
     * Shared by every instance of this class. Only tasks built with blocking true take it, so
     * non-blocking tasks still run alongside them.
     */
    protected final static Object LOCK = new Object();
    protected final BaseApiCallAsyncTaskCallback callback;
    protected final BaseRequest baseRequest;
    protected final boolean showDialog;
    protected final boolean blocking;
    /**
     * whether this request should be cancelled when the app is sent to the background
     */
    public final boolean shouldCancelInBackground;

    /**
     * Defaults: show the dialog, do not block, cancel in background.
     */
    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest) {
        this(callback, baseRequest, true, false, true);
    }

    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, boolean showDialog) {
        this(callback, baseRequest, showDialog, false, true);
    }

    /**
     * The fourth argument here is shouldCancelInBackground, not blocking; blocking stays false.
     */
    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, boolean showDialog, boolean shouldCancelInBackground) {
        this(callback, baseRequest, showDialog, false, shouldCancelInBackground);
    }

    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, boolean showDialog, boolean blocking, boolean shouldCancelInBackground) {
        this.callback = callback;
        this.baseRequest = baseRequest;
        this.showDialog = showDialog;
        this.blocking = blocking;
        this.shouldCancelInBackground = shouldCancelInBackground;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if(showDialog)
            callback.safeShowProgressDialogForBaseRequest(baseRequest);
    }

    @Override
    protected MobileStatusResponse doInBackground(Object... voids) {
        if(!blocking) {
            return doCall();
        }
        
        synchronized(LOCK) {
            return doCall();
        }
    }
    
    private MobileStatusResponse doCall() {
        // Emulators skip the connectivity check. Otherwise an offline device gets
        // NETWORK_DISABLED_ERROR without opening a connection.
        if(!DeviceUtils.isEmulator() && !NetworkUtil.isConnected(callback.getActivity())) {
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            mobileStatusResponse.errorCode = ErrorCode.NETWORK_DISABLED_ERROR;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
            return mobileStatusResponse;
        }
        
        try {
            IngoBuildConfigs ingoBuildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
            URL url = new URL(ingoBuildConfigs.getServerURL() + baseRequest.getMethodName());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 70 seconds, and while waiting a blocking task keeps
            // holding LOCK.
            urlConnection.setReadTimeout(70000);
            urlConnection.setConnectTimeout(70000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.addRequestProperty("Content-Type", "application/json");
            
            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            
            // Session and device headers are added only when the session holds a value, so a
            // session without them sends the request without those headers.
            if(userSession.getSessionID() != null) {
                urlConnection.addRequestProperty("SessionId", userSession.getSessionID());
            }
            
            if(userSession.getWelrovexBlackBox() != null) {
                urlConnection.addRequestProperty("WelrovexBlackBox", userSession.getWelrovexBlackBox());
            }

            Gson gson = new Gson();
            urlConnection.addRequestProperty("clientInfo", gson.toJson(ClientInfo.create(callback.getContext())));
            
            // All headers must be added before this call, because writing the body opens the
            // connection, after which HttpURLConnection rejects new request properties.
            writeDataForRequestObject(urlConnection, baseRequest);
            
            IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            String response = ingoAsyncTaskUtils.getServerResponse(urlConnection, baseRequest);

            JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            MobileStatusResponse responseObject = jsonDeserializer.deserializeJsonIntoType(response, baseRequest.getResponseClass());

            // A null parse result is turned into an exception so the catch below reports it the
            // same way as any other failure.
            if(responseObject == null) {
                throw new NullPointerException("Json Parser Returned Null Object");
            }

            return responseObject;
        } catch (Exception e) {
            logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            // Any failure here, including the null parse above, yields errorCode -1 with the
            // network-issue message, unlike the NETWORK_DISABLED_ERROR used when offline.
            mobileStatusResponse.errorCode = -1;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
            return mobileStatusResponse;
        }
    }

    /**
     * Runs on the main thread with the non-null response built by doCall. AsyncTask skips this
     * step for a cancelled task.
     */
    protected void onPostExecute(MobileStatusResponse response) {
        callback.onComplete(response);
    }
    
    /**
     * Protected hook so subclasses can change how the body is written; by default it delegates to
     * IngoAsyncTaskUtils.
     */
    protected void writeDataForRequestObject(HttpURLConnection urlConnection, Object requestObject) throws IOException {
        IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
        ingoAsyncTaskUtils.writeDataForRequestObject(urlConnection, requestObject);
    }

}
