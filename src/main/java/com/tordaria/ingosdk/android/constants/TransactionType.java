/*
 * Holds integer codes for transaction types, spaced by 100 with UNKNOWN at 900, plus display
 * strings for only the in-minutes and in-days types.
 */
package com.tordaria.ingosdk.android.constants;

@SuppressWarnings("JavaDoc")
public final class TransactionType {

    public static final int UNKNOWN = 900;
    public static final int IN_MINUTES = 100;
    public static final int IN_DAYS = 200;
    public static final int CASH_AT_LOCATION = 300;
    public static final int CHECKLESS_PROMO = 400;

    public static final String IN_MINUTES_STRING = "In Minutes";
    public static final String IN_DAYS_STRING = "In Days";

}
