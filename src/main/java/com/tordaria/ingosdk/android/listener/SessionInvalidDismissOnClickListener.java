/*
 * Dialog listener that ends an invalid session. It resets the stored user session and the
 * transaction state, and optionally starts SplashActivity in a fresh task. It then finishes the
 * current activity with result code 1337, which is also set on the parent activity when one
 * exists.
 */
package com.tordaria.ingosdk.android.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zentavo.ingo.android.ui.activity.SplashActivity;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * Use wherever needed if there's an invalid session detection
 *
 */
public final class SessionInvalidDismissOnClickListener implements DialogInterface.OnClickListener {

    private static final Logger logger = new Logger(SessionInvalidDismissOnClickListener.class);

    private final Activity activity;
    private final boolean relaunch;

    public SessionInvalidDismissOnClickListener(Activity activity) {
        // The one-argument form always relaunches.
        this(activity, true);
    }

    public SessionInvalidDismissOnClickListener(Activity activity, boolean relaunch) {
        this.activity = activity;
        this.relaunch = relaunch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final UserSession userSession = InstanceManager.getUserSession();
        if (userSession != null) {
            userSession.reset();
        }
        // TransactionManager is reset even when no user session is stored.
        TransactionManager.reset();

        // restart from the splash activity in a fresh task
        if (this.relaunch) {
            Intent intent = new Intent(activity, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the task's existing activities before
            // SplashActivity starts, so Back cannot return to screens from the old session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

        logger.debug("Session Invalid! Setting Activity Result 1337");
        // The result is set before finish so that whichever activity started this one for a result
        // receives 1337.
        activity.setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
        if (activity.getParent() != null) {
            activity.getParent().setResult(AbstractIngoActivity.RESULT_CLOSE_ALL);
        }
        activity.finish();
    }
}
