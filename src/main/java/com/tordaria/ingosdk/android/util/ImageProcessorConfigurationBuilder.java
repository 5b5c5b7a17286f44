package com.tordaria.ingosdk.android.util;

import com.tordaria.ingosdk.android.ingo_image_processor.ImageProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the settings map that ImageProcessorFactory.createImageProcessor takes.
 */
public final class ImageProcessorConfigurationBuilder {

	private ImageProcessorConfigurationBuilder() {/* Utility Class Has No Constructor */}

	/**
	 * @param license the A2iA licence, given as the preferred licence
	 * @param paramsPath where the processor's parameter files are
	 */
	public static Map<String, Object> getConfiguration(String license, String paramsPath) {
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put(ImageProcessor.PREFERRED_LICENSE, license);
		configuration.put(ImageProcessor.PARAMS_FILE_PATH, paramsPath);
		return configuration;
	}
}
