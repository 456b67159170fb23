package com.ixdator.yellochat.ui.helper;

import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixdator.yellochat.R;

/**
 * Paints a screen's toolbar (and, from Lollipop on, its status bar) in the theme's colours.
 */
public class BarPainter {

    private final AppCompatActivity activity;
    private final Toolbar toolbar;

    public BarPainter(AppCompatActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    /**
     * colorPrimary for the toolbar, colorPrimaryDark for the status bar, both from the
     * activity's theme.
     */
    public void setDefaultColor() {
        TypedArray colors = activity.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.colorPrimaryDark});
        int colorPrimary = colors.getColor(0, 0);
        int colorPrimaryDark = colors.getColor(1, 0);
        colors.recycle();

        toolbar.setBackgroundColor(colorPrimary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(colorPrimaryDark);
        }
    }
}
