/*
 * Defines how a caller receives either the captured document bytes or the exception that stopped
 * detection.
 */
package com.tordaria.ingosdk.android.ui;

public interface DocumentDetectionCallback {
	public void documentCapture(byte[] resultBytes);
	public void detectionError(Exception exception);
}
