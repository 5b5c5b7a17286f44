/*
 * Reply type for ValidateImagesRequest, adding an OCR amount as a long and a validity flag.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class ValidateImagesResponse extends MobileStatusResponse {

    public long    ocrAmount;
    public boolean isValid;
}
