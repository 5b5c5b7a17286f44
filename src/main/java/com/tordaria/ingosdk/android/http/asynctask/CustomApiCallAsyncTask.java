/*
 * Performs one HTTP call to a caller-supplied absolute URL with a given method, on an AsyncTask
 * background thread, and delivers the parsed reply to the callback. The flow matches
 * ApiCallAsyncTask, with four differences. A body is written only for POST and PUT. Headers are
 * logged with session and device values masked. An empty reply falls back to the HTTP status
 * message. An optional HttpStatusHandler may replace parsing based on the status code. The reply
 * is parsed into the body's response class when the body is a BaseRequest, otherwise into
 * MobileStatusResponse, and errors come back as MobileStatusResponse values.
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
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Iterator;

public class CustomApiCallAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {

    private final static Logger logger = new Logger(ApiCallAsyncTask.class);
    /**
     * A separate object from ApiCallAsyncTask.LOCK, so blocking tasks of this class are serialized
     * only among themselves and subclasses, not with ApiCallAsyncTask.
     */
    protected final static Object LOCK = new Object();
    protected final BaseApiCallAsyncTaskCallback callback;
    protected final Object body;
    protected final boolean showDialog;
    protected final boolean blocking;
    protected final String url;
    protected final String method;
    /**
     * Optional; when null, every reply goes straight to JSON parsing.
     */
    protected HttpStatusHandler handler;

    public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, Object body, String url, String method) {
        this(callback, body, url, true, method);
    }

    public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, Object body, String url, boolean showDialog, String method) {
        this(callback, body, url, showDialog, false, method);
    }

    public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, Object body, String url, boolean showDialog, boolean blocking, String method) {
        this.callback = callback;
        this.body = body;
        this.showDialog = showDialog;
        this.blocking = blocking;
        this.url = url;
        // Upper-casing lets shouldDoOutput compare exactly, so "post" is treated as "POST"; null
        // means GET.
        this.method = method != null ? method.toUpperCase() : "GET";
    }

    /**
     * Call before execute() so the background thread sees the handler that doCall reads.
     */
    public void setHttpStatusHandler(HttpStatusHandler handler) {
        this.handler = handler;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if(showDialog)
            callback.safeShowProgressDialogForBaseRequest(body instanceof BaseRequest ? (BaseRequest) body : new BaseRequest() {
                @Override
                public String getMethodName() {
                    return null;
                }
            });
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
        // As in ApiCallAsyncTask, emulators skip the connectivity check, and an offline device
        // gets NETWORK_DISABLED_ERROR without any connection.
        if(!DeviceUtils.isEmulator() && !NetworkUtil.isConnected(callback.getActivity())) {
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            mobileStatusResponse.errorCode = ErrorCode.NETWORK_DISABLED_ERROR;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
            return mobileStatusResponse;
        }
        
        try {
            URL url = new URL(this.url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(70000);
            urlConnection.setConnectTimeout(70000);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            // HttpURLConnection turns a request with output enabled into a POST, so output is
            // enabled only for POST and PUT to keep other methods as given.
            urlConnection.setDoOutput(shouldDoOutput());
            urlConnection.addRequestProperty("Content-Type", "application/json");
            
            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            
            if(userSession.getSessionID() != null) {
                urlConnection.addRequestProperty("SessionId", userSession.getSessionID());
            }
            
            if(userSession.getWelrovexBlackBox() != null) {
                urlConnection.addRequestProperty("WelrovexBlackBox", userSession.getWelrovexBlackBox());
            }

            Gson gson = new Gson();
            urlConnection.addRequestProperty("clientInfo", gson.toJson(ClientInfo.create(callback.getContext())));

            // Reads back every header set so far. This must happen before the connection opens,
            // since request properties cannot be read after that.
            Iterator it = urlConnection.getRequestProperties().keySet().iterator();
            logger.debug("Request Headers");
            while(it.hasNext()) {
                String header = (String) it.next();
                String value = urlConnection.getRequestProperty(header);
                // session and device tokens are not written to the log
                if("SessionId".equalsIgnoreCase(header) || "WelrovexBlackBox".equalsIgnoreCase(header)) {
                    value = "***";
                }
                logger.debug(header+":"+value);
            }
            
            // For other methods body is not sent, even when non-null.
            if(this.shouldDoOutput()) {
                writeDataForRequestObject(urlConnection, body);
            }
            
            IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            String response = ingoAsyncTaskUtils.getServerResponse(urlConnection, body);

            // An empty body falls back to the HTTP status message
            if(urlConnection != null && (response == null || response.length() < 1)) {
                response = urlConnection.getResponseMessage();
            }

            // The reply has already been read, so the status code is available. For example, a
            // handler that returns a response for 401 ends the call here with that response, while
            // one returning null for 200 lets the reply be parsed normally.
            if(this.handler != null) {
                MobileStatusResponse mobileStatusResponse = this.handler.handleHttpStatus(urlConnection.getResponseCode());
                if(mobileStatusResponse != null) {
                    return mobileStatusResponse;
                }
            }

            JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            // A non-BaseRequest body, or a null one, selects plain MobileStatusResponse as the
            // target type, and the deserializer's result is returned as is.
            return jsonDeserializer.deserializeJsonIntoType(response, (Class<? extends MobileStatusResponse>) (body instanceof BaseRequest ? ((BaseRequest)body).getResponseClass() : MobileStatusResponse.class));
        } catch(SocketException e) {
            logger.error("Encountered Socket Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            mobileStatusResponse.errorCode = ErrorCode.NETWORK_DISABLED_ERROR;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
            return mobileStatusResponse;
        } catch (Exception e) {
            // Every other failure yields errorCode -1 with the network-issue message.
            logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            mobileStatusResponse.errorCode = -1;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
            return mobileStatusResponse;
        }
    }

    /**
     * Exact match on the upper-cased method, so GET, DELETE and PATCH send no body.
     */
    private boolean shouldDoOutput() {
        return "POST".equals(method) || "PUT".equals(method);
    }

    protected void onPostExecute(MobileStatusResponse response) {
        callback.onComplete(response);
    }
    
    protected void writeDataForRequestObject(HttpURLConnection urlConnection, Object requestObject) throws IOException {
        IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
        ingoAsyncTaskUtils.writeDataForRequestObject(urlConnection, requestObject);
    }

    /**
     * Called on the background thread with the HTTP status code. A non-null return becomes the
     * task's result and skips parsing; null continues to parsing.
     */
    public interface HttpStatusHandler {
        MobileStatusResponse handleHttpStatus(int httpCode);
    }

}
