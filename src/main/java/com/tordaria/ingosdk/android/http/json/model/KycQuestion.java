package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;
import java.util.List;

/**
 * A representation of a kyc question which can be asked to the user
 * 
 */
public final class KycQuestion implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized questions compatible across field changes.
	 */
	private static final long serialVersionUID = -5863016131729571478L;

	/**
	 * The choices shown to the user; may be null if the server omits them.
	 */
	public List<String> questionOptions;

	public String prompt;

	public String questionId;

}
