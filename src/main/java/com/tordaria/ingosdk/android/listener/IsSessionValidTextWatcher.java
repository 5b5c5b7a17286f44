/*
 * Text watcher that, on every text change, fetches the current UserSession from InstanceManager
 * and asks whether it is still valid.
 */
package com.tordaria.ingosdk.android.listener;

import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;

/**
 * Uses user interaction with the GUI (text changes) as a way to check if the session is
 * still valid during the activity's current life cycle.
 *
 */
public final class IsSessionValidTextWatcher extends DefaultTextWatcher {

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
        UserSession session = InstanceManager.getInstance().retrieveInstance( UserSession.class );
        if ( session != null ) {
            // The return value is ignored, so any effect of an invalid session comes from
            // isSessionValid itself; a missing session is skipped.
            session.isSessionValid();
        }
    }
}
