/*
 * In-memory LRU cache of bitmaps keyed by string, sized by default with
 * Constants.DEFAULT_CACHE_SIZE.
 */
package com.ixdator.yellochat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache() {
        this(Constants.DEFAULT_CACHE_SIZE);
    }

    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
