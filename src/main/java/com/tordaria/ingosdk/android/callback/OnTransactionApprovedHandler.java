package com.tordaria.ingosdk.android.callback;

/**
 * Told when a transaction started from the SDK is approved. The host may supply one to
 * IngoSdkManager.begin; otherwise the SDK shows its own alert.
 */
public interface OnTransactionApprovedHandler {

	/**
	 * @param transactionType 100 when the funds are available in minutes, otherwise the funds come in days
	 * @param isInstant true when the funds are available at once
	 */
	void onApproved(long transactionId, String transactionIdString, int transactionType, String message, boolean isInstant);
}
