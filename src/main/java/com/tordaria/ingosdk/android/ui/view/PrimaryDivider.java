/*
 * Draws a divider whose colour is the branding's primary landing-button divider colour, falling
 * back to black.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class PrimaryDivider extends Divider {
    public PrimaryDivider(Context context) {
        super(context);
    }

    public PrimaryDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrimaryDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void style(Context context, AttributeSet attrs, int defStyle) {
        String color = IngoBranding.getInstance().getPrimaryLandingButtonDivider();
        // Only strings of six or more characters are converted, so null, empty or short values
        // give black.
        if (color != null && color.length() >= 6) {
            setBackgroundColor(ColorUtils.convertStringColorToInt(color));
        } else {
            setBackgroundColor(Color.BLACK);
        }
    }
}
