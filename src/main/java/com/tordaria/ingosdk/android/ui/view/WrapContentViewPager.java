/*
 * View pager whose height wraps its tallest child instead of filling its parent. Each child is
 * measured with no height limit, and the largest result becomes an exact height passed to
 * ViewPager's own measuring.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager {

    /**
     * Keeps the tallest height seen so far across measure passes and never shrinks. Example:
     * children of 300 and 450 set 450, and a later pass with only 200-high children keeps 450.
     */
    public int height;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i<this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // UNSPECIFIED lets each child report its natural height whatever the parent allows.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec
                    (0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
