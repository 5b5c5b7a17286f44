/*
 * Text view that fills itself once, at construction, with the footer text from the current user
 * session. It falls back to a default string resource when there is no session or the session's
 * footer text is empty.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.InstanceManager;

public class FooterTextView extends IngoTextView {

	public FooterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText();
	}
	
	public FooterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText();
	}
	
	public FooterTextView(Context context) {
		super(context);
		setText();
	}
	
	/**
	 * Later session changes are not picked up unless this is called again.
	 */
	public void setText() {
		if (InstanceManager.getUserSession() != null) {
			if (!TextUtils.isEmpty(InstanceManager.getUserSession().getFooterText())) {
				setText(InstanceManager.getUserSession().getFooterText());
			} else {
				setText(R.string.footer_service_of_default);
			}
		} else {
			setText(R.string.footer_service_of_default);
		}
	}
}
