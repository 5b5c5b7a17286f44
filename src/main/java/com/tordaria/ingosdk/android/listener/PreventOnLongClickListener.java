/*
 * Long-click listener that reports every long press as handled, so the view's own long-press
 * handling does not run.
 */
package com.tordaria.ingosdk.android.listener;

import android.view.View;

/**
 * Consumes long clicks so they have no effect on the view.
 *
 */
public final class PreventOnLongClickListener implements View.OnLongClickListener {

    public PreventOnLongClickListener() {
    }

    @Override
    public boolean onLongClick( View v ) {
        return true;
    }
}
