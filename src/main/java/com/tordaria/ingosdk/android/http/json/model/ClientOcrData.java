package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * OCR data read on the device, carried by StoreOcrDataRequest.
 */
@SuppressWarnings("serial")
public class ClientOcrData implements Serializable {
}
