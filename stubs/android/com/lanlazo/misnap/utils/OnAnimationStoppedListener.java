// Stand-in for the MiSnap SDK interface com.lanlazo.misnap.utils.OnAnimationStoppedListener (no
// registry serves it); called by FramesSequenceAnimationTask when its frame sequence ends.
package com.lanlazo.misnap.utils;

public interface OnAnimationStoppedListener {
    void onAnimationStopped();
}
