package com.tordaria.ingosdk.android.manager;

/**
 * Turns the JSON text of a server response into an object of the given type. Supplied by the host
 * app.
 */
public interface JsonDeserializer {

	<T> T deserializeJsonIntoType(String json, Class<T> type);
}
