/*
 * Base for sticker installers that takes a folder where a pack was unpacked, loads its metadata,
 * writes pack, item and usage rows through the shared DBHandler, and renames unpacked files from
 * href names to ids. Subclasses call stickerDataExplode after unpacking and cleanData afterward.
 * Inside stickerDataExplode the pack row comes first, then each item with its file, then the icon,
 * then the usage row.
 */
package github.ankushsachdeva.emojicon.utils;

import android.util.Log;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.IconData;
import github.ankushsachdeva.emojicon.stickers.StickerData;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;

import java.io.File;

public class StickerHandler {

    private static final String TAG = StickerHandler.class.getSimpleName();
    protected DBHandler dbHandler;

    public StickerHandler(DBHandler dbHandler) {
        this.dbHandler = dbHandler;
    }


    /**
     * Every exception is printed and rethrown to the caller. Steps finished before the error
     * remain applied.
     */
    protected void stickerDataExplode(String location,String type ) throws Exception {

        try {

            StickerDataLoader stickerDataLoader = new StickerDataLoader(location,type);

            stickerDataLoader.load();
            StickerData stickerData = (StickerData) stickerDataLoader.getRootData();

            // This is an exact class comparison, so only PreloadedStickerHandler and
            // DownloadedStickerHandler write a pack row, each with its matching preloaded flag.
            // Any other subclass skips that row but still writes items and usage.
            if (this.getClass() == PreloadedStickerHandler.class){
                Log.e("StickerHandler.java", "sticker preloaded true  Data : "+ stickerData.getName() + " type : " + type);
                dbStickerExplode(stickerData,Constans.FLAG_PRELOADED_TRUE,type);
            }
            else if (this.getClass() == DownloadedStickerHandler.class){
                Log.e("StickerHandler.java", "sticker preloaded false  Data : "+ stickerData.getName());

                dbStickerExplode(stickerData,Constans.FLAG_PRELOADED_FALSE,type);
            }
            if (stickerData.haveItems()) {
                for (StickerItemData stickerItem : stickerData.getItems()) {
                    Log.e("StickerHandler.java", "sticker haveItems  item : "+ stickerItem.getHref());
                    // Each item file is renamed from its href to its id, so href a.png with id 12
                    // becomes location + "12".
                    fileItemRefactoring(stickerItem,location);
                    dbStickerItemExplode(stickerItem);
                }
            }
            if (stickerData.haveIcon()) {
                Log.e("StickerHandler.java", "sticker haveIcon  Data : "+ stickerData.getIcon() + " location : " + location);
                fileIconRefactoring(stickerData.getIcon(),location);
            }

            dbStickerUsageExplode(stickerData,type);

        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

    }

    protected void cleanData(String location) {

        // Removes only the META-INF metadata folder, so the renamed sticker and icon files stay.
        FileUtils.deleteRecursive(new File(location + "META-INF"));

    }

    protected void deleteZipFromStorage(String location) {
        FileUtils.deleteRecursive(new File(location));
    }

    protected void fileItemRefactoring(StickerItemData stickerItem, String location) {

        File fileItem = new File(location + stickerItem.getHref());
        fileItem.renameTo(new File(location + stickerItem.getId()));
    }

    /**
     * The icon always ends up named "icon" inside the pack folder, such as <cache>/7/icon,
     * whatever its href was.
     */
    protected void fileIconRefactoring(IconData stickerIcon, String location) {

        File fileIcon = new File(location + stickerIcon.getHref());
        fileIcon.renameTo(new File(location + "icon"));
    }

    /**
     * Both branches differ only in the flag passed to addSticker, because the flag is given on
     * insert and updateSticker receives none. Types other than "stickers" write nothing here.
     */
    protected void dbStickerExplode(StickerData sticker, int pre_loaded, String type) {

        if (type.equals("stickers")) {
            if (pre_loaded == Constans.FLAG_PRELOADED_TRUE) {
                if (dbHandler.getSticker(sticker.getId()) == null) {
                    dbHandler.addSticker(sticker, pre_loaded, type);
                } else {
                    dbHandler.updateSticker(sticker, type);
                }
            } else {
                if (dbHandler.getSticker(sticker.getId()) == null) {
                    dbHandler.addSticker(sticker, Constans.FLAG_PRELOADED_FALSE, type);
                } else {
                    dbHandler.updateSticker(sticker, type);
                }
            }

        }

    }

    /**
     * Upsert keyed on the item id: insert if absent, else update.
     */
    protected void dbStickerItemExplode(StickerItemData stickerItem) {

        if (dbHandler.getStickerItem(stickerItem.getId()) == null) {
            dbHandler.addStickerItem(stickerItem);
        } else {
            dbHandler.updateStickerItem(stickerItem);
        }

    }

    /**
     * Usage rows are insert-only, so installing a pack again keeps its existing row, and
     * PreloadedStickerHandler reads these rows to decide which packs are new.
     */
    private void dbStickerUsageExplode(StickerData stickerData, String type) {

        if (dbHandler.getStickerUsage(stickerData.getId()) == null) {
            dbHandler.addStickerUsage(stickerData.getId(),type);
        }

    }

}
