package com.tordaria.ingosdk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {

	/**
	 * Largest width or height of a decoded image; bigger images are scaled down to fit, so they
	 * stay within what the graphics API can draw and what the upload accepts.
	 */
	private static final int MAX_DIMENSION = 2048;

	private ImageUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return the image in the file, scaled down to fit MAX_DIMENSION, or null when the file cannot
	 * be decoded
	 */
	public static Bitmap getScaledBitmapFromFile(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight);
		return scaleToFit(BitmapFactory.decodeFile(path, options));
	}

	/**
	 * @return the image in the bytes, scaled down to fit MAX_DIMENSION, or null when the bytes are
	 * null or cannot be decoded
	 */
	public static Bitmap createAPIFriendlyBitmapFromByteArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight);
		return scaleToFit(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
	}

	/**
	 * @return the largest power of two that keeps the decoded image at least MAX_DIMENSION on its
	 * longer side (1 for images that already fit)
	 */
	private static int sampleSizeFor(int width, int height) {
		int sampleSize = 1;
		while (Math.max(width, height) / (sampleSize * 2) >= MAX_DIMENSION) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private static Bitmap scaleToFit(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longerSide <= MAX_DIMENSION) {
			return bitmap;
		}
		float scale = (float) MAX_DIMENSION / longerSide;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
