package com.tordaria.ingosdk.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class ViewUtils {

	private ViewUtils() {/* Utility Class Has No Constructor */}

	/**
	 * @return the view's text without leading and trailing whitespace
	 */
	public static String getTrimmedString(TextView textView) {
		return textView.getText().toString().trim();
	}

	/**
	 * Hides the soft keyboard shown for the window the view is in.
	 */
	public static void hideKeyboardForView(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @return true when any of the fields holds text other than whitespace
	 */
	public static boolean isFormDirty(TextView... fields) {
		for (TextView field : fields) {
			if (getTrimmedString(field).length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the focus to the view.
	 */
	public static void requestFocusForView(TextView textView) {
		textView.requestFocus();
	}

}
