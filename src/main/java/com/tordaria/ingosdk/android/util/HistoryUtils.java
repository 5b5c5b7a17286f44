/*
 * Fills the views of transaction history rows and details from TransactionSummary and
 * TransactionData values. Numeric state, processingStatus and loadStatus codes pick the load-date
 * text. Through getDrawableResourceForStateAndStatus, they also pick whether the icon, the
 * progress spinner or the calendar day view is shown. Load dates go through DateUtils: they are
 * parsed as GMT timestamps, then shown as "MMM d, yyyy".
 */
package com.tordaria.ingosdk.android.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.ui.view.CalendarTextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public final class HistoryUtils {
	
	/**
	 * Sets the Transaction History List Item Title and SubTitle
	 * */
	public static void setTransactionHistoryListTitle(TextView titleTV, TransactionSummary summary){
		titleTV.setText(TransactionStatus.getListDisplayStatusByValue((int)summary.transactionStatus));
	}
	public static void setTransactionHistoryListSubTitle(TextView titleTV, TransactionSummary summary){
		// A null list leaves the view unchanged, one destination shows its name, three show "Split
		// 3 Ways", and an empty list clears the text.
		if(summary.fundingDestinations != null){
			if(summary.fundingDestinations.size() == 1){
				titleTV.setText(summary.fundingDestinations.get(0).displayName);
			} else if(summary.fundingDestinations.size() > 1){
				titleTV.setText("Split " + summary.fundingDestinations.size() + " Ways");
			} else {
				titleTV.setText("");
			}
		}		
	}
	
	public static void setTransactionAmount(TextView amountTV, TransactionSummary summary){
		// The amount is held in pennies; StringUtils turns it into a dollar string, and the "$" is
		// prefixed here.
		amountTV.setText("$" + StringUtils.getDollarAmountStringFromPennyAmount(summary.userEnteredAmount));
	}
	
	public static void setTransactionType(TextView transactionTypeTV, TransactionData transaction){
		// Type ids 100, 200, 300 and 400 each pick a fixed string resource; any other id shows the
		// unknown-type text.
		if (transaction.mobileTransactionTypeId == 100) {
			transactionTypeTV.setText(R.string.history_transaction_details_funds_in_minutes);	
		} else if (transaction.mobileTransactionTypeId == 200) {
			transactionTypeTV.setText(R.string.history_transaction_details_funds_in_days);			
		} else if (transaction.mobileTransactionTypeId == 300){
			transactionTypeTV.setText(R.string.history_transaction_details_cash_at_location);			
		}else if (transaction.mobileTransactionTypeId == 400){
			transactionTypeTV.setText(R.string.history_transaction_details_checkless_promo);			
		} else {
			transactionTypeTV.setText(R.string.history_transaction_details_unknown);
		}
	}
	
	public static void populateLoadDateTextView(Context context, TextView loadDateTV, TransactionData transactionData, boolean appendAmountAvailableText){
		
		// State 3: processingStatus 1000 or 1005 shows the expected date, optionally followed by
		// the upon-approval note; processingStatus 1009 or 1007, or loadStatus 1010, shows the
		// not-loaded text; anything else shows the expected date. States other than 3 and 4 leave
		// the view unchanged.
		if(transactionData.state == 3){
			
			if((transactionData.processingStatus == 1000) ||
			   (transactionData.processingStatus == 1005)){

				populateDateTextViewWithDateString(loadDateTV, transactionData.expectedLoadDate);
				
				if(appendAmountAvailableText){
					
					// The space separates the note from the date; if the date could not be shown,
					// the note is appended to whatever text the view already held.
					loadDateTV.append(" ");
					loadDateTV.append(context.getString(R.string.history_transaction_details_load_date_upon_approval));
				}

			} else if(transactionData.processingStatus == 1009 ||
					  transactionData.loadStatus == 1010 ||
					  transactionData.processingStatus == 1007){

				loadDateTV.setText(context.getString(R.string.history_transaction_details_card_not_loaded));
				
			} else {
				
				populateDateTextViewWithDateString(loadDateTV, transactionData.expectedLoadDate);
				
			}
			
		} else if(transactionData.state == 4){
			
			// State 4 mostly checks loadStatus: 1009 or 1010, or processingStatus 1007, means not
			// loaded; 1011 shows the actual load date; anything else shows the expected date.
			if((transactionData.loadStatus == 1009) ||
			   (transactionData.loadStatus == 1010) ||
			   (transactionData.processingStatus == 1007)){
				
				loadDateTV.setText(context.getString(R.string.history_transaction_details_card_not_loaded));
				
			} else if(transactionData.loadStatus == 1011){
				
				populateDateTextViewWithDateString(loadDateTV, transactionData.actualLoadDate);
				
			} else {
				
				populateDateTextViewWithDateString(loadDateTV, transactionData.expectedLoadDate);
				
			}
		}
	}
	
	public static void populateDateTextViewWithDateString(TextView loadDateTV, String dateString){
		// A null, empty or unparseable date string leaves the view's text as it was.
		if (dateString != null && dateString.length() > 0) {
			Date date = DateUtils.dateFromISO8601DateString(dateString);
			if (date != null) {
				loadDateTV.setText(DateUtils.getMonthTimeDisplayFromDate(date));
			}
		}
	}
	
	public static String getDateHeaderString(Calendar cal){		
		// Short month names come from the default locale and are upper-cased, so month index 2 and
		// day 5 give "MAR 5" in an English locale.
		String[] months = new DateFormatSymbols().getShortMonths();
		return months[cal.get(Calendar.MONTH)].toUpperCase() + " " + cal.get(Calendar.DATE);
	}
	
	/**
	 * @param transactionTypeId  100 for minutes, 200 for days
	 */
	public static void setImageViewDrawableBasedAndAmountColorOnStateAndStatus(ImageView imageView, ProgressBar progressBar, CalendarTextView calendarTV, int state, int processingStatus, int loadStatus, int transactionTypeId, Date transactionDate){
		
		int drawableResource = getDrawableResourceForStateAndStatus(state, processingStatus, loadStatus, transactionTypeId);
		
		if(drawableResource != -1){
			
			// The calendar case, reached only for transaction type 200, hides the icon and shows
			// the transaction's day of the month in the calendar view.
			if(drawableResource == R.drawable.calendar_icon){
				
				imageView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				calendarTV.setVisibility(View.VISIBLE);
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(transactionDate);
				calendarTV.setText(String.valueOf(cal.get(Calendar.DATE)));
				
			} else if(drawableResource != R.drawable.abs__progress_medium_holo){
				
				imageView.setImageResource(drawableResource);
				imageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				calendarTV.setVisibility(View.INVISIBLE);
				calendarTV.setText("");	
				
			} else {
				
				imageView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				calendarTV.setVisibility(View.INVISIBLE);
				calendarTV.setText("");	
			}
			
		} else {
			
			// -1 means no icon applies, so the image is cleared and the other two views are
			// hidden.
			imageView.setImageDrawable(null);
			progressBar.setVisibility(View.INVISIBLE);
			calendarTV.setVisibility(View.INVISIBLE);
		}		
	}
	
	/**
	 * Returns the icon to show, or -1. The pending codes 1000, 1005 and 1101 are processingStatus
	 * in state 3 and loadStatus in state 4. They return the calendar for type 200 and the spinner
	 * drawable otherwise, which the caller uses as a cue to show the ProgressBar. State 3 with
	 * 1014 or 1016 gives the red error icon, and state 4 with 1011 gives the green checkmark.
	 */
	private static int getDrawableResourceForStateAndStatus(int state, int processingStatus, int loadStatus, int transactionTypeId){
		
		if(state == 3){
			if((processingStatus == 1000) ||
			   (processingStatus == 1005) ||
			   (processingStatus == 1101)){
				
				return (transactionTypeId == 200) ? R.drawable.calendar_icon : R.drawable.abs__progress_medium_holo;
								
			} else if ((processingStatus == 1014) || 
					   (processingStatus == 1016))  {
				
				return R.drawable.red_error_icon_sm;
				
			}
			
		} else if(state == 4){
			
			if ((loadStatus == 1000) ||
				(loadStatus == 1005) ||
				(loadStatus == 1101)) {
					
				return (transactionTypeId == 200) ? R.drawable.calendar_icon : R.drawable.abs__progress_medium_holo;

			} else if (loadStatus == 1011) {

				return R.drawable.green_checkmark_sm;
			}
		}
		
		return -1;
	}
}
