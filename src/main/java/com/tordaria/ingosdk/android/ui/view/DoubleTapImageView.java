package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that ignores touches for a short time after a tap is released,
 * so a double tap is not delivered.
 */
public class DoubleTapImageView extends ImageView{
	public DoubleTapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DoubleTapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DoubleTapImageView(Context context) {
		super(context);
	}
	
	private boolean isEnabled = true;
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(!isEnabled) {
			return true;
		}
		
		// Disabling is posted so that this up event still reaches super. For the next 1500 ms
		// touches are consumed and ignored.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					isEnabled = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isEnabled = true;
						}
					}, 1500);
				}
			});
		}
		return super.onTouchEvent(event);
	}
}
