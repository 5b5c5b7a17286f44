/*
 * Defines integer codes 0 to 14 for a transaction's status and maps each code to a display label,
 * one mapping for a title and one for a list row. Both lookups are static switches over the same
 * codes. They agree except where the list form is shorter or groups states that need user action.
 * Both return null for any code outside 0 to 14, so callers must handle null.
 */
package com.tordaria.ingosdk.android.constants;

@SuppressWarnings("JavaDoc")
public class TransactionStatus {

    public static final int UNKNOWN = 0;
    public static final int READY_TO_PROCESS = 1;
    public static final int CREDIT_PENDING = 2;
    public static final int COMPLETED = 3;
    public static final int NEW = 4;
    public static final int CANCELLED = 5;
    public static final int RETURNED = 6;
    public static final int LOAD_FAILED = 7;
    public static final int DECLINED = 8;
    public static final int REVIEW_PENDING = 9;
    public static final int IN_REVIEW = 10;
    public static final int CREDIT_INITIATED = 11;
    public static final int CHECK_FRANKING_PENDING = 12;
    public static final int CHECK_FRANKING_IN_REVIEW = 13;
    public static final int CHECK_FRANKING_RESET = 14;

    /**
     * Returns the detailed label for a status. Several codes share a label: REVIEW_PENDING and
     * IN_REVIEW both give "In Review", CREDIT_PENDING and CREDIT_INITIATED both give "Approved,
     * Funds Pending", and CHECK_FRANKING_PENDING and CHECK_FRANKING_RESET both give "Void Image
     * Required".
     */
    public static String getTitleDisplayStatusByValue(int status) {
        switch(status) {
            case UNKNOWN: {
                return "Unknown";
            }
            case READY_TO_PROCESS: {
                return "Ready To Process";
            }
            case CREDIT_PENDING: {
                return "Approved, Funds Pending";
            }
            case COMPLETED: {
                return "Account(s) Funded";
            }
            case NEW: {
                return "New";
            }
            case CANCELLED: {
                return "Cancelled";
            }
            case RETURNED: {
                return "Returned";
            }
            case LOAD_FAILED: {
                return "Load Failed";
            }
            case DECLINED: {
                return "Declined";
            }
            case REVIEW_PENDING: {
                return "In Review";
            }
            case IN_REVIEW: {
                return "In Review";
            }
            case CREDIT_INITIATED: {
                return "Approved, Funds Pending";
            }
            case CHECK_FRANKING_PENDING: {
                return "Void Image Required";
            }
            case CHECK_FRANKING_IN_REVIEW: {
                return "Void Image In Review";
            }
            case CHECK_FRANKING_RESET: {
                return "Void Image Required";
            }
        }
        // Reached only for codes without a case, for example 15 or -1.
        return null;
    }

    /**
     * Returns the shorter label for list rows, which differs from the title label in four places:
     * COMPLETED gives "Funded", and LOAD_FAILED, CHECK_FRANKING_PENDING and CHECK_FRANKING_RESET
     * all give "Action Required". For example, 7 yields "Load Failed" as a title but "Action
     * Required" in a list.
     */
    public static String getListDisplayStatusByValue(int status) {
        switch(status) {
            case UNKNOWN: {
                return "Unknown";
            }
            case READY_TO_PROCESS: {
                return "Ready To Process";
            }
            case CREDIT_PENDING: {
                return "Approved, Funds Pending";
            }
            case COMPLETED: {
                return "Funded";
            }
            case NEW: {
                return "New";
            }
            case CANCELLED: {
                return "Cancelled";
            }
            case RETURNED: {
                return "Returned";
            }
            case LOAD_FAILED: {
                return "Action Required";
            }
            case DECLINED: {
                return "Declined";
            }
            case REVIEW_PENDING: {
                return "In Review";
            }
            case IN_REVIEW: {
                return "In Review";
            }
            case CREDIT_INITIATED: {
                return "Approved, Funds Pending";
            }
            case CHECK_FRANKING_PENDING: {
                return "Action Required";
            }
            case CHECK_FRANKING_IN_REVIEW: {
                return "Void Image In Review";
            }
            case CHECK_FRANKING_RESET: {
                return "Action Required";
            }
        }
        // Same null result as the title lookup for unmapped codes.
        return null;
    }
}
