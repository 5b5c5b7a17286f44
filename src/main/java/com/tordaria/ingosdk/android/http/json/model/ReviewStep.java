package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * One step of a transaction review ("1" to "3"), done when chunksCompleted reaches chunkCount.
 */
@SuppressWarnings("serial")
public class ReviewStep implements Serializable {

	public String id;

	public int chunksCompleted;

	public int chunkCount;
}
