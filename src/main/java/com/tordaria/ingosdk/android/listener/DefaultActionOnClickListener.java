/*
 * Dialog button listener that closes the dialog whichever button was pressed and does nothing
 * else.
 */
package com.tordaria.ingosdk.android.listener;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on click.
 *
 */
public final class DefaultActionOnClickListener implements DialogInterface.OnClickListener {

    public DefaultActionOnClickListener() {
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }
}
