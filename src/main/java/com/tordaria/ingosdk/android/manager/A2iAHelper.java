package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.asynctask.callback.ValidateCheckImagesWithA2iaAsyncTaskCallback;

/**
 * Runs the A2iA engine on the front and back check images. Supplied by the host app; may be left
 * out, in which case A2iA is not used.
 */
public interface A2iAHelper {

	/**
	 * @param paramsPath folder of the engine's parameter files
	 * @param callback the callback of the validation task, whose output the helper may fill in
	 * @return true when the images pass
	 */
	boolean processImagesWithA2iAEngine(String paramsPath, byte[] frontCheckImageBytes, byte[] backCheckImageBytes, ValidateCheckImagesWithA2iaAsyncTaskCallback callback);
}
