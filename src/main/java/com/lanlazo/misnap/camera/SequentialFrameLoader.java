/*
 * Replays a numbered sequence of image assets from one asset folder as if they were live camera
 * preview frames. Each load picks the next frame file by index, and startPreview runs a
 * self-reposting UI-thread task that feeds the current frame to the preview callback, draws its
 * bitmap, then loads the following frame. When no file matches the next index, a ShutdownEvent is
 * posted on the default EventBus. mFrameCount is only filled in as a side effect of the asset
 * lookup, so the playback delay depends on at least one load having run first.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Canvas;

import com.lanlazo.misnap.events.ShutdownEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SequentialFrameLoader extends FrameLoader {
    /**
     * Asset folder that is listed on every frame lookup.
     */
    protected String mFrameFolder;
    /**
     * One-based index of the next frame to look up, advanced after every lookup whether or not a
     * file was found.
     */
    protected int mFrameIndex;
    /**
     * Total number of entries in the asset folder, not only matching frames, refreshed on each
     * lookup and zero until the first one.
     */
    protected int mFrameCount;

    public SequentialFrameLoader(Context context, String frameFolder, int frameWidth, int frameHeight, boolean yUvPreviewEnabled, int fileType) {
        super(context, frameFolder, frameWidth, frameHeight, yUvPreviewEnabled, fileType);
        mFrameFolder = frameFolder;
        mFrameIndex = 1; //frames start at index 1
    }

    /**
     * Zero-pads the index to three digits, e.g. 7 becomes "frame_007", and returns the first
     * listed asset with that prefix and the extension, or null if the context is gone, listing
     * fails or nothing matches.
     */
    private String findFrameAssetPath(int frameIdx, String extension) {
        String idx_suffix = String.format("%03d", frameIdx);
        Context context = mActivityContext.get();
        if (context != null) {
            try {
                String[] list = context.getAssets().list(mFrameFolder);
                mFrameCount = list.length; //as a hack, use this call to set the frame total
                for (String item : list) {
                    if (item.startsWith("frame_" + idx_suffix) && item.endsWith(extension)) {
                        return mFrameFolder + "/" + item;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected boolean loadImageAndSetInternalVariables() {
        // File type 101 selects .yuv frames; any other value selects .jpg.
        String extension = (mFileType == 101) ? "yuv" : "jpg";
        //get the next frame and try to load it
        mInjectedFileName = findFrameAssetPath(mFrameIndex++, extension);
        if (mInjectedFileName == null) {
            //no next frame found, may be that the injected set is complete
            EventBus.getDefault().post(new ShutdownEvent(5, "RESULT_ERROR_REPLAY_FINISHED"));
        }
        // Delegates to the base loader even when no file was found.
        return super.loadImageAndSetInternalVariables();
    }

    @Override
    public void startPreview() {
        if (mDrawableLoaded && mPreviewCallback != null) {
            // Spreads the folder over about ten seconds, e.g. 20 assets give 10000/20 = 500 ms per
            // frame; an empty or not yet listed folder falls back to 500 ms.
            final int frameDelay = (mFrameCount>0)?(10000/mFrameCount):500;

            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the callback or the surface is what ends the repeating task.
                    if (mPreviewCallback == null || mRenderSurface == null) {
                        //preview needs to be stopped on camera close etc
                        return;
                    }
                    mPreviewCallback.onPreviewFrame(mRawNv21);
                    Canvas canvas = mRenderSurface.lockCanvas();
                    if (canvas != null) {
                        canvas.drawBitmap(mBitmap, 0, 0, null);
                    }
                    mRenderSurface.unlockCanvasAndPost(canvas);

                    //fetch next frame for next loop
                    loadImageAndSetInternalVariables();

                    //repeat!
                    mUiHandler.postDelayed(this, frameDelay);
                }
            }, frameDelay);
        }
    }
}
