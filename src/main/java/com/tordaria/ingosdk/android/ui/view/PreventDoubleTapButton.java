/*
 * After each finger release, consumes further touches for 100 ms using a posted enable flag; the
 * button applies no styling.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public final class PreventDoubleTapButton extends Button {
	
	private boolean isEnabled = true;
	
	public PreventDoubleTapButton(Context context) {
		super(context);
	}
	
	public PreventDoubleTapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreventDoubleTapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
		
	    if(!isEnabled) {
	        return true;
	    }
	    
	    //after the finger is lifted, ignore further touches for 100 ms
	    if(ev.getAction() == MotionEvent.ACTION_UP) {
		    // Disabling is posted, so this ACTION_UP still reaches super.onTouchEvent and can fire
		    // the click; re-enabling is posted 100 ms after that.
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
