package com.tordaria.ingosdk.android.asynctask.model;

/**
 * The outcome of an A2iA image check: whether the engine failed (or the check was cancelled) and
 * the engine's message.
 */
public class A2iAOutputWrapper {

	public boolean a2iAFailure;
	public String message;
}
