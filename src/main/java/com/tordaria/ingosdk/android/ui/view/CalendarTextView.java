/*
 * Text view whose three constructors each apply the calendar drawable as its background through
 * init. The attribute set is kept in a field, and is null when the view is built from code.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentavo.ingo.android.R;

public class CalendarTextView extends TextView {

	
	AttributeSet attrs;

	public CalendarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init();
	}

	public CalendarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init();
	}
	
	public CalendarTextView(Context context) {
		super(context);
		init();
	}
	
	public void init() {
		setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar));
	}
}
