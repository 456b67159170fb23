/*
 * A stateless singleton that resizes image views from the display metrics.
 */
package com.ixdator.yellochat.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes image views to the screen.
 */
public class ScaleImage {

    private static ScaleImage instance;

    public static synchronized ScaleImage getInstance() {
        if (instance == null) {
            instance = new ScaleImage();
        }
        return instance;
    }

    /**
     * Landscape: the screen's width at 16:9, cropped to fill.
     */
    public void setScaleImageLand(Context context, ImageView imageView) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The view must already have layout params, since they are changed in place and set back.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer arithmetic rounds down: a 1080-pixel-wide screen gives 1080 × 9 / 16 = 607
        // pixels.
        params.height = width * 9 / 16;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
