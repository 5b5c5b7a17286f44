/*
 * Builds FrameSequenceAnimation objects for an ImageView from drawable IDs listed in typed-array
 * resources. Each entry's resource ID is copied into an int array, and the TypedArray is recycled
 * before the array is handed on. The animated version passes 25 as the third argument and the
 * still version passes 1.
 */
package com.lanlazo.misnap.misnapworkflow_UX2_ingo.ui.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ImageView;

import com.lanlazo.misnap.misnapworkflow_UX2_ingo.R;

public class MiSnapAnimation {

    public int FPS = 30;

    public static FrameSequenceAnimation createBugAnim(ImageView barcodeView, Context context) {
        TypedArray imgs = context.getResources().obtainTypedArray(R.array.ingo_bug_animation_ux2);
        int[] animArray = new int[imgs.length()];
        for (int i = 0; i < imgs.length(); i++) {
            int id;
            try {
                // An entry that is not a resource reference yields the default -1.
                id = imgs.getResourceId(i, -1);
                // If an exception skips this assignment, the slot keeps Java's default of 0.
                animArray[i] = id;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Recycling must come after the loop, since a TypedArray cannot be read once recycled.
        imgs.recycle();
        return new FrameSequenceAnimation(barcodeView, animArray, 25);
    }

    public static FrameSequenceAnimation createBugStill(ImageView barcodeView, Context context) {
        TypedArray imgs = context.getResources().obtainTypedArray(R.array.bug_still);
        int[] animArray = new int[imgs.length()];
        for (int i = 0; i < imgs.length(); i++) {
            int id;
            try {
                id = imgs.getResourceId(i, -1);
                animArray[i] = id;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        imgs.recycle();
        return new FrameSequenceAnimation(barcodeView, animArray, 1);
    }

}
