/*
 * A lazily created, process-wide Volley ImageLoader. It is built on ServiceManager's request queue
 * with a BitmapLruCache sized from the first caller's context, and getImageLoader hands out that
 * same loader to every caller.
 */
package com.ixdator.yellochat.utils;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.ixdator.yellochat.service.ServiceManager;

/**
 * The app's shared Volley ImageLoader, on the ServiceManager queue with a BitmapLruCache.
 */
public class CustomImageLoader {

    private static CustomImageLoader instance;

    private ImageLoader imageLoader;

    private CustomImageLoader(Context context) {
        imageLoader = new ImageLoader(ServiceManager.getInstance(context).getRequestQueue(),
                new BitmapLruCache(context));
    }

    /**
     * Synchronized so that two threads calling at once can't each build a loader.
     */
    public static synchronized CustomImageLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored.
            instance = new CustomImageLoader(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
