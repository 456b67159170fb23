/*
 * Volley's in-memory image cache, built on LruCache. The capacity and each bitmap's size are both
 * counted in KB, so LruCache evicts the least recently used bitmaps once their total passes the
 * limit. getBitmap and putBitmap map Volley's calls straight onto get and put.
 */
package com.ixdator.yellochat.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image memory cache holding up to an eighth of the app's memory class, counted in KB.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(Context context) {
        this(getDefaultCacheSize(context));
    }

    public BitmapLruCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    private static int getDefaultCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in MB, so times 1024 gives KB, then an eighth is taken: 64 MB gives
        // 64 × 1024 / 8 = 8192 KB.
        return am.getMemoryClass() * 1024 / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes are divided by 1024 to match the KB capacity: 1000 bytes per row over 500 rows is
        // 500000 / 1024 = 488 KB. With integer division, a bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
