package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A document uploaded for identity checks: documentType 1 is a selfie, 2 the front and 3 the back
 * of an ID; documentContent holds the image as Base64 text.
 */
@SuppressWarnings("serial")
public class KycDocument implements Serializable {

	public int contentType;

	public int documentType;

	public String fileName;

	public String documentContent;
}
