/*
 * LinearLayout subclass with no added behavior; its three constructors only forward to the
 * matching LinearLayout constructors.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DeclineView extends LinearLayout {
	
	public DeclineView(Context c) {
		super(c);
	}
	
	public DeclineView(Context c, AttributeSet attributes) {
		super(c, attributes);
	}
	
	public DeclineView(Context c, AttributeSet attributes, int defStyle) {
		super(c, attributes, defStyle);
	}

}
