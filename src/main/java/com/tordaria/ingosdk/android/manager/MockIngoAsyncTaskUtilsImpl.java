/*
 * Stands in for IngoAsyncTaskUtils with no network traffic. The request is serialized only so it
 * can be logged, and nothing is written to the connection. The response comes from
 * MockSpykeMobileAPI instead of the server. Both methods write long bodies to the debug log in
 * pieces of at most DEBUG_LOG_SIZE characters.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.mock.MockSpykeMobileAPI;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

/**Mock implementation of {@link IngoAsyncTaskUtils} that answers requests through {@link MockSpykeMobileAPI}
 * 
 *
 */
public final class MockIngoAsyncTaskUtilsImpl implements IngoAsyncTaskUtils
{
	
	private static final Logger logger = new Logger(MockIngoAsyncTaskUtilsImpl.class);
	
	@Override
	public void writeDataForRequestObject(HttpURLConnection connection, Object requestObject) throws IOException
	{
		if(requestObject != null)
		{
			final int DEBUG_LOG_SIZE = 4000; //debug output is written in chunks of this length
			// Serialization runs even when debug logging is off, although its result is used only
			// for logging.
			String json = InstanceManager.getInstance().retrieveInstance(JsonSerializer.class).serializeJsonObject(requestObject);
			if(Logger.isDebugEnabled())
			{
				logger.debug("JSON Request Body:\n");
				if(json.length() > DEBUG_LOG_SIZE)
				{
					// Splits text longer than 4000 characters into pieces. A 9000-character body
					// gives pieces 0–4000 and 4000–8000. At index 8000, 8000 + 4000 exceeds the
					// length, so the rest (8000–9000) is taken with substring(index).
					for(int index = 0; index < json.length(); index += DEBUG_LOG_SIZE)
					{
						if((index + DEBUG_LOG_SIZE) > json.length())
						{
							logger.debug(json.substring(index));
						}
						else
						{
							logger.debug(json.substring(index,index+DEBUG_LOG_SIZE));
						}
					}
				}
				else
				{
					logger.debug(json);
				}
			}
			
		}
	}
	
	@Override
	public String getServerResponse(HttpURLConnection connection, Object requestObject) throws IOException
	{
		final int DEBUG_LOG_SIZE = 4000; //debug output is written in chunks of this length
		// The connection and request are handed to the mock, which produces the body. That body is
		// returned unchanged whether or not it is logged.
		String responseStr = MockSpykeMobileAPI.getInstance().execute(connection, requestObject);
		if(Logger.isDebugEnabled())
		{
			logger.debug("Http Response Body: ");
			if(responseStr.length() > DEBUG_LOG_SIZE)
			{
				for(int index = 0; index < responseStr.length(); index += DEBUG_LOG_SIZE)
				{
					if((index + DEBUG_LOG_SIZE) > responseStr.length())
					{
						logger.debug(responseStr.substring(index));
					}
					else
					{
						logger.debug(responseStr.substring(index,index+DEBUG_LOG_SIZE));
					}
				}
			}
			else
			{
				logger.debug(responseStr);
			}
		}
		
		return responseStr;
	}
	
}
