/*
 * Response type for registering customer information. No caller reads more than the status fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class EnrollmentStatusResponse extends MobileStatusResponse {
}
