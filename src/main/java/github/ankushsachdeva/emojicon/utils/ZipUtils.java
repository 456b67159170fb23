/*
 * Extracts zip entries into a folder, from either a file path or an app asset. Both wrappers close
 * the stream they open and delegate to the stream version, which creates the target folder and
 * writes each entry under it.
 */
package github.ankushsachdeva.emojicon.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks sticker pack zips into a folder. location ends with a separator, e.g.
 * ".../stickers/12/".
 */
public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    /**
     * Unpacks the zip at zipPath into location.
     */
    public static void unzip(String zipPath, String location) throws IOException {
        InputStream is = new FileInputStream(zipPath);
        try {
            unzip(is, location);
        } finally {
            is.close();
        }
    }

    /**
     * Unpacks the zip bundled in assets under assetName into location. Errors are logged.
     */
    public static void unzipFromAssets(Context context, String assetName, String location) {
        try {
            InputStream is = context.getAssets().open(assetName);
            try {
                unzip(is, location);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // Errors are only logged, so the caller cannot tell a failed unzip from a successful
            // one.
            Log.e(TAG, "unzipFromAssets " + assetName + ": " + e.getMessage());
        }
    }

    public static void unzip(InputStream is, String location) throws IOException {
        File dir = new File(location);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parents are created for each file because a zip need not list its directory
                // entries before their files.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Copies until the end of the current entry, where the ZipInputStream reports
                    // -1.
                    FileUtils.copyStream(zis, fos);
                } finally {
                    // Only the file stream is closed here; the ZipInputStream stays open, and the
                    // wrapper closes the underlying stream.
                    fos.close();
                }
            }
            zis.closeEntry();
        }
    }
}
