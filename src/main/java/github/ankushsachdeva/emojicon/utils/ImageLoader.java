/*
 * Binds bitmaps to ImageViews without blocking the caller. display shows a memory-cached bitmap at
 * once; otherwise it shows a stub and queues a PhotosLoader on a pool of three threads. That task
 * reads the cache file or downloads it, puts the result in the memory cache and posts it to the
 * main thread. imageViews holds the latest key per view, and both the pool task and the posted
 * step drop their result when the view has since been asked for another key.
 */
package github.ankushsachdeva.emojicon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews in the background: from memory, else from the FileCache, else
 * downloaded from the URL into the FileCache. scale multiplies the decoded size (70 px per unit);
 * a recycled view only shows the image it was last asked for.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Base edge length in pixels; decodeFile multiplies it by scale to choose the subsampling.
     */
    private static final int REQUIRED_SIZE = 70;

    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Weak keys let views that are gone be collected. The map is synchronized because pool threads
     * read it while the main thread writes it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService;
    private Handler handler;

    public ImageLoader(Context context) {
        this(context, new FileCache(context));
    }

    public ImageLoader(Context context, FileCache fileCache) {
        this.fileCache = fileCache;
        this.executorService = Executors.newFixedThreadPool(3);
        // Results are posted through this main-looper handler, because views may only be changed
        // on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows stubId (-1 for none) until the image of url is loaded, and when it fails.
     */
    public void displayImage(String url, ImageView imageView, int stubId, int scale) {
        display(url, null, imageView, stubId, scale);
    }

    /**
     * Reads localName (a path in the cache folder, e.g. "12/icon") and downloads url into it when
     * it is missing.
     */
    public void displayImage(String url, String localName, ImageView imageView, int scale) {
        display(url, localName, imageView, -1, scale);
    }

    private void display(String url, String localName, ImageView imageView, int stubId, int scale) {
        // localName wins over url, so calls with the same local path share one memory and file
        // cache entry even when their URLs differ.
        String key = (localName != null) ? localName : url;
        if (key == null || key.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        // Recorded before any loading, so an older task for this view sees the new key and
        // discards its image.
        imageViews.put(imageView, key);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (stubId != -1) {
                imageView.setImageResource(stubId);
            } else {
                imageView.setImageDrawable(null);
            }
            executorService.submit(new PhotosLoader(new PhotoToLoad(url, key, imageView, stubId, scale)));
        }
    }

    private Bitmap getBitmap(PhotoToLoad photo) {
        // The cached file is tried first; the network is used only when that file is missing or
        // cannot be decoded.
        File f = fileCache.getFile(photo.key);
        Bitmap bitmap = decodeFile(f, photo.scale);
        if (bitmap != null) {
            return bitmap;
        }
        if (photo.url == null || photo.url.length() == 0) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(photo.url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            // Creates subfolders such as "12" for local names like "12/icon".
            f.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(f);
            FileUtils.copyStream(is, os);
            os.close();
            is.close();
            conn.disconnect();
            return decodeFile(f, photo.scale);
        } catch (Throwable ex) {
            Log.e(TAG, "getBitmap " + photo.url + ": " + ex);
            // Catching Throwable also covers OutOfMemoryError, and in that case the memory cache
            // is emptied to make room for later decodes.
            if (ex instanceof OutOfMemoryError) {
                memoryCache.evictAll();
            }
            return null;
        }
    }

    private Bitmap decodeFile(File f, int scale) {
        if (!f.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);

        int requiredSize = REQUIRED_SIZE * Math.max(scale, 1);
        int width = bounds.outWidth, height = bounds.outHeight;
        int sampleSize = 1;
        // Halves while both sides stay at least requiredSize. For example, scale 2 gives 140, and
        // a 1000x600 image goes to 500x300, then 250x150, then stops at sampleSize 4 because 125
        // is below 140. A file whose size cannot be read reports -1, so the loop is skipped.
        while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(f.getPath(), options);
    }

    private boolean imageViewReused(PhotoToLoad photo) {
        // True when the view has been unbound or rebound to another key since this request was
        // queued.
        String key = imageViews.get(photo.imageView);
        return key == null || !key.equals(photo.key);
    }

    private static class PhotoToLoad {
        final String url;
        final String key;
        final ImageView imageView;
        final int stubId;
        final int scale;

        PhotoToLoad(String url, String key, ImageView imageView, int stubId, int scale) {
            this.url = url;
            this.key = key;
            this.imageView = imageView;
            this.stubId = stubId;
            this.scale = scale;
        }
    }

    private class PhotosLoader implements Runnable {
        private final PhotoToLoad photo;

        PhotosLoader(PhotoToLoad photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            // Skips the work entirely if the view has moved on before the task runs.
            if (imageViewReused(photo)) {
                return;
            }
            final Bitmap bitmap = getBitmap(photo);
            if (bitmap != null) {
                // Cached even if the view is reused later, so a later request for the same key is
                // answered from memory.
                memoryCache.put(photo.key, bitmap);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the view may have been rebound
                    // during the download.
                    if (imageViewReused(photo)) {
                        return;
                    }
                    if (bitmap != null) {
                        photo.imageView.setImageBitmap(bitmap);
                    } else if (photo.stubId != -1) {
                        photo.imageView.setImageResource(photo.stubId);
                    }
                }
            });
        }
    }
}
