package com.tordaria.ingosdk.android.ingo_image_processor;

import java.util.Map;

/**
 * Image Processor Factory
 * <p/>
 * Abstract class is used instead of Interface for back-wards compatibility. Interface can not be
 * extended, but abstract class can.
 *
 */
@Deprecated
public abstract class ImageProcessorFactory {

    /**
     * Creates instance of {@link com.tordaria.ingosdk.android.ingo_image_processor.ImageProcessor} according
     * to runtime configuration settings
     * <p/>
     * <b>Arguments are property name/value pairs. Settings can involve multiple type of property values.</b>
     * <p/>
     * 1. {@code file path}
     * <p/>
     * {@code String ImageProcessor.PARAMS_FILE_PATH} - {@code file path} to text file containing properties
     * in form of "key=value" pairs.
     * <p/>
     * <p/>
     * 2. {@code boolean}
     * <p/>
     * {@code boolean ImageProcessor.IS_LOGGING_ENABLED} - logging data (if supported) to OS log files
     * <p/>
     * 3. {@code int}
     * <p/>
     * {@code int ImageProcessor.MICR_SCORE} - minimum MICR quality score
     * {@code int ImageProcessor.ENDORSEMENT_SCORE} - minimum Endorsement quality score
     * <p/>
     * <b>Example:</b>
     * <ImageProcessor.PARAMS_FILE_PATH, "path/to/license">, <ImageProcessor.ENDORSEMENT_SCORE, 500>, ...
     *
     * @param args map of ImageProcessor setting names and values
     * @return ImageProcessor instance
     */
    @Deprecated
    public abstract ImageProcessor createImageProcessor(Map<String, Object> args);

}
