/*
 * Intercepts a touch stream only when ScrollView's own logic agrees and a GestureDetector reports
 * a scroll more vertical than horizontal, leaving horizontal drags to children.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class IngoScrollView extends ScrollView {

	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector;

	public IngoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector returns true only from onScroll when |dy| > |dx|, e.g. dy 12 and dx 5.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
