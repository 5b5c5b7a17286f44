/*
 * Abstract view whose every constructor calls the subclass's style hook. It passes -1 when no
 * default style is given, and null attributes for the context-only form.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class Divider extends View {

	public Divider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		style(context, attrs, defStyle);
	}
	
	public Divider(Context context, AttributeSet attrs) {
		super(context, attrs);
		style(context, attrs, -1);
	}
	
	public Divider(Context context) {
		super(context);
		style(context, null, -1);
	}
	
	/**
	 * Runs inside the superclass constructor, before subclass field initializers, so
	 * implementations cannot rely on their own fields.
	 */
	public abstract void style(Context context, AttributeSet attrs, int defStyle);

}
