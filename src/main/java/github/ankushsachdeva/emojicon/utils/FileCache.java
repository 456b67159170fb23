package github.ankushsachdeva.emojicon.utils;

import android.content.Context;

import github.ankushsachdeva.emojicon.Constans;

import java.io.File;

/**
 * A folder of cached image files. With hashNames a key (an URL) is stored under its hash code,
 * otherwise the key is taken as a path relative to the folder, e.g. "12/icon" in the sticker
 * cache.
 */
public class FileCache {

    private File cacheDir;
    private boolean hashNames;

    /**
     * The media cache folder, with files named by the hash of their URL.
     */
    public FileCache(Context context) {
        this(context, Constans.MEDIA_CACHE_PATH, true);
    }

    public FileCache(Context context, String path, boolean hashNames) {
        this.cacheDir = new File(path);
        this.hashNames = hashNames;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String key) {
        String fileName = hashNames ? String.valueOf(key.hashCode()) : key;
        return new File(cacheDir, fileName);
    }
}
