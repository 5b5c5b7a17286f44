/*
 * Keeps an EditText showing a US-dollar amount whose typed digits fill in from the cents end. Each
 * edit strips "$", "," and ".", reads the rest as a count of cents, and writes the formatted text
 * back. For example, typing 1, 2, 3, 4 gives "$12.34".
 */
package com.tordaria.ingosdk.android.listener;

import android.text.Editable;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyTextWatcher extends DefaultTextWatcher {

    private static final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

    private final EditText currency;
    private String current = null;

    public CurrencyTextWatcher(final EditText currency) {
        this.currency = currency;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Prevent infinite loop
        synchronized (this) {
            if (current == null && s.length() == 0) {
                return;
            }

            // setText re-enters this method with the text just written; since that text equals
            // current, the second pass stops here.
            if (!s.toString().equals(current)) {
                // Strip dollar sign, decimal point, and thousands sep
                String cleanString = s.toString().replaceAll("[$,.]", "");
                long parsed = 0;
                if (cleanString != null && cleanString.length() > 0) {
                    try {
                        parsed = Long.parseLong(cleanString);
                    } catch (NumberFormatException e) {
                        // Not a whole number of cents that fits in a long: keep the previous text.
                        currency.setText(current);
                        currency.setSelection(current != null ? current.length() : 0);
                        return;
                    }
                }
                // A zero amount, as after deleting every digit, clears the field instead of
                // showing "$0.00". The early return above then ignores the resulting empty text.
                if (parsed != 0) {
                    String formatted = formatter.format(parsed/100.0);
                    current = formatted;
                } else {
                    current = null;
                }

                currency.setText(current);

                int length = 0;
                if (current != null) {
                    length = current.length();
                }
                // Keeps the cursor at the end so further digits append on the cents side.
                currency.setSelection(length);
            }
        }
    }
}
