/*
 * Shows a date picker for a card expiry that starts two years after today and tries to hide the
 * day field. The chosen month and year are written into a text view as MM/YY, and focus then moves
 * to a second view. The day field is hidden by reflection over the picker's declared fields; any
 * failure there is logged, and the full picker is shown.
 */
package com.zentavo.ingo.android.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.ViewUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class CardExpirationDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private TextView outputTextView;
	private TextView nextFocusTextView;

	private static final Logger logger = new Logger(CardExpirationDatePickerDialogFragment.class);

	public static CardExpirationDatePickerDialogFragment createCardExpirationDatePickerDialogFragment(TextView outputTextView, TextView nextFocusTextView) {
		CardExpirationDatePickerDialogFragment fragment = new CardExpirationDatePickerDialogFragment();
		fragment.setOutputTextView(outputTextView);
		fragment.setNextFocusTextView(nextFocusTextView);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The start is two years ahead of the current date. A day is still passed because the
		// dialog needs a full date.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year + 2, month, day);

		try {
			// hide the day picker view, all we should need is month and year
			DatePicker datePicker = retrieveDatePickerFromDatePickerDialog(datePickerDialog);

			// Looks for the picker's private day field under either of two names. If neither
			// exists, nothing is hidden and no error is raised. getDeclaredFields covers only the
			// runtime class itself, not its superclasses.
			for (Field field : datePicker.getClass().getDeclaredFields()) {
				if (field.getName().equals("mDaySpinner") || field.getName().equals("mDayPicker")) {
					field.setAccessible(true);
					View dayPicker = (View) field.get(datePicker);
					dayPicker.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String yearString = String.valueOf(year);
		String monthString = String.valueOf(month + 1);

		String outputString;
		// month is zero-based, so month < 9 means a shown month of 1 to 9, which gets a leading
		// zero; for example, month 2 gives 03.
		if (month < 9) {
			outputString = "0" + String.valueOf(monthString) + "/" + yearString;
		} else {
			outputString = String.valueOf(monthString) + "/" + yearString;
		}
		// Shortens a year 20YY to YY, so month 3 reads 03/YY. Years outside 2000 to 2099 keep all
		// four digits.
		outputString = outputString.replace("/20", "/");

		// Like the focus target, the output view may be null after the fragment is recreated.
		if (outputTextView != null) {
			outputTextView.setText(outputString);
		}
		if (nextFocusTextView != null) {
			ViewUtils.requestFocusForView(nextFocusTextView);
		}
	}

	private DatePicker retrieveDatePickerFromDatePickerDialog(DatePickerDialog datePickerDialog) throws IllegalArgumentException, IllegalAccessException {
		return datePickerDialog.getDatePicker();
	}

	private void setOutputTextView(TextView outputTextView) {
		this.outputTextView = outputTextView;
	}

	public void setNextFocusTextView(TextView nextFocusTextView) {
		this.nextFocusTextView = nextFocusTextView;
	}

}
