/*
 * Unpacks bundled asset sticker packs into the sticker cache and records them in the database,
 * skipping packs that already have a usage row. explode first reads the "stickers" usage list
 * through a short-lived DBHandler. Then, for each new pack, it unzips the asset into a per-id
 * folder, lets the inherited stickerDataExplode parse and store the metadata, and finally deletes
 * the META-INF folder.
 */
package github.ankushsachdeva.emojicon.utils;

import android.content.Context;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetStickerContainer;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.PreloadedUsage;

import java.util.ArrayList;

public class PreloadedStickerHandler extends StickerHandler implements IAbstractHandler {

    private AssetStickerContainer[] stickers;
    private Context context;
    private String jid;

    public PreloadedStickerHandler(DBHandler dbHandler, Context context, AssetStickerContainer[] stickers, String jid) {
        super(dbHandler);
        this.context = context;
        this.stickers = stickers;
        this.jid = jid;
    }

    @Override
    public void explode() throws Exception {

        try {
            if (stickers != null) {
                // Usages are loaded once before the loop, and a linear scan per sticker then
                // decides whether that pack is new.
                DBHandler dbHandler =new DBHandler(context,jid);
                ArrayList<PreloadedUsage> stickersUsages  = dbHandler.getStickerUsages("stickers");
                dbHandler.closeDatabase();
                for (AssetStickerContainer sticker : stickers) {
                    boolean isPreloadedUnInserted = true;
                    for (PreloadedUsage stickerUsage:stickersUsages){
                        if(stickerUsage.sticker_id == sticker.getId()) {
                             isPreloadedUnInserted = false;
                             break;
                        }
                    }
                    String location;
                    if (isPreloadedUnInserted){
                        // The trailing slash matters because StickerDataLoader and the rename
                        // helpers append names straight onto location, so id 7 reads
                        // <cache>/7/META-INF/sticker.xml.
                        location = Constans.STICKER_CACHE_PATH + "/" +sticker.getId() + "/";
                        fileExplode(sticker, location);
                        stickerDataExplode(location,"stickers");
                        cleanData(location);
                    }
                }


            }
        }catch ( Exception e){
            e.printStackTrace();
            // Rethrowing stops at the first failing pack, and packs already exploded stay on disk
            // and in the database.
            throw e;
        }
    }

    private void fileExplode(AssetStickerContainer asset, String location) {
        if (asset.getHref() != null) {
            ZipUtils.unzipFromAssets(context, asset.getHref(), location);
        }

    }
}
