/*
 * Colors a TextView from the IngoBranding color chosen by its type attribute; footer text also
 * gets a branded background and centered text. When branding has no color for the type, the build
 * configuration is reloaded once and styling is retried, and a second miss throws. Touches are
 * swallowed for a short time after each release.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * This view must be instantiated with attributes; the type attribute selects the branding color.
 */
public class IngoTextView extends TextView {
	
	/**
	 * Values of the type attribute, each mapped to one IngoBranding getter in style.
	 */
	private static final int NAVIGATION_TITLE_COLOR = 0;
	private static final int CONTENT_TEXT_COLOR = 1;
	private static final int HEADER = 2;
	private static final int SUB_HEADER = 3;
	private static final int ALERT_HEADER = 4;
	private static final int ALERT_TEXT = 5;
	private static final int POSITIVE_BUTTON_TEXT = 6;
	private static final int NEGATIVE_BUTTON_TEXT = 7;
	private static final int LIST_SECTION_TEXT = 8;
	private static final int LIST_ITEM_HEADER = 9;
	private static final int FOOTER_TEXT = 10;
	private static final int ALERT_BUTTON = 11;
	
	private static final Logger logger = new Logger(IngoTextView.class);
	
	private boolean isEnabled = true;

	/**
	 * Passes null attributes, so outside the layout editor this constructor always throws.
	 */
	public IngoTextView(Context context) {
		super(context);
		style(context, null, -1, true);
	}

	public IngoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		style(context, attrs, -1, true);
	}

	public IngoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		style(context, attrs, defStyle, true);
	}
	
	/**
	 * allowReload bounds the retry: the recursive call passes false, so at most one reload happens
	 * per call.
	 */
	private void style(Context context, AttributeSet attrs, int defStyle, boolean allowReload) {
		if(!isInEditMode()) {
			//attributes are required
			if(attrs == null) {
				throw new RuntimeException("Cannot instantiate IngoTextView without attributes");
			}
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IngoTextView);
			// Black stays when the type attribute is absent or its value matches no case, e.g. 12;
			// only a branding getter can make the color null.
			String color = "#000000";
			
			for(int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				switch(attr) {
				case 0: // type
					int type = a.getInt(attr, -1);
					IngoBranding branding = IngoBranding.getInstance();
					switch(type) {
					case NAVIGATION_TITLE_COLOR:
						color = branding.getNavigationTitleColor();
						break;
					case CONTENT_TEXT_COLOR:
						color = branding.getContentTextColor();
						break;
					case HEADER:
						color = branding.getHeaderColor();
						break;
					case SUB_HEADER:
						color = branding.getSubHeaderColor();
						break;
					case ALERT_HEADER:
						color = branding.getAlertHeaderColor();
						break;
					case ALERT_TEXT:
						color = branding.getAlertTextColor();
						break;
					case POSITIVE_BUTTON_TEXT:
						color = branding.getPositiveButtonTextColor();
						break;
					case NEGATIVE_BUTTON_TEXT:
						color = branding.getNegativeButtonTextColor();
						break;
					case LIST_SECTION_TEXT:
						color = branding.getListSectionTextColor();
						break;
					case LIST_ITEM_HEADER:
						color = branding.getListItemHeaderColor();
						break;
					case FOOTER_TEXT:
						color = branding.getFooterTextColor();
						// Only the footer type changes the background and the gravity.
						this.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getFooterBackgroundColor()));
						this.setGravity(Gravity.CENTER);
						break;
					case ALERT_BUTTON:
						color = branding.getAlertButtonColor();
						break;
					}
					break;
				}
			}
			
			a.recycle();
			
			if(color == null && allowReload) {
				logger.error("IngoBranding didn't have a color for the IngoTextView, trying to reload configuration from application archive");
				// A fresh IngoBuildConfigs is loaded from the context and registered with
				// InstanceManager under its class before the retry reads IngoBranding again.
				IngoBuildConfigs cfg = new IngoBuildConfigs();
				cfg.load(context);
				InstanceManager.getInstance().storeInstance(IngoBuildConfigs.class, cfg);
				style(context, attrs, defStyle, false);
			}
			else if(color == null && !allowReload) {
				throw new RuntimeException("There was a problem loading the configuration from disk!");
			}
			else {
				this.setTextColor(ColorUtils.convertStringColorToInt(color));
				// Links use the same color as the text.
				this.setLinkTextColor(ColorUtils.convertStringColorToInt(color));
			}
		}
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
		
	    // Returning true while disabled consumes the event, so it reaches neither TextView
	    // handling nor the parent.
	    if(!isEnabled) {
	        return true;
	    }
	    
	    //after the finger is lifted, ignore further touches for 100 ms
	    if(ev.getAction() == MotionEvent.ACTION_UP) {
		    // The flag is cleared in a posted runnable, so this ACTION_UP itself still reaches
		    // super.onTouchEvent below. The 100 ms window starts when that runnable runs on the
		    // current thread's looper.
		    new Handler().post(new Runnable() {
		        @Override 
		        public void run() {
		            isEnabled = false;
		            new Handler().postDelayed(new Runnable() { 
		                @Override 
		                public void run() {
		                	isEnabled = true;
		                }
		            }, 100);
		        }
		    });
	    }
	    return super.onTouchEvent(ev);
	}
}
