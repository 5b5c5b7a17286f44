/*
 * An activity whose view-gathering and list-setup hooks are both empty, so it adds nothing to its
 * base class.
 */
package com.zentavo.ingo.android.ui.activity;

import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

public class CardActivity extends AbstractIngoActivity {
	
	@Override
	protected void gatherViews() {
	}

	@Override
	protected void initListView() {
	}
}
