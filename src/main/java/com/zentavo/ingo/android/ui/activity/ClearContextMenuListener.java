/*
 * Clears every item from a view's context menu while the menu is being built, so a long press on
 * the attached view shows no entries.
 */
package com.zentavo.ingo.android.ui.activity;

import android.view.ContextMenu;
import android.view.View;

class ClearContextMenuListener implements View.OnCreateContextMenuListener {

    final RegistrationVerificationActivity activity;

    ClearContextMenuListener(RegistrationVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
    }
}
