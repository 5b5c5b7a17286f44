// Stand-in for the MiSnap SDK class com.lanlazo.misnap.misnapworkflow_UX2_ingo.ui.animation.FrameSequenceAnimation
// (no registry serves it): only the constructor that MiSnapAnimation calls, keeping the view, its frame
// drawables and the frame rate.
package com.lanlazo.misnap.misnapworkflow_UX2_ingo.ui.animation;

import android.widget.ImageView;

public class FrameSequenceAnimation {

    private final ImageView imageView;
    private final int[] frames;
    private final int fps;

    public FrameSequenceAnimation(ImageView imageView, int[] frames, int fps) {
        this.imageView = imageView;
        this.frames = frames;
        this.fps = fps;
    }
}
