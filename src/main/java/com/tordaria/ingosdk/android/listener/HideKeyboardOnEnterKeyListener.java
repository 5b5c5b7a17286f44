/*
 * Key listener that hides the soft keyboard for the view when the Enter key is released, then runs
 * a hook that subclasses may override.
 */
package com.tordaria.ingosdk.android.listener;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardOnEnterKeyListener implements View.OnKeyListener {

    /**
     * Final, so subclasses change behaviour only through performActionAfterKeyboardHidden.
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean enterPressed = false;
        // Only the key-up is consumed; the Enter key-down returns false and still reaches the
        // view's default handling.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            enterPressed = true;
            hideKeyboardForView(v);
            performActionAfterKeyboardHidden();
        }

        return enterPressed;
    }

    private void hideKeyboardForView(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void performActionAfterKeyboardHidden() {
        // no-op
    }
}
