/*
 * Builds one multi-line string from a URLConnection's response headers and logs it at debug level,
 * or logs a warning when getHeaderFields returns null.
 */
package com.tordaria.ingosdk.android.util;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Utility class for logging URL Connection response headers.
 * */
public final class HttpHeaderLogger{
	
	private final static Logger logger = new Logger(HttpHeaderLogger.class);
	
	private HttpHeaderLogger(){/*Utility Class Has No Constructor. */ }
	
	public static void logHeaders(URLConnection conn){
		
		StringBuilder headers = new StringBuilder("Headers: \n");
		
		Map<String, List<String>> headersMap = conn.getHeaderFields();
		
		if(headersMap != null){
			
			for(Map.Entry<String,List<String>> entry: headersMap.entrySet()){
				headers.append(entry.getKey());
				headers.append(" : ");
				// The values of a header that has several are appended with no separator between
				// them.
				for(String value: entry.getValue()){
					headers.append(value);
				}
				headers.append("\n");
			}
			
			logger.debug(headers.toString());
		} else {
			logger.warn("No Headers in Server Response!");
		}
	}
}
