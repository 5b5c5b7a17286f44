/*
 * Each constructor decodes the raw GIF resource into mMovie. onDraw scales the canvas so the movie
 * fills the view, picks the frame for the time since the first draw, draws it, and invalidates to
 * request the next frame.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.zentavo.ingo.android.R;

/**
 * View that plays the void sample GIF in a loop, scaled to the view size.
 */
public class GifMovieView extends View {
	private Movie mMovie;
	private long mMovieStart;

	public GifMovieView(Context context) {
		super(context);
		setFocusable(true);
		mMovie = decodeSampleMovie(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		mMovie = decodeSampleMovie(context);
	}
	
	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		mMovie = decodeSampleMovie(context);
	}

	private static Movie decodeSampleMovie(Context context) {
		// The stream is closed in finally whether or not decoding succeeds; a close failure is
		// ignored.
		InputStream is = context.getResources().openRawResource(R.raw.void_sample_gif);
		try {
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.scale((float)getWidth() / (float)mMovie.width(), (float)getHeight() / (float)mMovie.height());
		canvas.drawColor(0x00000000);
		Paint p = new Paint();
		p.setAntiAlias(true);
		long now = SystemClock.uptimeMillis();
		// Zero marks that no frame has been drawn yet, so the first draw becomes time zero of the
		// loop.
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}
		if (mMovie != null) {
			int duration = mMovie.duration();
			// A reported duration of 0 is replaced by 5000 ms so the modulo below never divides by
			// zero.
			if (duration == 0) {
				duration = 5000;
			}
			// Example: 7300 ms after start with a 3000 ms movie gives frame time 1300.
			int relTime = (int) ((now - mMovieStart) % duration);
			mMovie.setTime(relTime);
			mMovie.draw(canvas, 0, 0);
			// Invalidating from onDraw keeps the view redrawing continuously, which is what
			// animates it.
			invalidate();

		}

	}
}
