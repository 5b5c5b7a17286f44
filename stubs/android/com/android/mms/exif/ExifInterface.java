// Stand-in for the AOSP MMS EXIF library class com.android.mms.exif.ExifInterface, which no registry
// serves. Only the members the SDK camera screens call (AutomaticCameraActivity, CameraActivity) are
// here; the reading itself is handed on to androidx.exifinterface.media.ExifInterface.
package com.android.mms.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {

	/**
	 * Orientation tag of IFD 0 (0x0112), in the AOSP packing (ifd id in the high 16 bits, here 0).
	 */
	public static final int TAG_ORIENTATION = 0x0112;

	private androidx.exifinterface.media.ExifInterface exif;

	public ExifInterface() {
	}

	/**
	 * Reads the EXIF data of a JPEG held in memory; replaces whatever was read before.
	 */
	public void readExif(byte[] jpeg) throws IOException {
		exif = null;
		if (jpeg == null) {
			throw new IOException("No JPEG data");
		}
		exif = new androidx.exifinterface.media.ExifInterface(new ByteArrayInputStream(jpeg));
	}

	/**
	 * Returns the tag's value as an Integer, or null when nothing was read or the tag is absent.
	 */
	public Integer getTagIntValue(int tagId) {
		String name = getTagName(tagId);
		if (exif == null || name == null || exif.getAttribute(name) == null) {
			return null;
		}
		int value = exif.getAttributeInt(name, -1);
		return value == -1 ? null : Integer.valueOf(value);
	}

	private static String getTagName(int tagId) {
		switch (tagId) {
			case TAG_ORIENTATION:
				return androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION;
			default:
				return null;
		}
	}
}
