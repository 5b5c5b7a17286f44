package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.request.AuthenticateCustomerRequest;
import com.tordaria.ingosdk.android.util.HttpHeaderLogger;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class IngoAsyncTaskUtilsImpl implements IngoAsyncTaskUtils {
	private static final Logger logger = new Logger(IngoAsyncTaskUtilsImpl.class);
	/**
	 * Writes the body of the request object to the HttpURLConnection
	 * @param connection The HttpURLConnection
	 * @param requestObject The request object. Can be either serializable object or a String
	 * @throws IOException
	 */
	public void writeDataForRequestObject(HttpURLConnection connection, Object requestObject) throws IOException {
		// A null request object writes nothing, so the connection is sent with no body.
		if(requestObject != null && requestObject instanceof String) {
			// A String body is written as it stands, without JSON serialization, using the
			// platform default charset from getBytes().
			connection.getOutputStream().write(((String)requestObject).getBytes());
		}
		else if(requestObject != null) {
			String json = InstanceManager.getInstance().retrieveInstance(JsonSerializer.class).serializeJsonObject(requestObject);
			if (Logger.isDebugEnabled()) {
				//Output the JSON to the debugger window
				logger.debug("JSON Request Body:\n");
				
				//Make sure this is not an authenticate customer request
				if(!(requestObject instanceof AuthenticateCustomerRequest)) {
					// Splits bodies over 4000 characters into 4000-character chunks. For example,
					// a 9500-character body logs as 4000, 4000 and 1500. The chunk size applies
					// only to this debug output.
					if (json.length() > 4000) {
						for (int i = 0; i < json.length(); i += 4000) {
							if (i + 4000 > json.length()) {
								logger.debug(json.substring(i));
							}
							else {
								logger.debug(json.substring(i, i + 4000));
							}
						}
					}
					else {
						logger.debug(json);
					}
				}
			}
			
			// The body is written after logging, and in every case whether or not debug logging is
			// on.
			connection.getOutputStream().write(json.getBytes());
		}
	}

	/**
	 * Retrieves the server response as an JSON String.
	 *
	 * @return A String representing the server response
	 * 
	 * @throws IOException
	 */
	public String getServerResponse(HttpURLConnection conn, Object requestObject) throws IOException {

		// Headers are logged before connect(), while the request headers can still be read from
		// the connection.
		if (Logger.isDebugEnabled()) {
			HttpHeaderLogger.logHeaders(conn);
			logger.debug("Connecting to URL: " + conn.getURL().toString());
		}

		InputStream stream = null;
		String result;
		
		try {
		//Request the response
		conn.connect();
		
		//Get the response code
		int response = conn.getResponseCode();
		
		// Only 200, 201 and 202 count as success. Any other code, including 204 or a 3xx, reads
		// the error stream instead.
		if(response >= 200 && response <= 202) {
			//Successful response code
			stream = conn.getInputStream();
		
			//Parse into string
			result = IOUtils.extractStringFromInputStream(stream);
		}
		else {
			// getErrorStream can return null when the server sends no error body. The result then
			// depends on how extractStringFromInputStream handles null.
			stream = conn.getErrorStream();
			
			//Parse into string
			result = IOUtils.extractStringFromInputStream(stream);
		}
		
		} finally {
		//Close the stream
		IOUtils.safeClose(stream);
		
		//Close the connection
		conn.disconnect();
		}
		
		// The stream and connection are already closed here, so this logging works only on the
		// extracted string.
		if (Logger.isDebugEnabled()) {
			//Output the JSON to the debugger window
			logger.debug("Http Response Body: ");
			if (result.length() > 4000) {
				for (int i = 0; i < result.length(); i += 4000) {
					if (i + 4000 > result.length()) {
						// The replace calls remove the two-character sequences backslash-r and
						// backslash-n, as they appear escaped inside JSON text. They do not remove
						// real line breaks.
						logger.debug(result.substring(i).replace("\\r", "").replace("\\n",""));
					}
					else {
						logger.debug(result.substring(i, i + 4000).replace("\\r", "").replace("\\n",""));
					}
				}
			}
			else {
				logger.debug(result.replace("\\r", "").replace("\\n",""));
			}
		}
		
		// For a non-2xx code this returns the error body and does not throw, so the caller must
		// check the content.
		return result;
	}
}
