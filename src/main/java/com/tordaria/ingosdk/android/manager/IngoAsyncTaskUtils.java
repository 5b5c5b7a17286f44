package com.tordaria.ingosdk.android.manager;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Writes request bodies to and reads responses from the server connection. IngoAsyncTaskUtilsImpl
 * talks to the server; MockIngoAsyncTaskUtilsImpl answers from the demo-mode mock.
 */
public interface IngoAsyncTaskUtils {

	void writeDataForRequestObject(HttpURLConnection connection, Object requestObject) throws IOException;

	String getServerResponse(HttpURLConnection connection, Object requestObject) throws IOException;
}
