/*
 * Uploads one transaction image to the mobile services REST endpoint as a raw octet-stream POST
 * body and returns the parsed MobileStatusResponse to the callback. The constructors fix the
 * dialog and blocking flags, and onPreExecute may show a progress dialog. doInBackground runs
 * doCall either freely or under the class-wide LOCK, and onPostExecute hands the result to the
 * callback. doCall builds the URL with constructUrl, adds session and client headers, and streams
 * the image from a byte array, a stored front or back JPEG, or a rescaled file. It then reads and
 * deserializes the server reply, and any exception inside it becomes a response with errorCode -1.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zentavo.ingo.android.R;
import com.google.gson.Gson;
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
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.ImageUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StoreImageBytesApiCallAsyncTask extends AsyncTask<StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo, Void, MobileStatusResponse> {
    private static final Logger logger = new Logger(StoreImageBytesApiCallAsyncTask.class);
    /**
     * Every phase of the task reads this: it receives the dialog request and the result, and it
     * supplies the Context and Activity that the upload needs.
     */
    public BaseApiCallAsyncTaskCallback callback;

    protected final StoreImageBytesInfo imageBytesInfo;
    protected final boolean showDialog;
    protected final boolean blocking;
    /**
     * Static, so it is shared only by instances of this class; StoreImageMultipartAsyncTask has
     * its own separate LOCK, and the two never wait on each other.
     */
    protected static final Object LOCK = new Object();

    /**
     * Creates a {@code StoreImageBytesApiCallAsyncTask} setting the dialog to be shown.
     */
    public StoreImageBytesApiCallAsyncTask(final BaseApiCallAsyncTaskCallback callback, final StoreImageBytesInfo imageBytesInfo) {
        this(callback, imageBytesInfo, true, false);
    }

    /**
     * Creates a {@code StoreImageBytesApiCallAsyncTask}.
     *
     * @param showMessage
     *            Whether or not to bring up a progress dialog
     */
    public StoreImageBytesApiCallAsyncTask(final BaseApiCallAsyncTaskCallback callback, final StoreImageBytesInfo imageBytesInfo,
                                           final boolean showMessage) {
        this(callback, imageBytesInfo, showMessage, false);
    }

    /**
     *
     * @param blocking
     *            Whether or not the upload runs while holding the shared
     *            lock, so that only one blocking upload runs at a time.
     */
    public StoreImageBytesApiCallAsyncTask(final BaseApiCallAsyncTaskCallback callback, final StoreImageBytesInfo imageBytesInfo,
                                           final boolean showMessage, final boolean blocking) {
        this.callback = callback;
        this.imageBytesInfo = imageBytesInfo;

        this.showDialog = showMessage;
        this.blocking = blocking;
    }

    /**
     * AsyncTask skips this method when the task was cancelled, so the null that doCall returns on
     * cancellation never reaches callback.onComplete.
     */
    @Override
    protected void onPostExecute(MobileStatusResponse result) {
        callback.onComplete(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        logger.debug("StoreImageBytesApiCallAsyncTask cancelled!!!");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            callback.safeShowProgressDialogForBaseRequest(imageBytesInfo);
        }
    }

    @Override
    protected MobileStatusResponse doInBackground(StoreImageBytesInfo... params) {
        if (!blocking) {
            return doCall();
        } else {
            // LOCK is held for the whole upload and response read, so blocking tasks run one after
            // another while non-blocking tasks never wait.
            synchronized (LOCK) {
                return doCall();
            }
        }
    }

    /**
     * Carries everything one upload needs; in the raw upload, non-empty bytes take priority over
     * imageFile and over the stored front and back images.
     */
    public static class StoreImageBytesInfo extends BaseRequest {
        public String transactionId;
        public String transactionAttemptId;
        public int imageSide;
        public int imageFormat;
        public byte[] bytes;
        public File imageFile;
        public boolean isColor;
        public boolean isVoid;

        public String getProgressMessage(Context context) {
            return context.getString(R.string.json_request_store_image);
        }

        /**
         * Throws on every call; both upload tasks here build their URL in constructUrl and never
         * call it.
         */
        @Override
        public String getMethodName() {
            throw new RuntimeException("StoreImageBytesInfo should not have getMethodName invoked");
        }
    }

    /**
     * Example: transactionId T1, an empty transactionAttemptId, imageSide 1 and imageFormat 0 give
     * base + Transaction/T1/Image?&imageSide=1&imageFormat=0. With isVoid set, the result is base
     * + Transaction/T1/FrankedImage, and side, format and attempt id are not sent.
     */
    public String constructUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(InstanceManager.getBuildConfigs().getMobileServicesRestUrl());
        sb.append("Transaction/");
        sb.append(imageBytesInfo.transactionId);
        if (imageBytesInfo.isVoid)
            sb.append("/FrankedImage");
        else {
            sb.append("/Image?");
            if (!TextUtils.isEmpty(imageBytesInfo.transactionAttemptId)) {
                sb.append("&transactionAttemptId=");
                sb.append(imageBytesInfo.transactionAttemptId);
            }
            sb.append("&imageSide=");
            sb.append(imageBytesInfo.imageSide);
            sb.append("&imageFormat=");
            sb.append(imageBytesInfo.imageFormat);
        }

        String url = sb.toString();
        logger.debug("Constructed Image URL: " + url);

        return url;
    }

    private MobileStatusResponse doCall() {
        // The connectivity check is skipped on emulators, so there the request is attempted and
        // any connection error ends in the catch below.
        if (!DeviceUtils.isEmulator() && !NetworkUtil.isConnected(callback.getActivity())) {
            MobileStatusResponse mr = new MobileStatusResponse();
            mr.errorCode = -1;
            mr.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();

            return mr;
        }

        Bitmap bitmapBytes = null;
        try {
            IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);

            URL url = new URL(constructUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(70000 /* milliseconds */);
            connection.setConnectTimeout(70000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/octet-stream");

            // The session headers are added only when the session holds a value; the client info
            // is always sent as a JSON header.
            UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            if (session.getSessionID() != null) {
                connection.addRequestProperty("SessionId", session.getSessionID());
            }
            if(session.getWelrovexBlackBox() != null) {
                connection.addRequestProperty("WelrovexBlackBox", session.getWelrovexBlackBox());
            }

            Gson gson = new Gson();
            String jsonClientInfo = gson.toJson(ClientInfo.create(callback.getContext()));
            connection.addRequestProperty("X-Ingo-Clientinfo", jsonClientInfo);

            // A non-empty byte array is written in a single call with no cancellation check; only
            // the streamed paths below can be cancelled mid-upload.
            if (imageBytesInfo.bytes != null && imageBytesInfo.bytes.length > 0) {
                connection.getOutputStream().write(imageBytesInfo.bytes);
            } else {
                InputStream is = null;

                // imageFormat 0 is JPG; imageSide 0 is front, 1 is back
                if (imageBytesInfo.imageFormat == 0 && imageBytesInfo.imageFile == null) {
                    // With no file, the image comes from the stored front (side 0) or back (side
                    // 1) JPEG; any other side leaves the stream null.
                    if (imageBytesInfo.imageSide == 0) {
                        is = FilesUtil.getFrontJpgInputStream(callback.getContext());
                    } else if (imageBytesInfo.imageSide == 1) {
                        is = FilesUtil.getBackJpgInputStream(callback.getContext());
                    }
                } else if (imageBytesInfo.imageFormat == 0 && imageBytesInfo.imageFile != null) {
                    // The file is scaled and re-encoded as JPEG at quality 100, and the same bytes
                    // both replace the file's contents and feed the upload.
                    bitmapBytes = ImageUtils.getScaledBitmapFromFile(imageBytesInfo.imageFile
                            .getPath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmapBytes.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    is = new ByteArrayInputStream(baos.toByteArray());

                    // force flush our byte array stream to file once more
                    imageBytesInfo.imageFile.delete();
                    // The old file is deleted and recreated, then filled with the re-encoded bytes
                    // in 4096-byte chunks.
                    imageBytesInfo.imageFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(imageBytesInfo.imageFile);
                    try {
                        byte[] buff = new byte[4096];
                        int count = is.read(buff);
                        while (count > 0) {
                            fileOutputStream.write(buff, 0, count);
                            count = is.read(buff);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    // The ByteArrayInputStream was read to its end while rewriting the file; reset
                    // rewinds it to the start, and without this the upload loop would send
                    // nothing.
                    is.reset();
                }

                // A null stream here comes from a case such as an imageFormat other than 0 with no
                // bytes, or a side other than 0 or 1. The thrown exception is caught below and
                // reported with the network issue message and errorCode -1.
                if (is == null) {
                    throw new Exception("Invalid Image Type");
                }

                try {
                    byte[] buffer = new byte[4096];
                    int count = is.read(buffer);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

                    while (count > 0) {
                        // Cancellation is checked before each 4096-byte chunk. On cancel, the
                        // stream and connection are torn down, each step logging its own failure
                        // so that the next step still runs, and null is returned.
                        if(isCancelled()) {
                            try {
                                dos.flush();
                            } catch (Exception e) {
                                logger.error("Exception Flushing Data", e);
                            }
                            try {
                                dos.close();
                            } catch (Exception e) {
                                logger.error("Exception closing data", e);
                            }
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                logger.error("Exception closing connection", e);
                            }
                            return null;
                        }
                        dos.write(buffer, 0, count);
                        count = is.read(buffer);
                    }
                    dos.flush();
                    dos.close();
                } finally {
                    // The image stream is closed whether the upload completes, is cancelled or
                    // throws.
                    try {
                        is.close();
                    } catch (Exception e) {
                        logger.error("Exception closing image stream", e);
                    }
                }
            }

            // Frees the scaled bitmap's pixel memory once its bytes have been sent.
            if(bitmapBytes != null && !bitmapBytes.isRecycled())
                bitmapBytes.recycle();

            IngoAsyncTaskUtils asyncTaskUtils =
                    InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            // If the response body does not deserialize, the HTTP status message is tried as JSON;
            // when both give null, the thrown exception becomes the errorCode -1 network issue
            // response.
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
}
