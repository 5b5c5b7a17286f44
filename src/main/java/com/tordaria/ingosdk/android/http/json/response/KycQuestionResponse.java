/*
 * Response type holding the list of KycQuestion verification questions beside the inherited status
 * fields.
 */
package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.KycQuestion;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

public class KycQuestionResponse extends MobileStatusResponse {
    public List<KycQuestion> verificationQuestions;
}
