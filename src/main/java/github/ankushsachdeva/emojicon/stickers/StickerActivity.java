/*
 * Unpacks the sticker packs bundled with the app into the local database. explodeSticker makes
 * sure the cache directory exists, then hands the work to a background thread. It therefore
 * returns before any sticker is stored.
 */
package github.ankushsachdeva.emojicon.stickers;

import android.content.Context;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetContainer;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetLoader;
import github.ankushsachdeva.emojicon.utils.PreloadedStickerHandler;

import java.io.File;

public class StickerActivity {
	
	private Context mContext;
	private String jid;
	private DBHandler mDBHandler = null; 
	
	
	public static StickerActivity newInstance() {
		StickerActivity instance = new StickerActivity();
		 
		return instance;
	}

    public void explodeSticker(Context context, String userJid) {
        checkDirs();
        // The handler, context and jid are captured only on the first call. Later calls reuse them
        // and ignore the arguments passed in.
        if(mDBHandler == null){
            this.mContext = context;
            this.jid = userJid;
            mDBHandler = new DBHandler(mContext, jid);
        }
        // Runs off the calling thread. It loads container.xml through AssetLoader and passes the
        // stickers of its root container to PreloadedStickerHandler. Failures are only printed,
        // and callers get no signal when the work is done.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AssetLoader assetLoader = new AssetLoader(mContext, "container.xml");
                    assetLoader.load();
                    assetLoader.print();
                    PreloadedStickerHandler preloadedStickerHandler = new PreloadedStickerHandler(mDBHandler, mContext, ((AssetContainer)assetLoader.getRootData()).getStickers(), jid );
                    preloadedStickerHandler.explode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    private void checkDirs(){
		File cacheDir = new File(Constans.STICKER_CACHE_PATH);
		// mkdirs also creates any missing parent directories.
		if(!cacheDir.exists()) cacheDir.mkdirs();
	}

}
