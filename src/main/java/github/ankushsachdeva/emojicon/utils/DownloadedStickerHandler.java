package github.ankushsachdeva.emojicon.utils;

import android.util.Log;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;

import java.io.File;

/**
 * Unpacks a downloaded sticker pack zip into the sticker cache and records it for the jid of the
 * DBHandler. The pack's META-INF/sticker.xml must carry referenceid as its sticker id.
 */
public class DownloadedStickerHandler extends StickerHandler implements IAbstractHandler {

    private static final String TAG = DownloadedStickerHandler.class.getSimpleName();

    private String referenceid;
    private String zipPath;
    private String type;

    public DownloadedStickerHandler(DBHandler dbHandler, String referenceid, String zipPath, String type) {
        super(dbHandler);
        this.referenceid = referenceid;
        this.zipPath = zipPath;
        this.type = type;
    }

    /**
     * A pack already installed for this jid is left as it is (like PreloadedStickerHandler skips
     * it) and only the zip is removed. A zip without META-INF/sticker.xml throws; the zip, and the
     * folder when the zip created it, are removed.
     */
    @Override
    public void explode() throws Exception {

        if (dbHandler.getStickerUsage(Integer.parseInt(referenceid)) != null) {
            Log.e(TAG, "sticker " + referenceid + " already installed");
            deleteZipFromStorage(zipPath);
            return;
        }

        String location = Constans.STICKER_CACHE_PATH + "/" + referenceid + "/";
        boolean folderExisted = new File(location).exists();
        ZipUtils.unzip(zipPath, location);

        if (!new File(location + "META-INF/sticker.xml").exists()) {
            if (!folderExisted) {
                FileUtils.deleteRecursive(new File(location));
            }
            deleteZipFromStorage(zipPath);
            throw new Exception("META-INF/sticker.xml not found in " + zipPath);
        }

        stickerDataExplode(location, type);
        cleanData(location);
        deleteZipFromStorage(zipPath);
    }
}
