package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height follows its width at a fixed width:height ratio (for example 16:9).
 */
public class WideScreenFrameLayout extends FrameLayout {

	private double aspectRatio;

	public WideScreenFrameLayout(Context context) {
		super(context);
	}

	public WideScreenFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width divided by height; 0 or less leaves the size to the normal FrameLayout measuring.
	 */
	public void setAspectRatio(double aspectRatio) {
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0 && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) Math.round(width / aspectRatio);
			super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
