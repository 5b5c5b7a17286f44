/*
 * Abstract base activity that gathers no views of its own and leaves the inherited branding
 * unchanged.
 */
package com.zentavo.ingo.android.ui.activity;

import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

public abstract class InviteableActivity extends AbstractIngoActivity {

    @Override
    protected void gatherViews() {

    }

    @Override
    protected void applyBranding() {
        super.applyBranding();
    }
}
