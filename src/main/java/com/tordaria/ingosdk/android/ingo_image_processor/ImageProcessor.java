/*
 * Abstract contract for check image OCR. Implementations report whether automatic document
 * detection is available and hand out a DocumentDetector for live camera frames. They also turn a
 * front/back image pair, given either as files or as byte arrays, into an OcrResult. OcrResult
 * carries public score and flag fields as well as abstract getters, so each implementation decides
 * how the two stay in step. The string constants are keys for the settings map given to
 * ImageProcessorFactory.
 */
package com.tordaria.ingosdk.android.ingo_image_processor;

import java.io.File;

/**
 * The {@code ImageProcessor} class provides methods for performing OCR action on check images.
 * <p/>
 * {@code ImageProcessor} lifecycle (a.k.a image->micr flow):
 * 1. {@code ImageProcessor} factory creates an instance based on runtime configuration
 * 2. {@link DocumentDetector} produces check coordinates for check preview (check scanner only)
 * 3. {@link #processImages} is invoked with front/back images once check scanning/capture completes
 * 4. {@link OcrResult} instance is returned with OCR results and pre-processed front/back images
 * //TODO - add details on image pre-processing
 * <p/>
 * Abstract class is used instead of Interface for back-wards compatibility. Interface can not be
 * extended, but abstract class can.
 *
 */
@Deprecated
public abstract class ImageProcessor {
    //property keys
    public static final String MICR_SCORE = "MICR_SCORE";
    public static final String ENDORSEMENT_SCORE = "ENDORSEMENT_SCORE";
    public static final String PARAMS_FILE_PATH = "PARAMS_FILE_PATH";
    public static final String IS_LOGGING_ENABLED = "IS_LOGGING_ENABLED";
    public static final String BACKUP_LICENSE = "BACKUP_LICENSE";
    public static final String PREFERRED_LICENSE = "PREFERRED_LICENSE";

    /**
     * Returns {@code true} if Image Processor supports auto-detection of the check document.
     * If {code false} other capture experience may be used to capture check images on device.
     *
     * @return - {@code true} if Image Processor has license/capability to support ID capture
     */
    public abstract boolean isAutoDetectionSupported();

    /**
     * getDocumentDetector documents a null return when auto-detection is unsupported, so a caller
     * must check for null before calling init on the detector.
     */
    public interface DocumentDetector {

        void init(int cameraWidth, int cameraHeight, int displayRotation);

        /**
         * Takes one camera frame's raw bytes and returns a result that tells whether a document
         * was found in it and where its corners lie.
         */
        DocumentDetectorResult processCameraData(byte[] cameraBytes);

        void clean();

        /**
         * Coordinates are requested for a given view width and height, so one result can be drawn
         * on views of different sizes. The array holds eight floats: an x then a y for each of the
         * four corners.
         */
        interface DocumentDetectorResult {
            /**
             * Boolean indicating whether document was detected or not.
             *
             * @return boolean <tt>true</tt> if document was detected
             */
            boolean isDetected();

            /**
             * {@code Float} Array indicating four document vertex (corner) coordinates.
             *
             * @param width  - view width
             * @param height - view height
             * @return {@code Float} Array of four {@code float} x,y pairs per document vertex
             */
            float[] getCoordinatesForCanvasSize(int width, int height);
        }
    }

    /**
     * Processes front/back images of a check if OCR is supported on the file system
     *
     * @param frontImage - check front image
     * @param backImage  - check back image
     * @return OCR results
     */
    public abstract OcrResult processImages(File frontImage, File backImage);

    /**
     * Processes front/back images of a check if OCR is supported on in memory
     *
     * @param frontImage - check front image
     * @param backImage  - check back image
     * @return OCR results
     */
    public abstract OcrResult processImages(byte[] frontImage, byte[] backImage);

    /**
     * Returns instance of {@link DocumentDetector} for analyzing image as document bounds detector (auto-capture, etc.)
     *
     * @return - document detection for check or ID, {@code null} if auto-detection is not supported.
     */
    public abstract DocumentDetector getDocumentDetector() throws Exception;

    /**
     * Holds results of data extracted by the Image Processor
     */
    public static abstract class OcrResult {
        /**
         * These public fields sit beside abstract getters with similar names, such as
         * isEndorsementPresent and micrScore. Because the getters are abstract, an implementation
         * may return these fields or compute its values separately.
         */
        public boolean isEndorsementPresent;
        public boolean noDate;
        /**
         * Defaults to 0, which equals ResultCodes.UNKNOWN's value until an implementation assigns
         * a code. Compare it against getValue(), whose int widens to long.
         */
        public long ocrResultCode;
        public long iqaTooDark;
        public long iqaTooLight;
        public long iqaPass;
        public long iqaOversize;
        public long iqaUndersize;
        public long iqaSkew;
        /**
         * The amount is a whole count of pennies, so 1234 stands for 12.34 and no floating-point
         * rounding is involved.
         */
        public long amountInPennies;
        public long endorsmentScore;
        public long micrScore;
        public long checkDateScore;
        public long amountScore;
        /**
         * micr and checkDate have no stated format and are null until an implementation sets them.
         */
        public String micr;
        public String checkDate;

        /**
         * Each constant's number is fixed in its constructor rather than taken from ordinal(), so
         * reordering the constants does not change the numbers. UNKNOWN is 0 even though it is
         * declared last.
         */
        public enum ResultCodes {SUCCESS(1), FAIL(2), TIMEOUT(3), UNKNOWN(0);

            private final int value;

            ResultCodes(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Per the processImages description, OCR runs only where it is supported. This flag lets a
         * caller tell a result without OCR apart from one where OCR ran.
         */
        public abstract boolean isOcrSupported();

        public abstract boolean isOcrSuccess();

        public abstract boolean isEndorsementPresent();

        public abstract boolean isCheckDateDetected();

        public abstract boolean isMicrDetected();

        public abstract String getMicr();

        public abstract long getAmountInPennies();

        /**
         * Each side comes in two image forms, TIFF bytes and cropped JPEG bytes; these are the
         * pre-processed front/back images that the class description says are returned.
         */
        public abstract byte[] getBackTiffBytes();

        public abstract byte[] getFrontTiffBytes();

        public abstract byte[] getFrontCroppedJpgBytes();

        public abstract byte[] getBackCroppedJpgBytes();

        /**
         * The score getters mirror the long score fields above. The factory's MICR_SCORE and
         * ENDORSEMENT_SCORE settings give minimums for the first two.
         */
        public abstract long getMicrScore();

        public abstract long getEndorsementScore();

        public abstract long getCheckDateScore();

        public abstract long getAmountScore();
    }
}
