/*
 * Plays an image frame sequence on an ImageView, paced by wall-clock time. doInBackground loops on
 * renderFrame, which calls nextFrame to advance frameIndex, sleeping until that frame is due and
 * skipping ahead when late. Each successful step calls publishProgress, and onProgressUpdate shows
 * the frame on the UI thread. The running and active flags end the loop, and the listener is told
 * when the task finishes without being cancelled.
 */
package com.lanlazo.misnap.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class FramesSequenceAnimationTask extends AsyncTask {

    private int[] frameResourceIds;

    private boolean running;
    private boolean active;
    private OnAnimationStoppedListener listener;
    private Bitmap bitmap;
    private BitmapFactory.Options decodeOptions;
    private int frameDuration;
    /**
     * A soft reference lets the view be reclaimed; each get() checks for null and stops drawing.
     */
    private SoftReference<ImageView> imageViewRef;
    Runnable pendingRunnable;
    private Handler handler;

    private int frameIndex;
    private long startTime;
    /**
     * Written on the background thread and read in onProgressUpdate on the UI thread, hence
     * volatile.
     */
    private volatile int currentResId;

    public FramesSequenceAnimationTask(ImageView imageView, int[] frameResourceIds, int frameDuration) {
        this.imageViewRef = new SoftReference<>(imageView);
        this.frameResourceIds = frameResourceIds;
        this.frameDuration = frameDuration;
    }

    /**
     * Returns the resource id of the next frame, or -1 after clearing active once the index passes
     * the last frame.
     */
    private int nextFrame() {
        if (++frameIndex < frameResourceIds.length) {
            long now = System.currentTimeMillis();

            // The cast applies to the elapsed time before division: with 100 ms frames and 250 ms
            // elapsed, needFrame is 2, so frame 3 waits in 50 ms sleeps.
            int needFrame = (int) (System.currentTimeMillis() - startTime) / frameDuration;
            while (needFrame < frameIndex) {
                try {
                    Thread.sleep(frameDuration / 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                needFrame = (int) (System.currentTimeMillis() - startTime) / frameDuration;
            }

            // If we are getting faster, skip some of the frames
            if (frameIndex < frameResourceIds.length - 1) {
                // Late example: frameIndex 3, needFrame 6 in a 10-frame array jumps frameIndex to
                // 5; needFrame beyond the length clamps to the last index.
                if (needFrame - 1 > frameIndex) {
                    frameIndex = (needFrame > frameResourceIds.length)
                            ? frameResourceIds.length - 1
                            : (needFrame - 1);
                }
            }

            return frameResourceIds[frameIndex];
        } else {
            active = false;

            return -1;
        }
    }

    /**
     * Returns true only when a new frame id is ready in currentResId; the frame at index 0 is only
     * read here, so the first published frame is index 1.
     */
    private boolean renderFrame() {
        int imageResId = frameResourceIds[frameIndex];
        int nextImageResId = nextFrame();

        if (!active) {
            running = false;
            int finalFrame = frameResourceIds.length - 1;
            return false;
        }

        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            running = false;
            return false;
        }

        // Reusable bitmap
        Resources res = imageView.getResources();
        try {
            // Two identical consecutive ids also end the animation.
            if (imageResId == nextImageResId) {
                running = false;
                return false;
            }

            if (bitmap != null) {
                this.bitmap = BitmapFactory.decodeResource(res, nextImageResId, decodeOptions);
            }
        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        currentResId = nextImageResId;
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        active = true;

        // A second run while one is in progress returns at once.
        if (running) {
            return null;
        }

        running = true;
        startTime = System.currentTimeMillis();

        // Cancelling is checked before each frame, so a cancel ends the loop within one frame
        // step.
        while (!isCancelled() && renderFrame()) {
            publishProgress();
        }

        return null;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
        active = false;

        // Remove the scheduled op if exists
        if (pendingRunnable != null && handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // AsyncTask calls onPostExecute only when not cancelled, so a cancelled run reaches
        // onCancelled and never notifies the listener.
        if (listener != null) {
            listener.onAnimationStopped();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            return;
        }

        // Uses the decoded bitmap when present, otherwise the resource id chosen by renderFrame.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(currentResId);
        }

        imageView.postInvalidate();
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
        this.listener = listener;
    }
}
