package com.tordaria.ingosdk.android.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class AddAmountUtil {
	
	public final static int DOLLAR_NUMBER_LIMIT = 6;
	public final static int DELETE_BUTTON = 1;
	public final static int NUMBER_BUTTON = 2;
	
	/**
	 * Called when a key on the key pad is touched or the delete button is pressed
	 * 
	 * convertAmountToDisplayString computes the new amount string, while
	 * addAmountToDisplay shows that value in the actual text views.
	 * 
	 * @param amountString the potential additional value to add to the string (may
	 *                     be "DELETE" for delete button)
	 * @param numberEnteredFlag identifies if the button is the delete button or a
	 *                          numerical button
	 * @param centsTVString the cents currently displayed
	 * @param wholeNumberTVString the whole number part currently displayed,
	 *                            including its leading "$"
	 * @return a new String value of the amount to be displayed
	 */
	public static String convertAmountToDisplayString(String amountString, int numberEnteredFlag, String centsTVString, String wholeNumberTVString) {
		
		//BEGIN INIT 
		String newAmount = (wholeNumberTVString + centsTVString).substring(1);
		//END INIT
		
		if (numberEnteredFlag == DELETE_BUTTON) {

			// Removes the last digit, so "$12" + "34" (amount "1234") becomes "123", shown as
			// $1.23. The result is padded back to at least three characters.
			newAmount = deleteNumberFromDisplay(newAmount);//delete a single value

		} else {

			if (amountString != null && !amountString.equals("DELETE")) {
				
				newAmount += amountString;
				// A leading zero left by padding is dropped once a digit is appended, so "000" +
				// "5" gives "005" (shown as $0.05). A second leading zero stays.
				if(String.valueOf(newAmount.charAt(0)).equals("0")){
					newAmount = newAmount.substring(1);
				}
			}
		}//eof if else , check if delete or numeric 

		return newAmount;
	}//eof method convertAmountToDisplayString

	public static String deleteNumberFromDisplay(String amount) {

		// Expects a non-empty string. An empty amount throws StringIndexOutOfBoundsException.
		amount = amount.substring(0, amount.length() - 1);

		// zero pad so that at least one whole number digit and two cents digits remain
		if (amount.length() == 2) {
			
			amount = "0" + amount;
			
		} else if (amount.length() == 1) {
			
			amount = "00" + amount;
			
		} else if (amount.length() == 0) { // if the length is 0, assume cents is zero
			amount = "000";
		}

		return amount;
	}// eof method deleteNumberFromDisplay

	public static void addAmountToDisplay(String amount, TextView centsTV, TextView wholeNumberTV) {

		// The last two characters are the cents. The amount must hold at least three characters or
		// the whole-number part would be empty or the split would throw.
		String centsVal = amount.substring(amount.length() - 2);
		SpannableString spanCentsVal = new SpannableString(centsVal);
		spanCentsVal.setSpan(new UnderlineSpan(), 0, spanCentsVal.length(), 0); 
		centsTV.setText(spanCentsVal);
		
		// Whole part gets its "$" back, matching what convertAmountToDisplayString strips with
		// substring(1).
		wholeNumberTV.setText("$" + (amount.substring(0, amount.length() - 2)));
	}
	
	public static void underlineCentTextView(TextView centTV){
		
		SpannableString spanCentsVal = new SpannableString("00");
		spanCentsVal.setSpan(new UnderlineSpan(), 0, spanCentsVal.length(), 0); 
		centTV.setText(spanCentsVal);
	}

}//eof class AddAmountUtil
