/*
 * Constructors only forward to SurfaceView, and the single override changes the canvas before the
 * superclass draws.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface view that mirrors its drawing horizontally.
 */
public class FlippedSurfaceView extends SurfaceView {

	public FlippedSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public FlippedSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlippedSurfaceView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling x by -1 before super.onDraw sends every drawing call the superclass makes
		// through the mirrored matrix.
		canvas.scale(-1, 1);
		super.onDraw(canvas);
	}
}
