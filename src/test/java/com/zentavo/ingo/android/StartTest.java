/*
 * Checks the app's first screen: launchApp must land on the login screen with a valid session, and
 * a footer view somewhere in the window must show the sponsor bank description taken from the
 * session.
 */
package com.zentavo.ingo.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.view.FooterTextView;
import com.zentavo.ingo.android.ui.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherInitializesTheSessionAndOpensTheLoginScreenWithTheSponsorFooter() throws Exception {
        Activity screen = launchApp();

        assertTrue(screen instanceof LoginActivity);
        assertTrue(InstanceManager.getUserSession().isSessionValid());
        // The footer may sit anywhere in the layout, so the search starts at the window's decor
        // view.
        FooterTextView footer = find(screen.getWindow().getDecorView(), FooterTextView.class);
        assertNotNull(footer);
        assertEquals(InstanceManager.getUserSession().getSponsorBank().description, footer.getText().toString());
        // The text must also contain the fixed sponsor name that the test server supplies.
        assertTrue(footer.getText().toString().contains("First Tordaria Bank"));
    }

    /**
     * A depth-first search in pre-order. A matching parent is returned before its children, the
     * first match among the children wins, and null means no view of the type is in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
