package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A representation of the KycQuestion ID and the corresponding answer for the
 * question the ID came from.
 * @see KycQuestion
 * 
 */
@SuppressWarnings("serial")
public class KycAnswer implements Serializable {

	public String questionId;

	public String answer;
	
	/**
	 * Pairs an answer with the questionId of the KycQuestion it answers.
	 */
	public KycAnswer(String questionId, String answer) {
		this.questionId = questionId;
		this.answer = answer;
	}

}
