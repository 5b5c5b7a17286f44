/*
 * Converts between Date objects and the string forms used by server data and screens. ISO-style
 * timestamps are parsed and produced by one shared GMT formatter, so a string from
 * createISO8601DateStringFromDate parses back to the same second. Date-of-birth strings move
 * between yyyy-MM-dd and MM-dd-yyyy by parsing with one shared formatter and formatting with the
 * other. A parse failure yields null instead of an exception.
 */
package com.tordaria.ingosdk.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	private static final Logger logger = new Logger(DateUtils.class);
	/**
	 * Has no zone or fraction field, so dateFromISO8601DateString trims those parts before
	 * parsing; the static block sets its zone to GMT.
	 */
	private static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private static final DateFormat yearFirstFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static final DateFormat yearLastFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
	private static final DateFormat numericalMonthDayFormatter = new SimpleDateFormat("MM/dd", Locale.US);
	
	static{
		dateFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));
		numericalMonthDayFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));
	}
	
	private DateUtils() {/*Utility Class Has No Constructor */}
	
	public static Date dateFromISO8601DateString(String dateString) {
		
		if (dateString == null) {
			logger.error("Null Date String INput");
			return null;
		}
		
	    // A value ending in ".123Z" is cut at the period, and one ending in "Z" alone is cut at
	    // the Z, leaving only the seconds-precision part; the period check wins, and a marker at
	    // index 0 is ignored.
	    int periodIndex = dateString.indexOf(".");
	    
	    if(periodIndex > 0) {
	        
	        dateString = dateString.substring(0, periodIndex);
	        
	    } else {
	    	
	        int zIndex = dateString.indexOf("Z");
	         
	        if(zIndex > 0) {
	         
	            dateString = dateString.substring(0, zIndex);
	        } 
	    }
	    
		try {
			return dateFormatter.parse(dateString);
		} catch (ParseException e) {
			logger.error(("Encountered ParseException while trying to " + 
						  "convert a String date to a Date: " + 
					      e.toString()), 
					      e);
			return null;
		}
	}
	
	/**
	 * This method creates date in dd-MM-yyyy format
	 * 
	 * @return Date in "dd-MM-yyyy" format
	 */
	public static String manualVerificationCurrentDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * This method creates time in HH:mm format
	 * 
	 * @return Time in "HH:mm" format
	 */
	public static String manualVerificationCurrentTimeString() {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * "MMM d, yyyy"
	 */
	public static String getMonthTimeDisplayFromDate(Date date) {

		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy", Locale.US);

		return sdf1.format(date);
	}

	public static String getNumericalMonthDayDisplayFromDate(Date date) {
		// Uses GMT, so the month and day shown are the GMT calendar day of the instant.
		return numericalMonthDayFormatter.format(date);
	}

	public static String createISO8601DateStringFromDate(Date date) {
		return dateFormatter.format(date);
	}

	/**
	 * Converts the date provided by the customer info
	 * response (yyyy-MM-dd) into MM-dd-yyyy for display
	 */
	public static String convertCustomerInfoToDisplay(String date) {
		Date convertDate = null;
		try {
			// Returns null rather than the input when the string does not parse as yyyy-MM-dd; the
			// default lenient parsing rolls out-of-range fields over instead of rejecting them.
			convertDate = yearFirstFormatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return yearLastFormatter.format(convertDate);
	}
	
	/**
	 * Converts the date provided by the display
	 * (MM-dd-yyyy) back into yyyy-MM-dd for submission
	 */
	public static String convertDOBToCustomerInfo(String date){
		
		Date dateBeforeConvert = null;
		try {
			dateBeforeConvert = yearLastFormatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		// Reverses convertCustomerInfoToDisplay, returning null when the input does not match
		// MM-dd-yyyy.
		return yearFirstFormatter.format(dateBeforeConvert).trim();
	}
}
