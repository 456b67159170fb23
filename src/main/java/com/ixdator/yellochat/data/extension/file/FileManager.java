package com.ixdator.yellochat.data.extension.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.utils.StringUtils;

import java.io.File;

/**
 * Helpers for files attached to messages.
 */
public class FileManager {

    private static final String LOG_TAG = FileManager.class.getSimpleName();

    /**
     * Largest side, in pixels, of a bitmap decoded for a message.
     */
    private static final int MAX_IMAGE_SIZE = 512;

    /**
     * Decides by the file name's extension only; the content is not read.
     */
    public static boolean fileIsImage(File file) {
        return StringUtils.extFilesImage(file.getName());
    }

    /**
     * Decodes the file, scaled down by a power of two so that its larger side is at most
     * MAX_IMAGE_SIZE, and shows it. A file that cannot be decoded leaves the view unchanged.
     * The type names where the image came from and is only logged.
     */
    public static void loadImageFromFile(File file, ImageView imageView, String type) {
        LogManager.i(LOG_TAG, "loadImageFromFile " + file.getPath() + " type: " + type);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            LogManager.w(LOG_TAG, "can not decode " + file.getPath());
            return;
        }
        imageView.setImageBitmap(bitmap);
    }
}
