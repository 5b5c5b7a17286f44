/*
 * Keeps the state of one in-progress transaction in a process-wide singleton that screens reach
 * through getInstance and fill in through setters as the flow advances. The two amount methods
 * combine the stored amount with the last server TransactionResponse and with the amounts, fees,
 * rewards and promotions of each funding destination. The held image bitmap is owned here:
 * replacing it or calling reset recycles the previous one. After reset, the next getInstance
 * builds a fresh manager with defaults: amount -1 and empty attempt and destination lists.
 */
package com.tordaria.ingosdk.android.manager;

import android.graphics.Bitmap;

import com.tordaria.ingosdk.android.constants.TransactionType;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.model.GeoLocation;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TransactionManager {

	/**
	 * Null until getInstance first runs and again after reset; setInstance can also replace it
	 * directly.
	 */
	private static TransactionManager instance;
	
	/**
	 * Owned by the manager: setImageBitmap and reset recycle it, so a caller must not keep drawing
	 * a bitmap after it has been replaced here.
	 */
	private Bitmap image;
	private int transactionType;
	private String transactionId;
	/**
	 * Attempt ids in order of creation; getCurrentTransactionAttemptId treats the last element as
	 * the current attempt.
	 */
	private List<String> attemptIds = new LinkedList<String>();
	/**
	 * Stays -1 until setAmount runs, and both calculations use whatever value is here, including
	 * -1.
	 */
	private long amount = -1;
	private Account account;
	private String[] rewardIds;
	private GeoLocation geoLocation;
	private List<TransactionFundingDestination> fundingDestinations = new ArrayList<TransactionFundingDestination>();
	
	/**
	 * This variable holds the last transaction response received from the server, it will be updated each time we get a new response from the server
	 */
	private TransactionResponse lastTransactionResponse;
	
	/**
	 * Recycles the bitmap (skipping one already recycled) before dropping the instance, so code
	 * still holding the old manager sees a recycled image.
	 */
	public static void reset() {
		if(instance != null && instance.image != null && !instance.image.isRecycled()) {
			instance.image.recycle();
		}
		instance = null;
	}
	
	private TransactionManager() {		
	}
		
	/**
	 * Lazy creation with no locking; after reset this returns a new manager with default fields.
	 */
	public static TransactionManager getInstance() {
		if (instance == null) {
			instance = new TransactionManager();
		}
		return instance;
	}
	
	public void setLastTransactionResponse(TransactionResponse response) {
		lastTransactionResponse = response;
	}
	
	public static void setInstance(TransactionManager manager) {
		instance = manager;
	}
	
	/**
	 * The old bitmap, if present and not yet recycled, is recycled and a garbage collection is
	 * requested before the new one, which may be null, is stored.
	 */
	public void setImageBitmap(Bitmap image) {
		if(this.image != null && !this.image.isRecycled()) {
			this.image.recycle();
			this.image = null;
			System.gc();
		}
		
		this.image = image;
	}
	
	public Bitmap getImageBitmap() {
		return image;
	}
	
	public int getTransactionType() {
		return transactionType;
	}
	
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	/**
	 * Returns the last attempt id, or null when the list is null or empty.
	 */
	public String getCurrentTransactionAttemptId() {
		if(getAttemptIds() != null && getAttemptIds().size() > 0) {
			return getAttemptIds().get(getAttemptIds().size() - 1);
		} else {
			return null;
		}
	}

	public List<String> getAttemptIds() {
		return attemptIds;
	}

	/**
	 * Replaces the list reference itself, and null is accepted; getCurrentTransactionAttemptId
	 * treats null as having no attempts.
	 */
	public void setAttemptIds(List<String> attemptIds) {
		this.attemptIds = attemptIds;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}
	
	public String[] getRewardIds() {
		return rewardIds;
	}

	public void setRewardIds(String[] rewardIds) {
		this.rewardIds = rewardIds;
	}

	public List<TransactionFundingDestination> getFundingDestinations() {
		return fundingDestinations;
	}

	/**
	 * Null is accepted, and both calculations then behave as if there were no destinations.
	 */
	public void setFundingDestinations(List<TransactionFundingDestination> fundingDestinations) {
		this.fundingDestinations = fundingDestinations;
	}

	/**
	 * This method will make the following calculation: Transaction Amount - Source Fees - Destinations Amounts - Destinations Fees = Remaining Amount 
	 * @return the remaining amount in cents for the current transaction, result is in cents 
	 */
	public long getRemainingAmountMinusFundingDestinationAmountAndFees(AbstractIngoActivity activity) {
		long sourceFees = 0;
		long destinationAmount = 0;
		long destinationFees = 0;
		
		// source fees are not charged for transaction type 200
		if(lastTransactionResponse != null && lastTransactionResponse.fundingSource != null && getTransactionType() != TransactionType.IN_DAYS) {
			// Stays 0 when no response or funding source is stored, or when the type is IN_DAYS.
			sourceFees = lastTransactionResponse.fundingSource.feeAmount;
		}
		
		long transactionAmount = getAmount();
		
		if(this.fundingDestinations != null) {
			for(int i = 0; i < this.fundingDestinations.size(); i++) {
				TransactionFundingDestination dest = this.fundingDestinations.get(i);
				// Negative destination amounts are added here too, unlike in getLoadAmount.
				destinationAmount += dest.destinationAmount;
				
				// A fee counts only when the account resolves through the activity, the fee is
				// positive and it is not waived; getAccount is called again for each check.
				if(dest.getAccount(activity) != null && dest.getAccount(activity).fundingFee > 0 && !dest.getAccount(activity).isFundingFeeWaived) {
					destinationFees += (dest.getAccount(activity).fundingFee);
				}
			}
		}
		
		// Example: amount 10000, source fee 200, destinations of 5000 and 3000, one unwaived fee
		// of 150 gives 10000 - 200 - 8000 - 150 = 1650; the result can go negative.
		long remaining = transactionAmount - sourceFees - destinationAmount - destinationFees;
		return remaining;
	}
	
	/**
	 * This method returns the source fees
	 * @return the source fees amount in cents
	 */
	public long getSourceFeeAmount() {
		// Precondition: a response with a non-null fundingSource must already be stored, or this
		// throws NullPointerException.
		return lastTransactionResponse.fundingSource.feeAmount;
	}
	
	/**
	 * Calculates the amount of money that is going to be loaded to the checking accounts.
	 * @return in cents
	 */
	public long getLoadAmount(AbstractIngoActivity activity) {
		long destinationFees= 0;
		long destinationAmount = 0;
		long promoInfoAmount = 0;
		long rewardAmount = 0;

		if(fundingDestinations != null) {
			for(int i = 0; i < this.fundingDestinations.size(); i++) {
				TransactionFundingDestination dest = this.fundingDestinations.get(i);
				
				// Null entries are skipped, and only positive destination, reward and promotion
				// amounts are added.
				if(dest != null) {
					if(dest.destinationAmount > 0) {
						destinationAmount += dest.destinationAmount;
					}
					
					if(dest.getAccount(activity) != null && dest.getAccount(activity).fundingFee > 0 && !dest.getAccount(activity).isFundingFeeWaived) {
						destinationFees += (dest.getAccount(activity).fundingFee);
					}
					
					if(dest.rewardInfo != null && dest.rewardInfo.rewardAmount > 0) {
						rewardAmount += dest.rewardInfo.rewardAmount;
					}
					
					if(dest.promoInfo != null && dest.promoInfo.promotionAmount > 0) {
						promoInfoAmount += dest.promoInfo.promotionAmount;
					}
				}
			}
		}
		
		// Fees are not subtracted: destinations of 5000 and 3000 with a reward of 100 and a
		// promotion of 50 give 8150, whatever fees apply.
		return destinationAmount + rewardAmount + promoInfoAmount;
	}
}
