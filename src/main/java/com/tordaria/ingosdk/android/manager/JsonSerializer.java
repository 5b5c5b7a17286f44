package com.tordaria.ingosdk.android.manager;

/**
 * Turns a request object into the JSON text sent to the server. Supplied by the host app.
 */
public interface JsonSerializer {

	String serializeJsonObject(Object object);
}
