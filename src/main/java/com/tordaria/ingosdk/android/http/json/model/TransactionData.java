/*
 * Full detail of one transaction: state and status codes, load, fee and entered amounts, card and
 * destination names, decline reason, classification and processing status, pickup location, and
 * times for each review step and the load, all kept as text.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of transaction data
 */
public final class TransactionData implements Serializable {

	/**
	 * Fixed so serialized copies stay loadable; changing it breaks reading earlier ones.
	 */
	private static final long serialVersionUID = -9053921640896392504L;

    public int state;
	public int statusCode;
	public String statusMessage;
	public int loadStatus;
    public int mobileTransactionTypeId;
	public long loadAmount;
	public long fee;
	public String lastFourDigitsOfCard;
	public String cardNickname;
	public String destinationDisplayName;
	public String createdOn;
	public String transactionId;
	public long amount;
	public long userEnteredAmount;
	public long ocrAmount;
    public int declineReasonCode;
    public String declineReasonMessage;
    public int classificationStatus;
    public int processingStatus;
    public int pickupLocationId;
    public String submittedForClassificationOn;
    public String submittedForApprovalOn;
    public String finishedClassificationOn;
    public String finishedApprovalOn;
    public String expectedLoadDate;
    public String actualLoadDate;
}
