package github.ankushsachdeva.emojicon.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import github.ankushsachdeva.emojicon.Constans;

/**
 * {@link android.support.v4.util.LruCache&lt;String, Bitmap&gt;} object with default size as 4MB for caching bitmaps
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    /**
     * The default 4194304 is 4 * 1024 * 1024.
     */
    public MemoryCache() {
        this(Constans.DEFAULT_CACHE_SIZE);
    }

    public MemoryCache(int size) {
        super(size);
    }

}
