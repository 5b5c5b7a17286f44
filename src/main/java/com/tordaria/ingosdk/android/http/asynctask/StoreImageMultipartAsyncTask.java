/*
 * Uploads one transaction image as a multipart/form-data POST to the web API's images endpoint for
 * the customer's transaction and returns the parsed MobileStatusResponse through the callback. Its
 * lifecycle matches the raw byte upload: an optional progress dialog in onPreExecute, doCall run
 * freely or under this class's own LOCK, and the result delivered in onPostExecute. doCall writes
 * three parts (the image file, the imageSide field and the imageType field) and then deserializes
 * the reply. Any exception, including one from a missing customer or missing image data, becomes
 * an errorCode -1 response.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.ImageUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class StoreImageMultipartAsyncTask extends AsyncTask<StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo, Void, MobileStatusResponse> {
    private static final Logger logger = new Logger(StoreImageMultipartAsyncTask.class);

    protected final StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo imageBytesInfo;
    protected final boolean showDialog;
    protected final boolean blocking;
    /**
     * Static and private to this class, so blocking multipart uploads run one at a time but never
     * wait on blocking raw-byte uploads.
     */
    protected static final Object LOCK = new Object();
    protected final BaseApiCallAsyncTaskCallback callback;

    /**
     * Creates a {@code StoreImageMultipartAsyncTask} setting the dialog to be shown.
     */
    public StoreImageMultipartAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo imageBytesInfo) {
        this(callback, imageBytesInfo, true, false);
    }

    /**
     * Creates a {@code StoreImageMultipartAsyncTask}.
     *
     * @param showMessage
     *            Whether or not to bring up a progress dialog
     */
    public StoreImageMultipartAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo imageBytesInfo,
                                        boolean showMessage) {
        this(callback, imageBytesInfo, showMessage, false);
    }

    /**
     *
     * @param blocking
     *            Whether or not the upload runs while holding the shared
     *            lock, so that only one blocking upload runs at a time.
     */
    public StoreImageMultipartAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo imageBytesInfo,
                                        boolean showMessage, boolean blocking) {
        this.callback = callback;
        this.imageBytesInfo = imageBytesInfo;

        this.showDialog = showMessage;
        this.blocking = blocking;
    }

    @Override
    protected void onPostExecute(MobileStatusResponse result) {
        callback.onComplete(result);
    }

    /**
     * Example: customerId 42 and transactionId T1 give the web API base followed by
     * /customers/42/transactions/T1/images. The customer is read from the current user session on
     * each call.
     */
    public String constructUrl() {
        return InstanceManager.getBuildConfigs().getWebApiURL() + "/" +
                "customers" + "/" +
                InstanceManager.getUserSession().getCustomer().customerId + "/" +
                "transactions" + "/" +
                imageBytesInfo.transactionId + "/" +
                "images";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            callback.safeShowProgressDialogForBaseRequest(imageBytesInfo);
        }
    }

    @Override
    protected MobileStatusResponse doInBackground(StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo... params) {
        if (!blocking) {
            return doCall();
        } else {
            synchronized (LOCK) {
                return doCall();
            }
        }
    }

    private MobileStatusResponse doCall() {
        // On a real device with no connection, no request is made and the network-disabled message
        // is returned with errorCode -1.
        if (!DeviceUtils.isEmulator() && !NetworkUtil.isConnected(callback.getActivity())) {
            MobileStatusResponse mr = new MobileStatusResponse();
            mr.errorCode = -1;
            mr.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();

            return mr;
        }

        try {
            IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);

            URL url = new URL(constructUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(70000 /* milliseconds */);
            connection.setConnectTimeout(70000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The boundary declared here must match the delimiter lines written below, which
            // prefix it with two dashes and, on the final line, also end it with two dashes.
            connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + "---Boundary-");

            UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            if (session.getSessionID() != null) {
                connection.addRequestProperty("SessionId", session.getSessionID());
            }
            if(session.getWelrovexBlackBox() != null) {
                connection.addRequestProperty("WelrovexBlackBox", session.getWelrovexBlackBox());
            }

            Bitmap bitmapBytes = null;

            // A file, when present, wins over bytes: it is scaled here and later JPEG-encoded
            // straight into the request body.
            if (imageBytesInfo.imageFile != null) {
                bitmapBytes = ImageUtils.getScaledBitmapFromFile(imageBytesInfo.imageFile
                        .getPath());
            }

            // Start image boundary
            String boundary = "--" + "---Boundary-" + "\r\n";
            // Each part is a delimiter line, its headers, a blank line, and then its content
            // followed by CRLF; getBytes encodes these strings with the platform default charset.
            connection.getOutputStream().write(boundary.getBytes());

            // Add form data
            String imageName = "image" + "." + (isTiff() ? "tiff" : "jpg");
            // The filename extension follows imageFormat: 1 gives image.tiff and any other value
            // gives image.jpg.
            String contentDispositionString = "Content-Disposition: form-data; name=\"image\"; filename=\"" + imageName + "\"" + "\r\n";
            connection.getOutputStream().write(contentDispositionString.getBytes());

            String contentTypeString = "Content-Type: " + getContentTypeForImageData() + "\r\n" + "\r\n";
            connection.getOutputStream().write(contentTypeString.getBytes());

            // write image data
            if (bitmapBytes != null) {
                // The bitmap is always compressed as JPEG at quality 100, whatever imageFormat
                // says.
                bitmapBytes.compress(Bitmap.CompressFormat.JPEG, 100, connection.getOutputStream());
            } else {
                // With no file, bytes are sent as they are; if bytes is null, the write throws and
                // the catch returns the network issue response.
                connection.getOutputStream().write(imageBytesInfo.bytes);
            }

            // close image
            String newLine = "\r\n";
            connection.getOutputStream().write(newLine.getBytes());

            // record imageSide
            String imageSideboundary = "--" + "---Boundary-" + "\r\n";
            connection.getOutputStream().write(imageSideboundary.getBytes());

            String imageSideContentDispositionString = "Content-Disposition: form-data; name=\"imageSide\"" + "\r\n" + "\r\n";
            connection.getOutputStream().write(imageSideContentDispositionString.getBytes());

            String imageSideInfo = String.valueOf(imageBytesInfo.imageSide) + "\r\n";
            connection.getOutputStream().write(imageSideInfo.getBytes());

            // record image type
            String imageTypeboundary = "--" + "---Boundary-" + "\r\n";
            connection.getOutputStream().write(imageTypeboundary.getBytes());

            String imageTypeContentDispositionString = "Content-Disposition: form-data; name=\"imageType\"" + "\r\n" + "\r\n";
            connection.getOutputStream().write(imageTypeContentDispositionString.getBytes());

            // The imageType field carries imageFormat; for example, 0 is the value this class
            // labels as JPEG.
            String imageTypeInfo = String.valueOf(imageBytesInfo.imageFormat) + "\r\n";
            connection.getOutputStream().write(imageTypeInfo.getBytes());

            // close form post
            String endBoundaryString = "--" + "---Boundary-" + "--" + "\r\n";
            // The closing delimiter ends with two extra dashes, which marks that no more parts
            // follow; flush pushes the buffered body out before the response is read.
            connection.getOutputStream().write(endBoundaryString.getBytes());
            connection.getOutputStream().flush();

            IngoAsyncTaskUtils asyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            // Same fallback as the raw upload: the body is deserialized first, then the HTTP
            // status message, and a null from both is thrown and reported with errorCode -1.
            String resp = asyncTaskUtils.getServerResponse(connection, null);
            JsonDeserializer deserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            MobileStatusResponse mr = deserializer.deserializeJsonIntoType(resp, MobileStatusResponse.class);

            if (mr == null) {
                mr = deserializer.deserializeJsonIntoType(connection.getResponseMessage(), MobileStatusResponse.class);

                if(mr == null)
                    throw new Exception("Bad response from server, couldn't parse response");
            }

            return mr;
        } catch (Exception e) {
            logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse mr = new MobileStatusResponse();
            mr.errorCode = -1;
            mr.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();

            return mr;
        }
    }

    /**
     * Format 1 is the only value treated as TIFF; getContentTypeForImageData applies the same
     * test.
     */
    public boolean isTiff() {
        return (imageBytesInfo.imageFormat == 1);
    }

    public String getContentTypeForImageData() {
        return (imageBytesInfo.imageFormat == 1) ? "image/tiff" : "image/jpeg";
    }
}
