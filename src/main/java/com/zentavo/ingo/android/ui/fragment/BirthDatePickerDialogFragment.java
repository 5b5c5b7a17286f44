/*
 * Shows a date picker for a birth date, writes the chosen date into a given text view as
 * month-day-year, then moves focus to a second view. The last chosen date is kept in static fields
 * shared by every instance, so each new dialog opens on it. Before any date has been chosen, it
 * opens on today's month and day, 18 years back.
 */
package com.zentavo.ingo.android.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tordaria.ingosdk.android.util.ViewUtils;

import java.util.Calendar;
import java.util.Locale;

public final class BirthDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private TextView outputTextView;
	private TextView nextFocusTextView;

	/**
	 * -1 marks an unset value. Because these fields are static, the remembered date lasts for the
	 * whole process, not for one fragment.
	 */
	private static int lastUsedYear = -1;
	private static int lastUsedMonth = -1;
	private static int lastUsedDay = -1;

	/**
	 * The views are held only in plain fields, not in arguments, so a fragment recreated by the
	 * system has null views; onDateSet checks for that.
	 */
	public static BirthDatePickerDialogFragment createBirthDatePickerDialogFragment(TextView outputTextView, TextView nextFocusTextView) {
		BirthDatePickerDialogFragment fragment = new BirthDatePickerDialogFragment();
		fragment.setOutputTextView(outputTextView);
		fragment.setNextFocusTextView(nextFocusTextView);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar calendar = Calendar.getInstance();
		if (lastUsedYear == -1) {
			// With a current year Y, the first dialog starts at year Y - 18.
			lastUsedYear = calendar.get(Calendar.YEAR) - 18;
		}
		if (lastUsedMonth == -1) {
			lastUsedMonth = calendar.get(Calendar.MONTH);
		}
		if (lastUsedDay == -1) {
			lastUsedDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		return new DatePickerDialog(getActivity(), this, lastUsedYear, lastUsedMonth, lastUsedDay);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// month is zero-based, hence the +1. The month is printed unpadded while the day is
		// zero-padded, so month 2 (March), day 5 gives 3-05 followed by the year.
		String dateString = String.format(Locale.US, "%1d-%2$02d-%3$02d", (month + 1), day, year);
		if (outputTextView != null) {
			outputTextView.setText(dateString);
		}
		if (nextFocusTextView != null) {
			ViewUtils.requestFocusForView(nextFocusTextView);
		}

		// Kept statically, so the next dialog, even one opened from another screen, starts on this
		// date.
		lastUsedYear = year;
		lastUsedMonth = month;
		lastUsedDay = day;
	}

	private void setOutputTextView(TextView outputTextView) {
		this.outputTextView = outputTextView;
	}

	public void setNextFocusTextView(TextView nextFocusTextView) {
		this.nextFocusTextView = nextFocusTextView;
	}

}
